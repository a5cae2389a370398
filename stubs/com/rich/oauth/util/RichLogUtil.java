// Stand-in for the com.rich.oauth carrier login SDK, a sign-in service no registry here serves.
package com.rich.oauth.util;

import android.util.Log;

public final class RichLogUtil {
    private static final String TAG = "RichLogUtil";

    public static void d(String... messages) {
        Log.d(TAG, String.join(" ", messages));
    }

    public static void e(String... messages) {
        Log.e(TAG, String.join(" ", messages));
    }
}
