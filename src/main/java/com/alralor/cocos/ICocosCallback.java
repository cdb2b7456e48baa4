package com.alralor.cocos;

/**
 * Sends one result to a JS callback; see AppActivity.getCocosCallback.
 */
public interface ICocosCallback {
    void cocosCallback(String result);
}
