/*
 * Shows one gift pack whose data arrives in the launching Intent's extras and lets the user claim
 * its code. onCreate copies the extras into fields before initViews runs, because initViews reads
 * them to size the dialog-like root, fill the views and wire the buttons. The claim button sends
 * id and the stored access token to ohost + "/cards/draw". A non-empty cardpass in the reply marks
 * the gift as drawn, tells CommentActivity.instance which list position changed, switches the
 * button to its claimed look and opens XmwWebActivity with the code.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;
import com.calribex.view.RectangleView;

import java.net.URL;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends Activity {

	private TextView tv_back;
	private TextView tv_title;

	private String time;
	private String title;
	private String all;
	private String resum;
	private String content;
	private String howuse;
	/**
	 * Draw state as received: "1" shows the gray 已领 button, any other value shows the claimable 领号
	 * button; it is set to "1" after a successful claim.
	 */
	private String is_draw;
	private String url;
	private RectangleView iv_game_icon;
	private TextView tv_gift_title;
	private TextView tv_resume;
	private TextView tv_gift_time;
	private TextView tv_gift_content;
	private TextView tv_gift_use;
	private ProgressBar pb;
	private TextView tv_get_code;
	private TextView tv_g_content;
	/**
	 * Index of this gift in the caller's list, 0 when the extra is missing; handed to
	 * CommentActivity.instance.onGiftGet together with id after a claim.
	 */
	private int position;
	private String id;
	private Window window;
	private LinearLayout ll_root;
	private LinearLayout ll_root1;
	private TextView tv_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(XmwR.layout.xmw_act_gift_detail);

		title = getIntent().getStringExtra("title");
		all = getIntent().getStringExtra("all");
		resum = getIntent().getStringExtra("resum");
		content = getIntent().getStringExtra("content");
		howuse = getIntent().getStringExtra("howuse");
		is_draw = getIntent().getStringExtra("is_draw");
		url = getIntent().getStringExtra("url");
		time = getIntent().getStringExtra("time");
		position = getIntent().getIntExtra("position", 0);
		id = getIntent().getStringExtra("id");
		initViews();

	}

	private void initViews() {
		window = getWindow();
		ll_root = (LinearLayout) findViewById(XmwR.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(XmwR.id.ll_root1);

		// The casts assume ll_root sits in a LinearLayout and ll_root1 in a FrameLayout; any other
		// parent type in the layout makes them throw ClassCastException.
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
		// rect.top is the top edge of the visible window area; it is subtracted from the screen
		// height so the dialog is sized against the usable height only.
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

		tv_back = (TextView) findViewById(XmwR.id.tv_back);
		tv_close = (TextView) findViewById(XmwR.id.tv_close);
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GiftDetailActivity.this.onBackPressed();
			}
		});
		tv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 100 lets the caller tell the close button from back, which finishes
				// with the default result.
				GiftDetailActivity.this.setResult(100);
				GiftDetailActivity.this.finish();
			}
		});

		iv_game_icon = (RectangleView) findViewById(XmwR.id.iv_game_icon);
		tv_gift_use = (TextView) findViewById(XmwR.id.tv_gift_use);
		tv_gift_content = (TextView) findViewById(XmwR.id.tv_gift_content);
		tv_gift_time = (TextView) findViewById(XmwR.id.tv_gift_time);
		tv_get_code = (TextView) findViewById(XmwR.id.tv_get_code);
		tv_g_content = (TextView) findViewById(XmwR.id.tv_g_content);
		tv_resume = (TextView) findViewById(XmwR.id.tv_resume);
		tv_gift_title = (TextView) findViewById(XmwR.id.tv_gift_title);
		pb = (ProgressBar) findViewById(XmwR.id.pb);

		if (is_draw.equals("1")) {
			tv_get_code.setText("已领");
			tv_get_code.setBackgroundResource(XmwR.drawable.xmw_corner_gray);
		} else {
			tv_get_code.setText("领号");
			tv_get_code.setBackgroundResource(XmwR.drawable.slt_btn_yellow_gray);
		}
		Tools.setUrlImg(url, iv_game_icon);
		tv_gift_title.setText(title);
		tv_gift_use.setText(howuse);
		tv_gift_content.setText(content);

		tv_g_content.setText(content);
		tv_gift_time.setText("截止日期：" + time);
		// all and resum must be decimal integer strings, since they feed both the label and the
		// bar; parseInt throws NumberFormatException on anything else.
		tv_resume.setText("剩余" + getPersent(all, resum) + "%");
		pb.setMax(Integer.parseInt(all));
		pb.setProgress(Integer.parseInt(resum));

		tv_get_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getGiftCode(id);
			}
		});
	}

	/**
	 * Returns the remaining share as a whole-number percent in the default locale's format; e.g.
	 * all "300" and resume "100" give 100.0/300.0 * 100 = 33.33, formatted as "33".
	 */
	private String getPersent(String all, String resume) {
		NumberFormat fnum = NumberFormat.getInstance();
		fnum.setMaximumFractionDigits(0);
		// Converting to double keeps the division below fractional; integer division would give 0
		// whenever resume is smaller than all.
		double remaining = Integer.parseInt(resume) * 1.0;
		double total = Integer.parseInt(all) * 1.0;
		double share = remaining / total;
		return fnum.format(share * 100);
	}

	// 领取礼包码
	private void getGiftCode(final String id) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token",XmwTimeData.getInstance().access_token_new );
		params.put("id", id);

		http.Bget(XmwTimeData.getInstance().ohost + "/cards/draw", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String response, URL responseUrl, int code) {
						// A timeout is reported as the literal body "timeout".
						if (response.equals("timeout")) {
							showMessage("请求超时");
						} else {
							// Only HTTP 200 is parsed; any other status shows an error toast and
							// closes this screen, both on the UI thread.
							if (code == 200) {
								try {
									JSONObject jo = new JSONObject(response);
									String giftcode = jo.optString("cardpass");
									// A missing cardpass counts as failure too, because optString
									// returns an empty string for an absent key.
									if (!TextUtils.isEmpty(giftcode)) {
										// is_draw is set before the runnable is posted, so the
										// runnable takes the claimed branch.
										is_draw = "1";
										CommentActivity.instance
												.onGiftGet(position, id);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (is_draw.equals("1")) {
													tv_get_code.setText("已领");
													tv_get_code
															.setBackgroundResource(XmwR.drawable.xmw_corner_gray);
												} else {
													tv_get_code.setText("领号");
													tv_get_code
															.setBackgroundResource(XmwR.drawable.slt_btn_yellow_gray);
												}

											}
										});

										Intent i = new Intent(
												GiftDetailActivity.this,
												XmwWebActivity.class);
										i.putExtra("type", "gift1");
										i.putExtra("code", giftcode);
										startActivity(i);
									} else {
										showMessage("领取礼包失败，请稍后再试！");
									}
								} catch (JSONException e) {
									// A body that is not valid JSON is only logged; the user gets
									// no message in that case.
									e.printStackTrace();
								}

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(GiftDetailActivity.this,
												"获取数据有误，请稍后再试", Toast.LENGTH_SHORT)
												.show();
										finish();
									}
								});
							}
						}
					}
				});
	}

	/**
	 * Goes through runOnUiThread so it works from the HTTP callback as well as from the UI thread.
	 */
	private void showMessage(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GiftDetailActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
