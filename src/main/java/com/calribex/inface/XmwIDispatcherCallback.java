/*
 * Single result callback; XmwMatrix.logoutXMW reports success through it with code 0.
 */
package com.calribex.inface;

/**
 * 游戏传入的结果回调
 */
public interface XmwIDispatcherCallback {

	void onFinished(int error_code, String data);

}
