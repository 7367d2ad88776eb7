/*
 * Backs the pay-method grid from a caller-owned list of paytype entries. Taps go out as handler
 * message 102, with the position in arg1.
 */
package com.calribex.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;

import java.util.List;

/**
 * 支付方式表格，点击发送消息 102，arg1 为位置
 */
public class XmwPayAdaper extends BaseAdapter {

	private Context context;
	private List<paytype> list;
	private Handler handler;

	public XmwPayAdaper(Context context, List<paytype> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	/**
	 * This is an inner class, not a static one, so instances are made through an adapter, as
	 * adapter.new paytype().
	 */
	public class paytype {
		public int imageid;
		public String name;
		public boolean ischecked;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, so every attribute is set again here, including a
		// background of 0 for unchecked items.
		TextView item = convertView == null ? new TextView(context) : (TextView) convertView;
		paytype pt = list.get(position);
		item.setText(pt.name);
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(0, pt.imageid, 0, 0);
		// 选中项为黄色底
		item.setBackgroundResource(pt.ischecked ? XmwR.drawable.slt_btn_yellow_gray : 0);
		// A new listener captures this position, so a recycled view reports the row it now shows.
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(102, position, 0));
			}
		});
		return item;
	}

}
