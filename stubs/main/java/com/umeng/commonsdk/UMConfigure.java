/*
 * Stand-in for the Umeng analytics SDK, which no registry here serves: it keeps the app key it is
 * initialised with and logs what it is told.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";
    private static String appKey;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        Log.i(TAG, "init " + appKey);
    }

    public static void setProcessEvent(boolean enabled) {
    }

    public static String getAppKey() {
        return appKey;
    }
}
