/*
 * One shared, mutable session object that the game and login write and SDK screens read. ahost and
 * ohost are base URLs that request paths are appended to, as in ohost + "/cards", and coin is kept
 * as a string.
 */
package com.calribex.data;

import android.os.Handler;

/**
 * 会话数据：由游戏和登录填写，SDK 各页面读取
 */
public class XmwTimeData {

	private static XmwTimeData instance;

	public boolean islandscape = false;
	public String ahost = "";
	public String ohost = "";
	public String account = "";
	public boolean IS_GUEST = false;
	public String nickname = "";
	public String mobile = "";
	public String coin = "0";
	public String avatar = "";
	public String is_valid_mobile = "";
	public String access_token_new = "";
	public String OAppId = "";
	public String agent_id = "";
	public String AdtAppId = "";
	public String small_amount = "0";
	public String required_pay_password = "";
	public String has_set_pay_password = "";
	public Handler handler;

	public static synchronized XmwTimeData getInstance() {
		if (instance == null) {
			instance = new XmwTimeData();
		}
		return instance;
	}

}
