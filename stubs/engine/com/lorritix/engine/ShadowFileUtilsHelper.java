/* Part of the engine stand-in: the native methods of FileUtilsHelper. */
package com.lorritix.engine;

import com.lorritix.helpers.FileUtilsHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileUtilsHelper.class)
public class ShadowFileUtilsHelper {
    @Implementation
    protected static void nativeOnLowDiskspaceWarningDismissed() {
        Engine.record("FileUtilsHelper.nativeOnLowDiskspaceWarningDismissed");
    }
}
