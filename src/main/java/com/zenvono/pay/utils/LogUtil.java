package com.zenvono.pay.utils;

import android.util.Log;

/**
 * The SDK's log: writes only while debugging is on.
 */
public class LogUtil {

    private static boolean debugable = true;

    public static boolean isDebugable() {
        return debugable;
    }

    public static void e(String tag, String msg) {
        if (debugable) {
            Log.e(tag, msg);
        }
    }

}
