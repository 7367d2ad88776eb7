/*
 * Keeps the last created login page in the static con. It rewrites the saved account and password
 * under the "xmw" preferences, and commit writes them synchronously.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 登录页：此处只有升级账号所用的部分
 */
public class XmwLoginActivity extends Activity {

	public static Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = this;
	}

	/**
	 * 用新的用户名和密码替换保存的游客登录
	 */
	public void updatausers(String user, String psw) {
		getSharedPreferences("xmw", Context.MODE_PRIVATE).edit().putString("account", user).putString("password", psw).commit();
	}

}
