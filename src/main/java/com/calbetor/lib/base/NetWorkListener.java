/*
 * A request reports through one method: success with the reply text, or failure with a code and a
 * message.
 */
package com.calbetor.lib.base;

/**
 * 网络请求结果的回调，由调用方实现
 */
public interface NetWorkListener {

    void onRequestSuccess(String result);

    void onRequestFailed(int code, String msg);
}
