/*
 * Static pairs of arrays hold payment-channel icon resource ids and display names at matching
 * indexes. One set has three channels, and the other adds a fourth entry named by the configured
 * coin name. gridimg and name start as null.
 */
package com.calribex.calribex.pay;

import com.calribex.app.lib.XmwR;
import com.calribex.data.XmwConfigData;

/**
 * name2 reads coinname once, when this class is first initialized, so config changes made later
 * never reach that array.
 */
public class PayUtil {
	
	/**
	 * 支付通道图片
	 */
	public static int[] gridimg = null;
	
	/**
	 * 支付通道名称
	 */
	public static String[] name = null;
	
	/**
	 * 支付通道图片（微信、支付宝、银联）
	 */
	public static int[] gridimg1 = new int[]{XmwR.drawable.xmw_c_weixin,
			XmwR.drawable.xmw_c_zfb,
			XmwR.drawable.xmw_c_payco};
	
	/**
	 * 支付通道名称，与 gridimg1 顺序一一对应
	 */
	public static String[] name1 = new String[]{"微信","支付宝","银联"};
	
	/**
	 * 支付通道图片（含平台币），与 name2 顺序一一对应
	 */
	public static int[] gridimg2 = new int[]{XmwR.drawable.xmw_c_weixin,
			XmwR.drawable.xmw_c_zfb,
			XmwR.drawable.xmw_c_payco,
			XmwR.drawable.xmw_c_xmpay};
	
	/**
	 * 支付通道名称，最后一项为配置中的平台币名称
	 */
	public static String[] name2 = new String[]{"微信","支付宝","银联",XmwConfigData.getInstance().coinname};
	

}
