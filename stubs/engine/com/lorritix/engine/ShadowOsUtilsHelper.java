/* Part of the engine stand-in: the native methods of OsUtilsHelper. */
package com.lorritix.engine;

import com.lorritix.helpers.OsUtilsHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OsUtilsHelper.class)
public class ShadowOsUtilsHelper {
    @Implementation
    protected static void nativeOK() {
        Engine.record("OsUtilsHelper.nativeOK");
    }

    @Implementation
    protected static void nativeCancel() {
        Engine.record("OsUtilsHelper.nativeCancel");
    }

    @Implementation
    protected static void nativeOnMailError() {
        Engine.record("OsUtilsHelper.nativeOnMailError");
    }
}
