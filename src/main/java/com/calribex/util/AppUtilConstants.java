/*
 * Opens a QQ chat with the given number through the mqqwpa scheme, and shows a toast when no
 * installed app handles that intent.
 */
package com.calribex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtilConstants {

	/**
	 * 打开与该 QQ 号的聊天
	 */
	public static void QQ(Context context, String qq) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Tools.toast(context, "未安装QQ");
		}
	}

}
