/*
 * Stand-in for the Umeng analytics SDK, which no registry here serves: each event is logged with
 * the app key UMConfigure was initialised with.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String event, String label) {
        Log.i(TAG, "onEvent " + UMConfigure.getAppKey() + " " + event + " " + label);
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess " + UMConfigure.getAppKey());
    }
}
