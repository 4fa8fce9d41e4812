/* Part of the engine stand-in: CriminalCase's native methods; the native library is not loaded. */
package com.lorritix.engine;

import com.lorritix.core.CriminalCase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CriminalCase.class)
public class ShadowCriminalCase extends ShadowCocos2dxActivity {
    /**
     * The class's whole static initializer is skipped, so its static fields keep their Java
     * defaults.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void setMainClassLoader(ClassLoader loader) {
        Engine.record("CriminalCase.setMainClassLoader", loader.getClass().getSimpleName());
    }

    @Implementation
    protected static void nativeResume() {
        Engine.record("CriminalCase.nativeResume");
    }

    @Implementation
    protected static void nativePause() {
        Engine.record("CriminalCase.nativePause");
    }

    @Implementation
    protected static void nativeStop() {
        Engine.record("CriminalCase.nativeStop");
    }

    @Implementation
    protected static void nativeLowMemory() {
        Engine.record("CriminalCase.nativeLowMemory");
    }

    @Implementation
    protected static void nativeDestroy() {
        Engine.record("CriminalCase.nativeDestroy");
    }
}
