/*
 * Forwards a tag and message to Android's debug-level log.
 */
package com.anythink.expressad.foundation.tools;

import android.util.Log;

public final class LogUtils {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
