/*
 * Shows a centered panel, sized like the user center panel, whose content depends on the "type"
 * extra. Type "web" with a URL loads that page in a WebView, and type "gift1" shows a gift code
 * with a copy button. onCreate reads the extras and sets the title first; initViews then sizes the
 * panel, wires back and close, and fills the matching content. Back, from the on-screen button or
 * the key, steps back through WebView history before leaving, while close finishes with result
 * 100.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.app.lib.XmwR;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;

@SuppressLint("SetJavaScriptEnabled") public class XmwWebActivity extends Activity{

	private TextView tv_back, tv_close, tv_name, tv_content, tv_title, tv_code;
	private Button btn_copy;
	private RelativeLayout tv_change;
	private WebView wb;
	private LinearLayout ll_gift, ll_root, ll_root1;
	/**
	 * Filled from the Intent in onCreate: code only for "gift1", and url for any type other than
	 * "gift1" and "gift2".
	 */
	private String type, url, code;
	private Window window;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(XmwR.layout.act_web);
		
		tv_title = (TextView) findViewById(XmwR.id.tv_title);
		
		type = getIntent().getStringExtra("type");
		
		// type is dereferenced directly, so the launching Intent must carry a "type" extra.
		if (type.equals("gift1")) {
			
			tv_title.setText("礼包");
			
			code = getIntent().getStringExtra("code");
			
		}else if (!type.equals("gift2")) {
			
			tv_title.setText("详情");
			
			url = getIntent().getStringExtra("url");
			
		}
		
		initViews();
		
	}
	
	private void initViews(){
		
		window = getWindow();
		
		ll_root = (LinearLayout) findViewById(XmwR.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(XmwR.id.ll_root1);
		
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
		FrameLayout.LayoutParams l2 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();
		
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		android.graphics.Rect outRect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(outRect);
		
		if (XmwTimeData.getInstance().islandscape) {
			// Same proportions as the user center panel: 81% of the height below the visible-frame
			// top and 80% of the width in landscape, 69% and 85% in portrait.
			l1.height = (dm.heightPixels-outRect.top) * 81 / 100;
			l1.width = dm.widthPixels * 8 / 10;
			
		} else {
			
			l1.height = (dm.heightPixels-outRect.top) * 69 / 100;
			l1.width = dm.widthPixels * 85 / 100;
			
		}
		
		l2.gravity = Gravity.CENTER;
		l1.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(l1);
		ll_root1.setLayoutParams(l2);
		
		tv_back = (TextView) findViewById(XmwR.id.tv_back);
		tv_close = (TextView) findViewById(XmwR.id.tv_close);
		
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Steps back through visited pages first and leaves the activity only when there
				// is no history.
				if (wb!=null&&wb.canGoBack()) {
					
					wb.goBack();
					
				}else {
					
					onBackPressed();
					
				}
				
			}
		});
		
		tv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Result 100 is the code XmwUserCenterActivity treats as a request to close itself
				// when returning from a request-100 screen.
				setResult(100);
				finish();
				
			}
		});
	
		wb = (WebView) findViewById(XmwR.id.wb_content);
		wb.getSettings().setJavaScriptEnabled(true);
		// Every non-empty link is loaded inside this WebView instead of being handed to another
		// app.
		wb.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url)
			{
				if (!TextUtils.isEmpty(url))
				{
					view.loadUrl(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		ll_gift = (LinearLayout) findViewById(XmwR.id.ll_gift);
		
		// The WebView is shown only for "web" with a non-empty url, and the gift panel only for
		// "gift1"; any other type leaves both views as the layout defines them.
		if (type.equals("web")&&!TextUtils.isEmpty(url)) {
			
			wb.setVisibility(View.VISIBLE);
			ll_gift.setVisibility(View.GONE);
			
			wb.setBackgroundColor(2);
			wb.loadUrl(url);
			
		}else if (type.equals("gift1")) {
			
			wb.setVisibility(View.GONE);
			ll_gift.setVisibility(View.VISIBLE);
			
			tv_name = (TextView) findViewById(XmwR.id.tv_name);
			tv_content = (TextView) findViewById(XmwR.id.tv_content);
			tv_code = (TextView) findViewById(XmwR.id.tv_code);
			btn_copy = (Button) findViewById(XmwR.id.btn_copy);
			tv_change = (RelativeLayout) findViewById(XmwR.id.tv_change);
			
			if (type.equals("gift1")) { // 礼包界面
				
				tv_name.setText("领取成功");
				tv_content.setText("恭喜您成功领取到游戏礼包，礼包请在游戏中使用，如有疑问请随时联系客服。");
				
				tv_change.setVisibility(View.GONE);
				
			}else {
				
				tv_change.setVisibility(View.VISIBLE);
				
				tv_name.setText("淘号成功");
				tv_content.setText("礼包可能已被使用，请多多尝试。");
				
				tv_change.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Toast.makeText(XmwWebActivity.this, "继续淘号", Toast.LENGTH_SHORT).show();
						
					}
				});
				
			}
			
			// The same code string is what the copy button puts on the clipboard.
			tv_code.setText(code);
			
			btn_copy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Tools.copyToClipboard(code, XmwWebActivity.this);
					
				}
			});
			
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key mirrors tv_back: it consumes the event while WebView history
		// remains, otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && wb != null && wb.canGoBack())
		{
			wb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
