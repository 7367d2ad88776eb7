/*
 * Holds the objects the game hands to the SDK, plus one progress dialog. mcontext must be set
 * before progress is called, because the dialog is built on it.
 */
package com.calribex.control;

import android.content.Context;

import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.PayInfo;
import com.calribex.view.XmwProgressDialog;

/**
 * SDK 入口数据：游戏设置 mcontext、回调与 payInfo
 */
public class XmwMatrix {

	private static XmwMatrix instance;

	public Context mcontext;
	public XmwIDispatcherCallback curcallback;
	public XmwIDispatcherCallback changeUserCallback;
	public PayInfo payInfo;
	private XmwProgressDialog progressDialog;

	public static synchronized XmwMatrix getInstance() {
		if (instance == null) {
			instance = new XmwMatrix();
		}
		return instance;
	}

	public void progress() {
		// Any dialog still showing is dismissed first, so repeated calls leave only one visible.
		disprogress();
		progressDialog = new XmwProgressDialog(mcontext);
		progressDialog.show();
	}

	public void showProgress() {
		progress();
	}

	public void disprogress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void disprogress2() {
		disprogress();
	}

	/**
	 * 注销：清除登录写入的会话数据
	 */
	public void logoutXMW(Context context, XmwIDispatcherCallback callback) {
		// Resets each login field to its XmwTimeData default, while hosts, app ids and orientation
		// stay; the callback then runs synchronously with code 0.
		XmwTimeData data = XmwTimeData.getInstance();
		data.account = "";
		data.IS_GUEST = false;
		data.nickname = "";
		data.mobile = "";
		data.coin = "0";
		data.avatar = "";
		data.is_valid_mobile = "";
		data.access_token_new = "";
		data.has_set_pay_password = "";
		callback.onFinished(0, "注销成功");
	}

	public void closeXmw(Context context) {
		disprogress();
	}

}
