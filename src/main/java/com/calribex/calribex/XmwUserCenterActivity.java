/*
 * Shows the user center as a centered panel sized from the screen. It fills the panel with the
 * nickname or account, a masked phone number, a coin value and an avatar, all taken from the
 * XmwTimeData singleton. Each menu entry opens CommentActivity through setTitle with request code
 * 100, and onActivityResult closes this screen on result 100 or refreshes the phone row on result
 * 99. Tapping the avatar offers camera or gallery; both leave an image at AVATAR_TEMP_PATH and
 * then start XmwCutPictureActivity with request code 200, whose result 200 makes ChangeAvatar
 * reload. Switching account logs out through XmwMatrix and reports through its changeUserCallback.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.util.DialogHelper;
import com.calribex.util.Tools;
import com.calribex.view.CircleImageView;
import com.calribex.view.WKDialog;

import java.io.File;

public class XmwUserCenterActivity extends Activity{

	/**
	 * Holds this activity so the anonymous listeners can pass it as a Context; it is set in
	 * onCreate before initViews runs.
	 */
	private XmwUserCenterActivity instance;
	private LinearLayout ll_content, ll_root, ll_root1, ll_port, ll_land;
	private ImageView tv_change;
	private ImageView tv_close;
	private TextView tv_user_name, tv_phone, tv_gg, tv_zx, tv_zd, tv_kf, tv_lb, tv_xmw;
	private TextView tv_xmb;
	private TextView tv_change_phone, tv_change_psw;
	CircleImageView iv_user_icon;

	private DialogHelper dh;
	/**
	 * Starts at 1 and is replaced in initViews with the panel width, so the avatar dialog matches
	 * the panel; for example, 85% of a 1080-pixel-wide portrait screen gives 918.
	 */
	private int DialogWidth = 1;// 弹对话框的宽度
	private Window window;

	/**
	 * Only read here, by ChangeAvatar, which prefers this file over the remote avatar URL.
	 */
	public static final String AVATAR_PATH = Tools.getPictureDirectory() + File.separator + "Xmw_avatar.png";// sd卡头像地址
	/**
	 * Common input for cropping: the camera writes here through imageUri, and gallery picks are
	 * re-saved here before goToClipPic runs.
	 */
	public static final String AVATAR_TEMP_PATH = Tools.getPictureDirectory() + File.separator + "Xmw_avatar_temp.png";// sd卡临时地址

	/**
	 * Handed to the camera as EXTRA_OUTPUT, so the photo is written to the temp file rather than
	 * returned in the result Intent.
	 */
	private Uri imageUri = Uri.fromFile(new File(AVATAR_TEMP_PATH));// 保存头像的uri
	/**
	 * These request codes differ from 100 (CommentActivity) and 200 (cropper), so onActivityResult
	 * can tell the returns apart.
	 */
	public static final int IMAGE_SELECT_PHOTO = 4;// 图库
	public static final int IMAGE_CAPTURE = 5;// 拍摄

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(XmwR.layout.xmw_user_center);

		instance = this;
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the name choice from initViews so that a nickname changed elsewhere shows on
		// return; the literal text "null" counts as no nickname and falls back to the account.
		if (!TextUtils.isEmpty(XmwTimeData.getInstance().nickname) && !XmwTimeData.getInstance().nickname.equals("null")) {
			tv_user_name.setText(XmwTimeData.getInstance().nickname);
		} else {
			tv_user_name.setText(XmwTimeData.getInstance().account);
		}
		// Runs on every resume, so on first start the avatar is loaded both here and in initViews.
		ChangeAvatar();
	}

	private void initViews() {
		window = getWindow();

		ll_content = (LinearLayout) findViewById(XmwR.id.ll_content);
		ll_root = (LinearLayout) findViewById(XmwR.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(XmwR.id.ll_root1);
		
		// These casts require ll_root to sit in a LinearLayout and ll_root1 in a FrameLayout; any
		// other parent throws ClassCastException.
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
		FrameLayout.LayoutParams l2 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();
		
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		android.graphics.Rect outRect = new Rect();
		View view = getWindow().getDecorView();
		// outRect.top is the top of the visible window frame; it is subtracted from the screen
		// height below.
		view.getWindowVisibleDisplayFrame(outRect);
		
		// The orientation flag picks both the inflated body layout and the panel proportions.
		if (XmwTimeData.getInstance().islandscape) {
			// 横屏
			ll_land= (LinearLayout) View.inflate(instance, XmwR.layout.xmw_user_land, null);
			ll_content.addView(ll_land);
			
			// For example, a landscape screen 1080 high with top 0 gives 1080*81/100 = 874 by
			// integer division, and a width of 1920 gives 1920*8/10 = 1536.
			l1.height = (dm.heightPixels-outRect.top) * 81 / 100;
			l1.width = dm.widthPixels * 8 / 10;
			
			DialogWidth = dm.widthPixels * 8 / 10;
			
		} else {
			// 竖屏
			ll_port = (LinearLayout) View.inflate(instance, XmwR.layout.xmw_user_port, null);
			ll_content.addView(ll_port);
			
			// For example, a portrait screen 1920 high with top 60 gives (1920-60)*69/100 = 1283,
			// and a width of 1080 gives 1080*85/100 = 918.
			l1.height = (dm.heightPixels-outRect.top) * 69 / 100;
			l1.width = dm.widthPixels * 85 / 100;
			
			DialogWidth = dm.widthPixels * 85 / 100;
		}
		
		l2.gravity = Gravity.CENTER;
		l1.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(l1);
		ll_root1.setLayoutParams(l2);
		
		tv_change = (ImageView) findViewById(XmwR.id.tv_change);
		tv_close = (ImageView) findViewById(XmwR.id.tv_close);
		iv_user_icon = (CircleImageView) findViewById(XmwR.id.iv_user_icon);
		tv_user_name = (TextView) findViewById(XmwR.id.tv_user_name);
		tv_phone = (TextView) findViewById(XmwR.id.tv_phone);
		tv_xmb = (TextView) findViewById(XmwR.id.tv_xmb);
		tv_change_phone = (TextView) findViewById(XmwR.id.tv_change_phone);
		tv_change_psw = (TextView) findViewById(XmwR.id.tv_change_psw);
		tv_gg = (TextView) findViewById(XmwR.id.tv_gg);
		tv_zx = (TextView) findViewById(XmwR.id.tv_zx);
		tv_zd = (TextView) findViewById(XmwR.id.tv_zd);
		tv_kf = (TextView) findViewById(XmwR.id.tv_kf);
		tv_lb = (TextView) findViewById(XmwR.id.tv_lb);
		tv_xmw = (TextView) findViewById(XmwR.id.tv_xmw);

		if (!TextUtils.isEmpty(XmwTimeData.getInstance().nickname) && !XmwTimeData.getInstance().nickname.equals("null")) {
			tv_user_name.setText(XmwTimeData.getInstance().nickname);
		} else {
			tv_user_name.setText(XmwTimeData.getInstance().account);
		}
		// Only an 11-character number is masked, keeping the first three and last four characters,
		// so 12345678901 shows as 123****8901; anything else shows the unbound state.
		if (!TextUtils.isEmpty(XmwTimeData.getInstance().mobile) && XmwTimeData.getInstance().mobile.length() == 11) {
			String mobile = XmwTimeData.getInstance().mobile;
			tv_change_phone.setText("更换手机号");
			tv_phone.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));
			
		} else {
			// The tv_change_phone click handler compares against this exact label, so the two
			// strings must stay identical.
			tv_change_phone.setText("绑定手机号");
			tv_phone.setText("未绑定手机号");
		}
		
		iv_user_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new DialogHelper is built on each tap and kept in dh so the camera and gallery
				// handlers can dismiss it.
				dh = new DialogHelper(instance);
				dh.setCancel(true);// 可以点击空白处关闭dialog
				dh.setGravity(Gravity.BOTTOM);// dialog位置
				dh.setAnimation(XmwR.style.shareAnimationStyle);// dialog出现消失的动画效果
				dh.setView(XmwR.layout.xmw_dialog_upload_avatar);
				dh.scaleWidth(DialogWidth);
				dh.setOnClickClose(XmwR.id.tv_cancel);
				dh.setClick(XmwR.id.tv_camera, new android.view.View.OnClickListener() {

					@Override			
					public void onClick(View v) {

						// 点击的是拍照
						if (Tools.externalStorageExist()) {
							// 指明存储图片或视频的地址uri
							Intent intent_capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent_capture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							// 调用系统相机
							startActivityForResult(intent_capture, IMAGE_CAPTURE);
							
						} else {
							Tools.toast(instance, "不存在sd卡");
						}

						// Dismissed whether or not the camera was started.
						dh.dismiss();

					}
				});

				dh.setClick(XmwR.id.tv_local, new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击的是从相册里中
						Intent intent_photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// The picked image comes back as a Uri in the result Intent and is handled
						// under IMAGE_SELECT_PHOTO.
						startActivityForResult(intent_photo, IMAGE_SELECT_PHOTO);
						dh.dismiss();
					}
				});
				
				dh.show();
			}	
		});
		
		ChangeAvatar();// 更换头像
		
		// Set only here; onResume does not refresh the coin value.
		tv_xmb.setText(XmwTimeData.getInstance().coin);

		tv_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		tv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tv_change_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flow is chosen by the current label: the unbound label opens the bind screen
				// with type "0", any other label opens verification with type "1".
				if (tv_change_phone.getText().toString().trim().equals("绑定手机号")) {
					setTitle("绑定手机号", "0");
				} else {
					setTitle("验证手机号", "1");
				}
			}
		});

		tv_change_psw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// isFastClick filters rapid repeat taps; a tap that comes too quickly is only
				// logged.
				if (com.calribex.control.Tools.isFastClick()) {
					XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");
				} else {
					// An is_valid_mobile value of "1" goes through phone verification with type
					// "2"; any other value goes straight to password reset.
					if (XmwTimeData.getInstance().is_valid_mobile.equalsIgnoreCase("1")) {
						setTitle("验证手机号", "2");
					} else {
						setTitle("重置登录密码", "0");
					}

				}
			}

		});

		tv_gg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("公告", "0");
			}
		});

		tv_zx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("资讯", "0");
			}
		});
		
		tv_lb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTitle("礼包", "0");
			}
		});
		
		tv_zd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTitle("账单", "0");
			}
		});
		
		tv_xmw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTitle("设置", "0");
			}
		});
		
		tv_kf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTitle("客服", "0");
			}
		});

	}

	/**
	 * This overloads, rather than overrides, Activity.setTitle. It starts CommentActivity with a
	 * title and type string under request code 100, whose results 100 and 99 are handled in
	 * onActivityResult.
	 */
	private void setTitle(String title, String type) {

		Intent intent = new Intent(instance, CommentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivityForResult(intent, 100);

	}

	private void showDialog() {
		
		final WKDialog dialog = new WKDialog(instance, "切换账号", "是否确定切换当前登录账号？");
		dialog.setButtonText("确定", "取消");
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		// The cancel button only dismisses; the switch runs in the confirm button's handler.
		dialog.setNegitiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
			}
		});

		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				// Logout uses the Context stored in XmwMatrix, not this activity; the follow-up
				// steps run only when error_code is 0.
				XmwMatrix.getInstance().logoutXMW(XmwMatrix.getInstance().mcontext, new XmwIDispatcherCallback() {

					@Override
					public void onFinished(int error_code, String data) {
						if (error_code == 0) {
							
							// The steps run in order: this screen backs out, a "1" flag under
							// isqiehuan in the "xmw" preferences records the switch, the SDK is
							// closed, and changeUserCallback receives code 1.
							onBackPressed();
							
							SharedPreferences sharedPreferences1 = instance.getSharedPreferences("xmw", Context.MODE_PRIVATE);
							
							// commit writes synchronously, so the flag is stored before closeXmw
							// and the callback run.
							sharedPreferences1.edit().putString("isqiehuan", "1").commit();
	
							XmwLog.e("xmt中切换账号");
							
							XmwMatrix.getInstance().closeXmw(XmwMatrix.getInstance().mcontext);
							
							XmwMatrix.getInstance().changeUserCallback.onFinished(1, "切换账号");
							
						}
					}
				});
			}
		});
		
		dialog.show();

	}

	/**
	 * 裁切图片
	 */
	private void goToClipPic() {

		Intent intent = new Intent();
		intent.setClass(this, XmwCutPictureActivity.class);
		intent.putExtra("side_length", 300);
		// Request code 200 pairs with result code 200 in onActivityResult, which then reloads the
		// avatar.
		startActivityForResult(intent, 200);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Result 100 from a screen started by setTitle finishes this screen as well.
		if (requestCode == 100 && resultCode == 100) {

			finish();

		} else if (requestCode == 100 && resultCode == 99) {

			// Result 99 refreshes the phone row from XmwTimeData.mobile with the same 3-plus-4
			// masking used in initViews.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					String mobile = XmwTimeData.getInstance().mobile;

					tv_change_phone.setText("更换手机号");
					tv_phone.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));

				}
			});

		} else if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK) {

			// 跳转到图片切图
			goToClipPic();

		} else if (requestCode == IMAGE_SELECT_PHOTO && resultCode == RESULT_OK) {
			
			Log.e("Xmwlog", data.getData().getPath() + "");
			String path;
			// A path starting with /external is resolved to a file path through the MediaStore
			// DATA column. A /raw/ path loses its first four characters, so /raw/storage/a.png
			// becomes /storage/a.png. Any other path is used as is.
			if (data.getData().getPath().startsWith("/external")) {
				
				String[] proj = { MediaStore.Images.Media.DATA };
				
				Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
				
				cursor.moveToFirst();
				
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				
				path = cursor.getString(column_index);
				
				cursor.close();
				
			}else if (data.getData().getPath().startsWith("/raw/")) {
				
				
				String str = data.getData().getPath();
				
				str =str.substring(4);
				
				path = str;
				
				Log.e("Xmwlog", " str  = " +  str);
				
			} else {
				
				path = data.getData().getPath();
				
			}

			try {
				// The picked image is decoded from the resolved file and rewritten to
				// AVATAR_TEMP_PATH so the cropper reads the same file as after a camera shot; on
				// any exception the error is only logged and cropping is not started.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(path)));
				
				Tools.saveBitmap(bitmap, AVATAR_TEMP_PATH);
				
				goToClipPic();
			} catch (Exception e) {
				
				Log.e("image_select_photo", e.toString());
				
			}

		} else if (requestCode == 200 && resultCode == 200) {
			
			Log.e("image_cut_photo", "图片裁剪完成");
			
			ChangeAvatar();// 更换头像

		}

	}
	
	/**
	 * Picks the avatar in priority order: the file at AVATAR_PATH, then the avatar URL from
	 * XmwTimeData, then the bundled default image.
	 */
	private void ChangeAvatar(){
		
		Log.e("XmwLog", "修改头像");
		
		// getSmallBitmap runs twice, once to test and once to display, so the file is decoded two
		// times.
		if (Tools.getSmallBitmap(AVATAR_PATH)!=null){
			
			iv_user_icon.setImageBitmap( Tools.getSmallBitmap(AVATAR_PATH));
			
		}else if(!TextUtils.isEmpty(XmwTimeData.getInstance().avatar)){
			
			Tools.setUrlImg(XmwTimeData.getInstance().avatar, iv_user_icon);
			
		}else{
			
			iv_user_icon.setImageResource(XmwR.drawable.xmw_ic_tx_default);
			
		}
		
	}

}
