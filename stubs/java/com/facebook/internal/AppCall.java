/* Stand-in for the Facebook SDK (com.facebook.internal): one dialog call, its request code and web dialog. */
package com.facebook.internal;

import android.os.Bundle;

public class AppCall {
    final int requestCode;
    String action;
    Bundle parameters;

    AppCall(int requestCode) {
        this.requestCode = requestCode;
    }
}
