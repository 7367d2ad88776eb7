/*
 * Upgrades the current guest account to a regular account. initViews sizes the root views like a
 * dialog against the screen and wires back, close and submit. Submit runs doUpdateUser, which
 * checks the inputs locally and then posts the current account, the new username and the new
 * password to ahost + "/users/transfer". The reply counts as success only when is_guest is "0". On
 * success the new credentials go to XmwLoginActivity, the shared XmwTimeData session is updated
 * and the activity finishes with result 99. Close finishes with 100.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.view.XmwEditText;

import java.net.URL;

import org.json.JSONObject;

/**
 * 免注册升级为正式用户
 *
 */
public class UpdataUserActivity extends Activity{
	
	private ImageView tv_back;
	private ImageView tv_close;
	private XmwEditText xmw_new_user;
	private XmwEditText xmw_new_psw;
	private XmwEditText xmw_new_psw_again;
	private Button cre_getcode;
	private RelativeLayout update_user_btn;
	private RelativeLayout change_phone_btn;
	private LinearLayout ll_content;
	private LinearLayout ll_root;
	private LinearLayout ll_root1;
	private Window window ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(XmwR.layout.xmw_user_update);
		initViews();
	}
	
	private void initViews(){
		window = getWindow();
		ll_root = (LinearLayout)findViewById(XmwR.id.ll_root);
		ll_root1 = (LinearLayout)findViewById(XmwR.id.ll_root1);

		// The casts require ll_root's parent to be a LinearLayout and ll_root1's to be a
		// FrameLayout; sizes follow the same integer percentages of screen width and usable height
		// as the other dialog screens.
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_root
				.getLayoutParams();
		android.widget.FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) ll_root1
				.getLayoutParams();
		//获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取标题栏的高度
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		//设置当前横屏时，dialog的宽高比例
		if (XmwTimeData.getInstance().islandscape) {
			params.height = (dm.heightPixels - rect.top) * 81 / 100;
			params.width = dm.widthPixels * 8 / 10;
		} else {
			params.height = (dm.heightPixels - rect.top) * 69 / 100;
			params.width = dm.widthPixels * 85 / 100;
		}
		//使其居中显示
		params1.gravity = Gravity.CENTER;
		params.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(params1);
		
		
		ll_content = (LinearLayout)findViewById(XmwR.id.ll_content);
		tv_back = (ImageView) findViewById(XmwR.id.tv_back);
		tv_close = (ImageView) findViewById(XmwR.id.tv_close);
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdataUserActivity.this.onBackPressed();
			}
		});
		tv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 100 marks closing without an upgrade, as distinct from 99 for success.
				UpdataUserActivity.this.setResult(100);
				UpdataUserActivity.this.finish();
			}
		});
		
		update_user_btn = (RelativeLayout) findViewById(XmwR.id.update_user_btn);
		xmw_new_user = (XmwEditText)findViewById(XmwR.id.xmw_new_user);
		xmw_new_psw = (XmwEditText)findViewById(XmwR.id.xmw_new_psw);
		xmw_new_psw_again = (XmwEditText)findViewById(XmwR.id.xmw_new_psw_again);
		update_user_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpdateUser();
			}
		});
		
	}
	
	/**
	 * Validates in a fixed order and shows only the first failing message: empty username, then
	 * either password empty, then a mismatch. The request is sent only when all three checks pass.
	 */
	protected void doUpdateUser(){
		// Inputs are trimmed first, so a name of only spaces counts as empty and "abc " matches
		// "abc" in the confirmation check.
		final String user = xmw_new_user.getText().toString().trim();
		final String psw = xmw_new_psw.getText().toString().trim();
		String psw_again = xmw_new_psw_again.getText().toString().trim();
		if(TextUtils.isEmpty(user)){
			showMessage("新用户名不能为空");
		}else if(TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw_again)){
			showMessage("新用密码或确认密码不能为空");
		}else if(!psw.equals(psw_again)){
			showMessage("新用密码和确认密码不相同");
		}else{//执行升级正式账号操作
			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			// account is the current guest account being converted; username and password are the
			// new credentials.
			params.put("account",XmwTimeData.getInstance().account);
			params.put("username", user);
			params.put("password", psw);
			http.Bpost(XmwTimeData.getInstance().ahost+"/users/transfer", params, new StringResponseHandler(){

				@Override
				protected void onResponse(String responseString, URL url, int code) {
					// A timeout arrives as the literal body "timeout" rather than as a status
					// code.
					if(responseString.equals("timeout")){
						showMessage("请求超时");
					}else{
						try {
							JSONObject json = new JSONObject(responseString);
							//判断账号升级是否成功
							String is_guest = json.optString("is_guest", "1");
							//免注册升级正式账号成功
							if(!TextUtils.isEmpty(is_guest) && is_guest.equals("0")){
								((XmwLoginActivity) XmwLoginActivity.con).updatausers(user, psw);
								// The shared session no longer flags a guest and now holds the new
								// name as its account.
								XmwTimeData.getInstance().IS_GUEST = false;
								XmwTimeData.getInstance().account = user;
								showMessage("升级正式账号成功");
								// Result 99 tells the caller the upgrade succeeded.
								UpdataUserActivity.this.setResult(99);
								UpdataUserActivity.this.finish();
							}else{//免注册升级账号失败
								// Shows the server's error_description when present, otherwise the
								// default text; a missing is_guest defaults to "1" and also ends
								// here.
								String error_description = json.optString("error_description", "升级正式账号失败,请稍后再试");
								showMessage(error_description);
							}
						} catch (Exception e) {
							// Any exception in the try block, including a body that is not JSON,
							// ends with the same generic failure message.
							e.printStackTrace();
							showMessage("升级正式账号失败,请稍后再试");
						}
					}
				}});
		}
	}
	
	
	private void showMessage(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UpdataUserActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

}
