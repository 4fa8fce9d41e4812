/*
 * Stand-in for the cocos2d-x engine's GL surface view (org.cocos2dx.lib): a plain GLSurfaceView.
 * The engine's renderer is not rebuilt.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
