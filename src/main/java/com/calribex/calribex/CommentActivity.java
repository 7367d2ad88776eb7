/*
 * Shows one user-centre menu page titled by the "title" extra, and only the "礼包" page loads data.
 * The gift list is fetched from ohost + "/cards" on the AsyncHttpConnection worker and parsed
 * there. It is then handed to the UI thread, where the gifts list behind the adapter changes.
 * Tapping a gift opens GiftDetailActivity with request code 100, and the static instance lets that
 * page call onGiftGet to mark a row as taken. A result of 100, from this page's close button or
 * from a child page, closes this page and passes 100 on to its caller.
 */
package com.calribex.calribex;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.webview.XMWBaseActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心各菜单的页面，extra "title" 为标题；"礼包" 页列出可领的礼包
 */
public class CommentActivity extends XMWBaseActivity {

	/**
	 * Set in every onCreate, so it refers to the most recently created page.
	 */
	public static CommentActivity instance;
	/**
	 * These keys are copied from each JSON card into its row map, and from the row map into the
	 * detail page's extras.
	 */
	private static final String[] GIFT_KEYS = { "id", "title", "all", "resum", "content", "howuse", "is_draw", "url", "time" };
	private List<Map<String, String>> gifts = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(XmwR.layout.xmw_act_comment);
		instance = this;

		// 与用户中心相同的面板大小
		LinearLayout ll_root = (LinearLayout) findViewById(XmwR.id.ll_root);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		boolean land = XmwTimeData.getInstance().islandscape;
		// Worked example in portrait: heightPixels 640 with a visible frame starting at 24 gives
		// (640 - 24) * 69 / 100 = 425 px, and width 360 gives 360 * 85 / 100 = 306 px.
		params.height = (dm.heightPixels - rect.top) * (land ? 81 : 69) / 100;
		params.width = dm.widthPixels * (land ? 80 : 85) / 100;
		params.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(params);
		((FrameLayout.LayoutParams) findViewById(XmwR.id.ll_root1).getLayoutParams()).gravity = Gravity.CENTER;

		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(XmwR.id.tv_title)).setText(title);
		findViewById(XmwR.id.tv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				killMe();
			}
		});
		findViewById(XmwR.id.tv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(100);
				killMe();
			}
		});

		ListView lv_gift = (ListView) findViewById(XmwR.id.lv_gift);
		// Each row shows the gift title and the "state" column derived from is_draw.
		adapter = new SimpleAdapter(this, gifts, android.R.layout.simple_list_item_2, new String[] { "title", "state" }, new int[] { android.R.id.text1, android.R.id.text2 });
		lv_gift.setAdapter(adapter);
		lv_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommentActivity.this, GiftDetailActivity.class);
				for (String key : GIFT_KEYS) {
					intent.putExtra(key, gifts.get(position).get(key));
				}
				intent.putExtra("position", position);
				startActivityForResult(intent, 100);
			}
		});
		if ("礼包".equals(title)) {
			getGifts();
		}
	}

	private void getGifts() {
		showProcess("");
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", XmwTimeData.getInstance().access_token_new);
		AsyncHttpConnection.getInstance().Bget(XmwTimeData.getInstance().ohost + "/cards", params, new StringResponseHandler() {

			@Override
			protected void onResponse(String response, URL url, int code) {
				dismissProcess();
				try {
					// Anything but the list (an error body, "timeout") fails to parse.
					JSONArray cards = new JSONArray(response);
					final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (int i = 0; i < cards.length(); i++) {
						JSONObject card = cards.getJSONObject(i);
						Map<String, String> gift = new HashMap<String, String>();
						// optString yields an empty string for a missing key, so is_draw is never
						// null and a missing flag shows "领号".
						for (String key : GIFT_KEYS) {
							gift.put(key, card.optString(key));
						}
						gift.put("state", gift.get("is_draw").equals("1") ? "已领" : "领号");
						list.add(gift);
					}
					// The list is built on the worker but merged only on the UI thread, because
					// the adapter's backing list and notifyDataSetChanged belong to that thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							gifts.addAll(list);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (JSONException e) {
					showMessage("获取礼包失败，请稍后再试");
				}
			}
		});
	}

	/**
	 * 礼包详情页领号成功后调用（在请求线程上），把该行标为已领
	 */
	public void onGiftGet(final int position, String id) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// position indexes the gifts list exactly as it was sent in the "position" extra,
				// so rows must keep their order while a detail page is open.
				gifts.get(position).put("is_draw", "1");
				gifts.get(position).put("state", "已领");
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页关闭时一并关闭
		if (resultCode == 100) {
			setResult(100);
			killMe();
		}
	}

}
