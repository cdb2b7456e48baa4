/*
 * A single instance, created when the class loads and returned by getInstance, receives the
 * activity's context, GL view and lifecycle callbacks. Each method ignores its arguments and
 * writes its own name at debug level under one tag. The order of those log lines therefore mirrors
 * the order in which the activity makes the calls.
 */
package com.alralor.jianjin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

/**
 * Hands the activity's context, GL view and lifecycle events on to the third-party SDKs. No SDK is
 * plugged into this project, so each event is only logged.
 */
public class SDKWrapper {
    /**
     * AppActivityTest reads the messages under this tag and checks their order, so changing the
     * tag or any message text breaks its lifecycle check.
     */
    private static final String TAG = "SDKWrapper";
    /**
     * Created eagerly, so every getInstance call returns this same object.
     */
    private static final SDKWrapper INSTANCE = new SDKWrapper();

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        Log.d(TAG, "setGLSurfaceView");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }
}
