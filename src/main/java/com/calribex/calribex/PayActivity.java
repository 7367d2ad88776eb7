/*
 * Shows an order's price and a row of payment methods, creates the order on the server, and hands
 * it to the chosen channel's plugin or to the in-app coin balance. Nearly all view changes run
 * through mHandler, which HTTP callbacks, listeners and outside code (through XmwTimeData's shared
 * handler field) reach by posting numbered messages. onCreate loads the order from XmwMatrix.
 * Discount config, the coin balance and help data then arrive asynchronously and trigger the
 * method grid build. Every channel's result, whether it comes as a handler message, activity
 * result, broadcast or plugin callback, sets isok and ends in killMe, which reports to XmwMatrix's
 * callback and then either finishes or returns to the normal order.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.wechatpay.plugin.utils.MerchantTools;
import com.ipaynow.wechatpay.plugin.utils.PreSignMessageUtil;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.reyun.sdk.ReYunTrack;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.Tools;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.AnimaCall;
import com.calribex.model.KeyAndValue;
import com.calribex.model.PayInfo;
import com.calribex.natext.zfb.PayResult;
import com.calribex.util.AppUtilConstants;
import com.calribex.util.XmwAnimationListener;
import com.calribex.view.XmwPayAdaper;
import com.calribex.view.XmwProgressDialog;
import com.calribex.view.XmwTipDialog;
import com.calribex.calribex.pay.Alipay;
import com.calribex.calribex.pay.PayUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements ReceivePayResult so WechatPayPlugin can deliver its outcome to
 * onIpaynowTransResult; case 25 registers this instance as the receiver just before paying.
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class PayActivity extends Activity implements ReceivePayResult{
	
	
	// One listener is shared by all four slide animations. It reports through AnimaCall.onCall,
	// which writes cantouch, so touches can be blocked while views slide.
	private XmwAnimationListener anlistener;
	private Animation leftin;
	private Animation leftout;
	private Animation rightin;
	private Animation rightout;
	// Static reference to the most recently created activity; getOrder, initHelp and the
	// WechatPayPlugin init pass it as the Context.
	private static PayActivity instance;
	// Same object as this after onCreate; used for resources, dialogs and receiver registration.
	private Activity con;
	// Rebuilt by initGrid. paygo switches on the position in this list, so the entry order in
	// PayUtil's arrays decides which channel each position starts.
	private List<XmwPayAdaper.paytype> paytlist;
	private XmwPayAdaper paytypeAdp;
	private LinearLayout payView;
	private LinearLayout pandapay_view;
	private LinearLayout pandapay_back;
	private LinearLayout pandapay_psw_back;
	private LinearLayout help_back;
	private TextView payorderinfomsg;
	private TextView tv_coin_prompt;
	private TextView tv_coin_name;
	private TextView tv_pay_cardtexttip;//充值提示
	
	// dopandapay toggles these two panels by comparing the balance with the order's coin amount.
	LinearLayout xmw_ll_pandapay_enough;
	LinearLayout xmw_ll_pandapay_notenough;
	
	// Used both as the receiver's filter action and as the Broadcast extra in DoYinLian; the two
	// must stay equal or the result broadcast is only logged.
	private static final String BROADCAST_PAY_END = "com.merchant.demo.broadcast";

	private SharedPreferences yxq_xmw_info;
	// Read from the preferences in initUI and written back by paygo, but initGrid resets it to 1
	// before selecting a method.
	private int defaulePay = 1;
	
	// Set from getOrder's response and read by handler cases 11, 21 and 24 and by getMessage.
	private String order_serial = "";//服务器返回的订单号
	
	private TextView req_coin1;
	private TextView req_coin2;
	private TextView tv_sure;
	private TextView tv_coin_sum;
	private TextView payorder_leftcoin;
	private TextView xmw_helptencentnum;
	private TextView xmw_paymaintitle2;
	private String help=XmwTimeData.getInstance().ahost+"/contacts";
	private TextView xmw_panda_sure;
	private BroadcastReceiver payecoPayBroadcastReceiver;
	// Password characters typed so far, mirrored from the hidden editHide; setKey draws one dot
	// per character.
	private String key_temp;
	
	// Filled by gethelpmsg, then shown and used as the contact number by initHelp.
	private String payqq="";
	
	// Coin balance from getHome; it stays 0 until that request answers, so an early dopandapay
	// compares against 0.
	private int User_mount=0;
	// The active order; setpayinfo points it at payinfopanda or payinfosp depending on ispaypanda.
	private static PayInfo payinfo;
	
	// Order for the coin-recharge flow; payinfosp below holds the normal order. getpayinfo fills
	// only the one matching ispaypanda.
	public PayInfo payinfopanda;
	public PayInfo payinfosp;
	
	String coinhelp=XmwTimeData.getInstance().ahost+"/coin/introduce";
	String orderUrl=XmwTimeData.getInstance().ahost+"/orders";
	private Button xmw_paygo;
	private Button xmw_panda_paygo;
	private Button xmw_panda_other;//熊猫币支付 余额不足时，选择其他支付方式
	// Cleared for one second after an alipay or payeco click and toggled by the animation
	// callback; dispatchTouchEvent drops all touches while it is false.
	private boolean cantouch=true;//默认可点击
	// Result code read by killMe: 0 failed, 1 success, 2 processing, 3 not paid. Each channel sets
	// it before calling killMe.
	private int isok=0;//支付是否成功
	// True when the intent extra ispandapay asks for the coin-recharge flow. It changes order
	// signing, the grid's method set, and whether killMe reports or switches back to the normal
	// order.
	private boolean ispaypanda=false;
	// Selected grid position. It is -1 until initGrid picks position 1; paygo's default case
	// handles any unmatched value.
	private int checkindex = -1;
	// Created lazily by case 400 and reused; this is separate from XmwMatrix's own progress
	// indicator.
	public XmwProgressDialog progressDialog=null;
	private LinearLayout xmwhelp_view;
	private LinearLayout xmwhelp_back;
	
	// The handler is created on the main thread together with the activity, so every case runs
	// there. Callbacks post these numbered messages instead of touching views directly.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what){
            // Cases 3 and 4 both swap the coin view back to the method list; 3 slides left, and 4
            // slides right for the back arrow, the back key and the not-enough button.
            case 3:
            	pandapay_view.setVisibility(View.GONE);
    			pandapay_view.startAnimation(leftout);
    			payView.setVisibility(View.VISIBLE);
    			payView.startAnimation(leftin);
    			
            	break;
            case 4:
            	pandapay_view.setVisibility(View.GONE);
    			pandapay_view.startAnimation(rightout);
    			payView.setVisibility(View.VISIBLE);
    			payView.startAnimation(rightin);
            	break;
            	
            // obj holds the toast text; showMessage is the usual sender.
            case 5:
            	Toast.makeText(PayActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
            	break;
            case 7:
        		killMe();
           	 break;
            // Rebuilds the price labels and the method grid once the discount config is known;
            // posted by 403 and 404.
            case 19://更新数据
            	refreshUI(payinfo.amount);
            	initGrid();
            	
            	payView.setVisibility(View.VISIBLE);
    			payView.startAnimation(leftin);
            	break;
            // Posted one second after an alipay or payeco click to lift the touch block.
            case 101:
    			if(cantouch==false){
    				cantouch=true;
    			}
    			break;
            case 11://银联支付获取下单
            	getYinLianorder(order_serial);
            	break;
            // Shows the price in red and slides to the coin view, where dopandapay decides between
            // paying and choosing another method.
            case 9://熊猫币支付
            	payorderinfomsg.setVisibility(View.VISIBLE);
            	payorderinfomsg.setTextColor(con.getResources().getColor(XmwR.color.con_red));
            	payorderinfomsg.setText(payinfo.amount);
            	dopandapay(payinfo.getAmount());
            	break;
		// When the package check fails, killMe(3) reports the order as not paid.
		case 21://微信支付，新版判断是否安装微信
			if(isWeixinAvilible(PayActivity.this)){
				getWXNEWOrder(order_serial);
			}else{
				showMessage("未安装微信，请先安装微信客户端");
				killMe(3);
				disprogress();
			}
			break;
		// arg1 carries the result and is copied into isok. The toast only distinguishes 1 from
		// everything else, but killMe still maps 2 and 3 to their own codes.
		case 22://微信支付，明确返回支付信息
			isok = msg.arg1;
        	String msgstr;
    		if(isok==1){
    			msgstr = "支付成功！";
    		}else{
    			msgstr = "支付失败！";
    		}
    		showMessage(msgstr);
    		killMe();
			break;
		// obj is getWXNEWOrder's 200 body. Money is sent in the smallest unit, so amount "6"
		// becomes 600.0. A missing token_id throws, and that is only logged.
		case 24:
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				RequestMsg reqmsg = new RequestMsg();
				reqmsg.setMoney(Double.parseDouble(payinfo.getAmount())*100);
				String token_id = json.getString("token_id");
				reqmsg.setTokenId(token_id);
				reqmsg.setOutTradeNo(order_serial);
				reqmsg.setTradeType(MainApplication.PAY_WX_WAP);
				PayPlugin.unifiedH5Pay(PayActivity.this, reqmsg);
			} catch (JSONException e) {
				XmwLog.sendLog(con, "微信支付", e.toString());
				e.printStackTrace();
			}
			break;
        // obj is the string built in getMessage's callback. Payment starts only when it is
        // non-empty, and the plugin answers through onIpaynowTransResult.
        case 25:
        	String sign = (String) msg.obj;
        	if(TextUtils.isEmpty(sign)) {//签名不存在
        		showMessage("订单信息获取失败，请稍后重新创建订单");
        		
        	}else{
        		weChatPlugin.setCallResultReceiver(PayActivity.this).pay(sign);
        	}
 	        break;
	        // obj is the result string from the Alipay helper. 9000 shows success and 8000 shows
	        // pending; only 9000 changes isok before killMe reports.
	        case 1: {
				XmwMatrix.getInstance().disprogress2();
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					isok = 1;
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				killMe();
				break;
			}
		// Posted by killMe when the recharge flow ends while a normal order is waiting: payinfo
		// switches to payinfosp, the grid is rebuilt and isok resets. killMe clears ispaypanda
		// before posting, so the else branch runs, and obj "成功" adds a recharge tip and refetches
		// the balance.
		case 90:
			setpayinfo();
			initGrid();
			isok = 0;
			if(ispaypanda){
				mHandler.sendEmptyMessage(3);
			}else {
				String temp="";
				if(msg!=null&&msg.obj!=null){
					temp = (String)msg.obj;
				}
				if(temp.equalsIgnoreCase("成功")){
					inittip("充值"+XmwConfigData.getInstance().coinname+"成功");
					getHome();
				}
				payView.startAnimation(rightin);
			}
			break;
		// Posted after gethelpmsg stores payqq. It underlines the help link, points it at case 81
		// and sets up the help view's controls.
		case 80:
			TextView helpabout = (TextView) findViewById(XmwR.id.payhelpabout);
			helpabout.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			helpabout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(81);
				}
			});
			initHelp();
			break;
		case 81:
			payView.setVisibility(View.GONE);
			payView.startAnimation(leftout);
			xmwhelp_view.setVisibility(View.VISIBLE);
			xmwhelp_view.startAnimation(leftin);
			break;
		case 82:
			xmwhelp_view.setVisibility(View.GONE);
			xmwhelp_view.startAnimation(rightout);
			payView.setVisibility(View.VISIBLE);
			payView.startAnimation(rightin);
			break;
		// The dialog is built once and then reused. show is wrapped because it can throw when the
		// window is no longer valid; in that case no spinner is shown.
		case 400://显示进度条
			if (progressDialog == null) {
				progressDialog = new XmwProgressDialog(con);
			}
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			try {
				progressDialog.show();
			} catch (Exception e) {}
			
			break;
		case 401://关闭进度条
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			break;
		// Starts the discount fetch; GetConfigInfo answers with 403 or 404.
		case 402://获取折扣配置信息
			GetConfigInfo();
			break;
		// Cases 403 and 404 both set XmwConfigData.isSale and then post 19, whose refreshUI
		// rewrites payorderinfomsg through getPrice.
		case 403://无折扣
			XmwConfigData.getInstance().isSale=false;
			tv_sale_price.setVisibility(View.GONE);
			payorderinfomsg.setVisibility(View.VISIBLE);
			payorderinfomsg.setTextColor(con.getResources().getColor(XmwR.color.con_textblack));
			mHandler.sendEmptyMessage(19);
			break;
		case 404://有折扣
			XmwConfigData.getInstance().isSale=true;
			tv_sale_price.setVisibility(View.VISIBLE);
			double amount = payinfo.getPrice(Double.parseDouble(payinfo.amount),XmwConfigData.getInstance().sale);
			payorderinfomsg.setTextColor(con.getResources().getColor(XmwR.color.con_red));
			payorderinfomsg.setText("￥"+String.format("%.2f", amount));
			mHandler.sendEmptyMessage(19);
			break;
		// arg1 is the tapped position from the adapter. Position 3 shows the undiscounted amount,
		// and other positions show getPrice with the sale factor. Only the tapped entry stays
		// checked, and checkindex records it for paygo.
		case 102://方式点击
			int postion = msg.arg1;
			if (postion == 3) {
				payorderinfomsg.setVisibility(View.VISIBLE);
				payorderinfomsg.setText("￥" + payinfo.amount);
				payorderinfomsg.setTextColor(con.getResources().getColor(XmwR.color.con_textblack));
			} else {
				payorderinfomsg.setVisibility(View.VISIBLE);
				payorderinfomsg.setText("￥" + String.format("%.2f", payinfo.getPrice(Double.parseDouble(payinfo.amount), XmwConfigData.getInstance().sale)));
				payorderinfomsg.setTextColor(con.getResources().getColor(XmwR.color.con_red));
			}
			for (XmwPayAdaper.paytype pt : paytlist) {
				pt.ischecked = false;
			}
			paytlist.get(postion).ischecked = true;
			paytypeAdp.notifyDataSetChanged();
			checkindex = postion;
			break;
		// obj must be an Integer. 0 forces isok to failure before closing; any other value keeps
		// the current isok.
		case 103://关闭关闭页面
			int s = (Integer) msg.obj;
			if (s == 0) {
				killMe(s);
			} else {
				killMe();
			}
			break;
		default:
			break;
            }
		}
	};
	
	// Endpoint that getWXNEWOrder posts the serial to for the weixin_new flow.
	private String wxOrderUrl=XmwTimeData.getInstance().ahost+"/orders/weixin_new";
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;
	private TextView tv_6;
	private EditText editHide;
	// Server endpoint that signs the pre-sign message built in getMessage.
	private static final String GETORDERMESSAGE_URL = XmwTimeData.getInstance().ahost+"/orders/ipaynow_weixin";
	private WechatPayPlugin weChatPlugin;
	// preSign is the URL-encoded form sent to the server. preSigntemp keeps the raw string, which
	// the callback extends with the returned signature.
	private String preSign;
	private String preSigntemp;
	private String needcheckmsg;
	private TextView tv_sale_price;

	// Returning false while cantouch is false drops the whole gesture. Otherwise it repeats
	// Activity's default order (window first, then onTouchEvent), except that onUserInteraction is
	// not called.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {//由于加了动画centactivty的控件没有动画效果，所以在centactivty的点击事件前加了控制
		if(cantouch == false){
			return false;
		}
		return this.getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
	}
	
	// Order matters here. initUI must find the views that refreshUI writes, and getpayinfo must
	// fill payinfopanda or payinfosp before setpayinfo copies one into payinfo. Discount config,
	// balance and help data return later and drive the grid build through messages 402, 403/404
	// and 19.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		con = PayActivity.this;
		// Publishes this handler so code outside the activity can post messages here.
		XmwTimeData.getInstance().handler=mHandler;
		initAnima();
    	initUI();		//初始化布局
		getpayinfo();	//获取订单数据
		setpayinfo();	//设置订单信息
		mHandler.sendEmptyMessage(402);
		getHome();		//获取用户熊猫币数量
		gethelpmsg();
		initPayecoPayBroadcastReceiver();
		registerPayecoPayBroadcastReceiver();//注册银联Broadcast接收广播
		// The plugin is initialized with this activity; case 25 later sets the result receiver and
		// pays.
		weChatPlugin = WechatPayPlugin.getInstance().init(instance);
	}
	
	// Locks the orientation from config, inflates the layout, loads the saved method index, labels
	// everything with the configured coin name, and wires the buttons. The views that refreshUI
	// and the coin view use later are looked up here, so this must run before setpayinfo.
	private void initUI(){
		if(XmwTimeData.getInstance().islandscape)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(XmwR.layout.xmw_c_pay);
		
		yxq_xmw_info = getSharedPreferences("yxq_xmw_info", Context.MODE_PRIVATE);
		defaulePay = yxq_xmw_info.getInt("defaulePay", 1);
		xmw_paygo = (Button) this.findViewById(XmwR.id.xmw_paygo);
		xmw_paymaintitle2=(TextView)findViewById(XmwR.id.xmw_paymaintitle2);
		tv_sure=(TextView)findViewById(XmwR.id.tv_sure);
		tv_coin_sum=(TextView)findViewById(XmwR.id.tv_coin_sum);
		tv_coin_prompt=(TextView)findViewById(XmwR.id.tv_coin_prompt);
		tv_coin_name=(TextView)findViewById(XmwR.id.tv_coin_name);
		tv_coin_name.setText(XmwConfigData.getInstance().coinname);
		tv_coin_prompt.setText(XmwConfigData.getInstance().coinname+"不足，需");
		tv_coin_sum.setText(XmwConfigData.getInstance().coinname+"余额:");
		tv_sure.setText(XmwConfigData.getInstance().coinname+"支付?");
		xmw_paymaintitle2.setText(XmwConfigData.getInstance().coinname+"支付");
		tv_pay_cardtexttip=(TextView)findViewById(XmwR.id.tv_pay_cardtexttip);
		//初始化提示
		tv_pay_cardtexttip.setText("为了保障您的利益，请仔细核对您填写的充值金额，确保其与充值卡金额相符，以免造成不必要的损失。在游戏充值过程中产生的余额，系统将以"+XmwConfigData.getInstance().coinname+"返还到玩家账号。");
		// Repeated fast taps are rejected by Tools.isFastClick before paygo runs.
		xmw_paygo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**快速点击**/
				if (Tools.isFastClick()) {XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");return;}
				/**快速点击**/
				
				paygo();
			}
		});
		payView=(LinearLayout) this.findViewById(XmwR.id.pay_view2);
		pandapay_view=(LinearLayout) this.findViewById(XmwR.id.pandapay_view);
		pandapay_back=(LinearLayout) this.findViewById(XmwR.id.pandapay_back);
		xmw_panda_paygo=(Button)this.findViewById(XmwR.id.xmw_panda_paygo);
		xmw_panda_other=(Button)this.findViewById(XmwR.id.xmw_panda_other);
		xmw_ll_pandapay_enough=(LinearLayout) this.findViewById(XmwR.id.xmw_ll_pandapay_enough);
		xmw_ll_pandapay_notenough=(LinearLayout) this.findViewById(XmwR.id.xmw_ll_pandapay_notenough);
		tv_sale_price = (TextView) findViewById(XmwR.id.tv_sale_price);
		payorderinfomsg=(TextView) this.findViewById(XmwR.id.payorderinfomsg);
		// Returns from the coin view to the method list with a right slide (case 4).
		pandapay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(4);
			}
		});
		
		xmw_panda_paygo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The coin payment skips the password when the order amount is at most
				// small_amount and required_pay_password is not "0". Both values must parse as
				// integers; for example, amount "6" with small_amount "10" qualifies. Otherwise a
				// dialog collects a six-character password.
				if((Integer.parseInt(payinfo.amount)<=Integer.parseInt(XmwTimeData.getInstance().small_amount))
						&&(!(XmwTimeData.getInstance().required_pay_password.equals("0")))){//免密支付
					/**快速点击**/
					if (Tools.isFastClick()) {XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");return;}
					/**快速点击**/
					pandapay("");
				}else{//请求支付密码
					// In the password dialog the six tv_ cells only display dots. Typed text goes
					// into the hidden editHide, whose watcher copies it into key_temp.
					final Dialog dialog=new Dialog(PayActivity.this,XmwR.style.xmw_AlertDialog_new);
					dialog.setContentView(XmwR.layout.xmw_pay_xmb);
					key_temp = "";
					editHide = (EditText) dialog.findViewById(XmwR.id.editHide);
					
					pandapay_psw_back=(LinearLayout) dialog.findViewById(XmwR.id.pandapay_psw_back);
					pandapay_psw_back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					
					tv_1 = (TextView) dialog.findViewById(XmwR.id.tv_1);
					tv_2 = (TextView) dialog.findViewById(XmwR.id.tv_2);
					tv_3 = (TextView) dialog.findViewById(XmwR.id.tv_3);
					tv_4 = (TextView) dialog.findViewById(XmwR.id.tv_4);
					tv_5 = (TextView) dialog.findViewById(XmwR.id.tv_5);
					tv_6 = (TextView) dialog.findViewById(XmwR.id.tv_6);
					
					xmw_panda_sure=(TextView) dialog.findViewById(XmwR.id.xmw_panda_sure);
					
					key_temp = "";
					setKey();
					xmw_panda_sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Any length other than six is rejected before a request is sent.
							if(key_temp.length()!=6){
								showMessage("请输入6位的支付密码");
								return;
							}
							/**快速点击**/
							if (Tools.isFastClick()) {XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");return;}
							/**快速点击**/
							pandapay(key_temp);
							dialog.dismiss();
						}
					});
					editHide.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,int before, int count) {}

						public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

						public void afterTextChanged(Editable s) {
							key_temp = s.toString();
							setKey();
						}
					});
					
					dialog.show();
				}

			}
		});
		// Visible only when the balance is too low; it returns to the method list.
		xmw_panda_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMessage("熊猫币不足，请选择其他支付方式");
				mHandler.sendEmptyMessage(4);
			}
		});
		
		// The back arrow posts 7, so killMe reports with whatever isok holds at that moment.
		LinearLayout pay_back=(LinearLayout) this.findViewById(XmwR.id.pay_back);
		pay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(7);
			}
		});
	}
    // Clears all six cells, then fills one dot per typed character; "123" fills tv_1 to tv_3, and
    // characters past the sixth draw nothing. Running on the UI thread lets both the watcher and
    // the dialog setup call it the same way.
    public void setKey() {
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				tv_1.setText("");
		        tv_2.setText("");
		        tv_3.setText("");
		        tv_4.setText("");
				tv_5.setText("");
				tv_6.setText("");
				char[] arr=key_temp.toCharArray();
				if(arr==null||arr.length<=0){
					return;
				}
				for (int i = 0; i < arr.length; i++) {
					if(i==0){
						tv_1.setText("●");
					}else if(i==1){
						tv_2.setText("●");
					}else if(i==2){
						tv_3.setText("●");
					}else if(i==3){
						tv_4.setText("●");
					}else if(i==4){
						tv_5.setText("●");
					}else if(i==5){
						tv_6.setText("●");
					}
				}
				
			}
		});
	}
	
	// Looks up the help views, shows payqq as an underlined link that AppUtilConstants.QQ opens,
	// and wires both back controls to case 82. It runs from case 80, which is when the help view
	// fields get assigned.
	public void initHelp() {
		xmw_helptencentnum=(TextView)findViewById(XmwR.id.xmw_helptencentnum);
		xmwhelp_back = (LinearLayout) findViewById(XmwR.id.xmwhelp_back);
		xmwhelp_view = (LinearLayout) findViewById(XmwR.id.xmwhelp_view);
		help_back=(LinearLayout) this.findViewById(XmwR.id.help_back);
		help_back.setVisibility(View.VISIBLE);
		xmw_helptencentnum.setText("客服QQ:"+payqq);
		xmw_helptencentnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xmw_helptencentnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtilConstants.QQ(instance, payqq);
				XmwLog.i("联系电话：payqq");
			}
		});
		xmwhelp_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(82);
			}
		});
		help_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(82);
			}
		});
	}
	
	// The listener starts from the current cantouch value and writes changes back through onCall
	// for every slide.
	public void initAnima() {
		anlistener = new XmwAnimationListener(cantouch, new AnimaCall() {
			
			@Override
			public void onCall(boolean call) {
				cantouch = call;
			}
		});
		leftin = AnimationUtils.loadAnimation(this, XmwR.anim.appear_to_left);
		leftout = AnimationUtils.loadAnimation(this, XmwR.anim.disappear_to_left);
		rightin = AnimationUtils.loadAnimation(this, XmwR.anim.appear_to_right);
		rightout = AnimationUtils.loadAnimation(this, XmwR.anim.disappear_to_right);
		leftin.setAnimationListener(anlistener);
		leftout.setAnimationListener(anlistener);
		rightin.setAnimationListener(anlistener);
		rightout.setAnimationListener(anlistener);
	}
	
	// Reads ispandapay (default false) and takes XmwMatrix's current payInfo into the matching
	// field. payinfo is a blank PayInfo until setpayinfo replaces it.
	private void getpayinfo(){
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			ispaypanda = bundle.getBoolean("ispandapay", false); 
		}

		payinfo = new PayInfo();
		if(ispaypanda){
			payinfopanda = XmwMatrix.getInstance().payInfo;
		}else{
			payinfosp = XmwMatrix.getInstance().payInfo;
		}
	}
	
	
	// Posts the client and agent ids to /config. A zhekou of 1 or more posts 403 (no discount),
	// and a value below 1, such as 0.8, posts 404. A missing zhekou gives NaN from optDouble,
	// which fails the test and goes to 404. Non-200 responses post 403. A parse exception posts
	// neither, so message 19 is not sent from this path.
	private void GetConfigInfo() {
		Log.e("content", "GetConfigInfo");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("agent_id", XmwTimeData.getInstance().agent_id);
		http.Bpost(XmwTimeData.getInstance().ahost+"/config", params, new StringResponseHandler() {
			@Override
			protected void onResponse(String response, URL url2, int httpcodeInt) {
				Log.e("content", response);
				if(httpcodeInt == 200){
					try {
						JSONObject jsonObject = new JSONObject(response);
						XmwConfigData.getInstance().sale=jsonObject.optDouble("zhekou");
						if (XmwConfigData.getInstance().sale>=1) {
							mHandler.sendEmptyMessage(403);
						}else {
							mHandler.sendEmptyMessage(404);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					mHandler.sendEmptyMessage(403);
				}
			}
		});
	}
	
	// Selects the active order and stamps a fresh timestamp, which getOrder sends and signorder
	// signs. It then looks up the coin labels and refreshes them. Called from onCreate, and again
	// from case 90 when switching back to the normal order.
	private void setpayinfo(){
		if(ispaypanda){
			payinfo = payinfopanda;
		}else{
			payinfo = payinfosp;
		}

		payinfo.setTimestamp(getTimeFormat());
		
		req_coin1=(TextView)findViewById(XmwR.id.req_coin1);
		req_coin2=(TextView)findViewById(XmwR.id.req_coin2);
		payorder_leftcoin=(TextView)findViewById(XmwR.id.payorder_leftcoin);
		
		refreshUI(payinfo.amount);
	}
	
	
	/**
	 * 刷新界面
	 */
	public void refreshUI(String req_amount ) {
		// req_amount must be a whole-number string. The discounted price uses parseDouble but the
		// coin counts use parseInt, so "6" shows 60 coins while "6.5" throws. The struck-through
		// label keeps the original price next to the discounted one.
		Log.e("====refreshUI====", req_amount);
		double amount=payinfo.getPrice(Double.parseDouble(req_amount),XmwConfigData.getInstance().sale);
		payorderinfomsg.setText("￥"+String.format("%.2f", amount));
		tv_sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_sale_price.setText("￥"+req_amount);
		req_coin1.setText(String.valueOf((Integer.parseInt(req_amount)*10))+"枚");
		req_coin2.setText(String.valueOf((Integer.parseInt(req_amount)*10))+"枚");
		// User_mount is 0 until getHome responds, so this label shows the real balance only when
		// refreshUI runs after that response.
		payorder_leftcoin.setText(User_mount+"枚");
	}

	//初始化选择方式数据组
	private void initGrid() {
		// Chooses the method set: the recharge flow and a deny_xmbpay of "1" use set 1, otherwise
		// set 2. PayUtil's static gridimg and name are overwritten on each call, and the loop
		// relies on their lengths matching.
		GridView paygridview=(GridView)findViewById(XmwR.id.xmwgridview);//获得实例
		paytlist = new ArrayList<XmwPayAdaper.paytype>();//准备要存放的数据组
		paytlist.clear();
	    paytypeAdp = new XmwPayAdaper(this, paytlist,mHandler);//加载adaper
	    if(ispaypanda){
	    	PayUtil.gridimg = PayUtil.gridimg1;
	    	PayUtil.name = PayUtil.name1;
	    }else{
	    	if(XmwConfigData.getInstance().deny_xmbpay.equals("1")){//熊猫币禁止使用
	    		PayUtil.gridimg = PayUtil.gridimg1;
		    	PayUtil.name = PayUtil.name1;
	    	}else{
	    		PayUtil.gridimg = PayUtil.gridimg2;
		    	PayUtil.name = PayUtil.name2;
			}
	    }
	    
	    for(int i =0;i<PayUtil.gridimg.length;i++){//循环一次加一次图片
	    	int imgid = PayUtil.gridimg[i];
	    	String name = PayUtil.name[i];
	    	XmwPayAdaper.paytype pt =paytypeAdp.new paytype();
	    	pt.imageid = imgid;
	    	pt.name = name;
	    	pt.ischecked = false;
	    	paytlist.add(pt);
	    	
	    }
	    
		// Lays the grid out as a single horizontal row of width size*(67+4)*density. For example,
		// 4 methods at density 2.0 give 568 px with 134 px columns, and numColumns equals size.
		int size = paytlist.size();
		int length = 67; //期望值
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density  = dm.density;
		// 计算gridview整体占整体宽度
		int	gridviewWidth = (int) (size * (length + 4) * density);
		int	itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
		paygridview.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		paygridview.setColumnWidth(itemWidth); // 设置列表项宽
		paygridview.setHorizontalSpacing(3); // 设置列表项水平间距
		paygridview.setStretchMode(GridView.NO_STRETCH);
		paygridview.setNumColumns(size); //设置列数量=列表集合数
		
	    // The preference loaded in initUI is replaced here, so position 1 is preselected on every
	    // build. The list needs at least two entries or get throws.
	    defaulePay = 1;//默认选中第二种支付方式
		paytlist.get(defaulePay).ischecked=true;
		
		checkindex = defaulePay;
		paygridview.setAdapter(paytypeAdp);
		paytypeAdp.notifyDataSetChanged();
	}

	//支付动作
	private void paygo() {
		
		XmwLog.i("点支付按钮,checkindex----->"+checkindex);

		// Cases 0 to 2 create a server order with a payment name that getOrder's response later
		// dispatches on; case 3 uses the coin balance instead.
		switch(checkindex){
		case 0://点击微信支付
			
			// isOld chooses the flow: weixin_new goes through getWXNEWOrder and PayPlugin, and
			// ipaynow_weixin goes through getMessage and WechatPayPlugin.
			if(XmwConfigData.getInstance().isOld){
				payinfo.setPayment("weixin_new");
			}else{
				payinfo.setPayment("ipaynow_weixin");
			}
			getOrder(payinfo);
			showProgress();
			break;
		// finishPage runs right after the order request is sent. The response handler and the
		// Alipay helper then work with the saved instance and mHandler rather than a visible
		// screen.
		case 1://点击支付宝
			XmwMatrix.getInstance().showProgress();
			payinfo.setPayment("alipay");
			getOrder(payinfo);
			cantouch=false;
			mHandler.sendEmptyMessageDelayed(101, 1000);
			finishPage();
			break;
		case 2://点击银联
			cantouch=false;
			mHandler.sendEmptyMessageDelayed(101, 1000);
			payinfo.setPayment("payeco");
			getOrder(payinfo);
			showProgress();
			break;
		// Without a pay password the user is sent to CommentActivity to set one, and no payment
		// starts. In the recharge flow a "cmcc" order is created; otherwise case 9 opens the coin
		// view.
		case 3://点击熊猫币支付
			
			if(XmwTimeData.getInstance().has_set_pay_password.equals("0")){//未设置密码 跳转到设置密码页面
				Intent i = new Intent(this,CommentActivity.class);
				i.putExtra("title", "设置");
				i.putExtra("type", "1");
				startActivity(i);
				break;
			}
			
			if(ispaypanda){
				payinfo.setPayment("cmcc");
				getOrder(payinfo);
			}else{
				mHandler.sendEmptyMessage(9);

			}
			break;
		default:
			showMessage("请选择支付方式");
			break;
		}
		// The index is saved even when nothing started, such as the default case or a missing
		// password.
		defaulePay = checkindex;
		SharedPreferences.Editor e = yxq_xmw_info.edit();
		e.putInt("defaulePay", defaulePay).commit();
	
	}
	

	
	
	// Goes through case 400 so callers on any thread can raise the activity's own spinner.
	private void showProgress(){
		mHandler.sendEmptyMessage(400);
	}
	
	
	/**
	 * 关闭进度条
	 */
	public void disprogress(){
		// Goes through case 401; dismissProcess closes XmwMatrix's separate progress indicator
		// instead.
		mHandler.sendEmptyMessage(401);
	}
	// Fetches the user record and reads wallet.coin, which arrives as a nested JSON string, into
	// User_mount; a missing coin counts as 0 and a missing wallet fails parsing. Parse errors,
	// timeout 1001, connection failure 1002 and any other code show a message and close through
	// killMe with the current isok.
	private void getHome() {

		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();

		 params.put("account", XmwTimeData.getInstance().account);
		 params.put("client_id", XmwTimeData.getInstance().OAppId);
		
		String url =  XmwTimeData.getInstance().ahost+"/users";
		http.Bget(url, params, new StringResponseHandler() {
			@Override
			public void onResponse(String s, URL url, int httpcodeInt) {
				dismissProcess();
				if(httpcodeInt == 200){
					try {
							JSONObject json=new JSONObject(s);
							
							System.out.println("json:::"+s);
							JSONObject jsonwallet = new JSONObject(json.optString("wallet"));
							int coin= Integer.parseInt(jsonwallet.optString("coin","0"));
							User_mount = coin;
							XmwLog.e("用户剩余xmb="+User_mount);
					} catch (JSONException e) {
						showMessage("网络连接失败");
						killMe();
					}
				}else if(httpcodeInt == 1001){
					showMessage("请求超时");
					killMe();
				}
				else if(httpcodeInt == 1002){
					showMessage("网络连接失败");
					killMe();
				}else{
					showMessage("获取用户资料失败");
					killMe();
				}
			}
		});
	}
	// Closes both progress indicators and unregisters the receiver; the unregister does nothing if
	// finishPage already did it.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		disprogress();
		unRegisterPayecoPayBroadcastReceiver();//反注册银联的广播接收者
		dismissProcess();
	}
	
	
	/**
	 * 获取设备mac地址
	 * @return
	 */
	private  String getMac() {
		// Reads the first line of wlan0's address file through a shell cat. A missing line, an
		// empty result or a read error gives "cantget". getOrder calls this twice per order: once
		// for the JSON and once for the log.
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if(macSerial ==null){
			macSerial =  "cantget";
		}else if(macSerial.equalsIgnoreCase("")){
			macSerial =  "cantget";
		}
		return macSerial;
	}
	
	// Builds the signed order request. signorder reads the field payinfo rather than this
	// parameter, so the two must be the same object for the sign to match; paygo passes the field.
	// purchase_serial is sent only outside the recharge flow, which matches the fields signorder
	// includes. The device ids go into one JSON object that is sent under both reyun_data and
	// adtData.
	public void getOrder(PayInfo payinfo){
		showMessage("订单生成中...");
		payinfo.setSign(signorder());
		String androidId = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		if(XmwTimeData.getInstance().agent_id!=null&&!XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")){
			params.put("agent_id", XmwTimeData.getInstance().agent_id);
		}
		
		JSONObject jsonObject = new JSONObject();
		try {  
			jsonObject.put("appid", XmwTimeData.getInstance().AdtAppId);
			jsonObject.put("imei", Tools.getimei(instance));
			jsonObject.put("adrid", androidId);
			jsonObject.put("mac", getMac());
			jsonObject.put("uid", DCTrackingAgent.getUID(con));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		 params.put("account", XmwTimeData.getInstance().account);
		 
		 params.put("client_id", XmwTimeData.getInstance().OAppId);
		 params.put("amount", payinfo.getAmount());
		 params.put("payment", payinfo.payment);
		 params.put("timestamp", payinfo.getTimestamp());
		 

		 params.put("reyun_data", jsonObject.toString());
		 
		 params.put("adtData", jsonObject.toString());
		 
		 params.put("testzhekou", "1");
		 
		 Log.e("paysdk", "mac = "+getMac()+"\nuid = "+DCTrackingAgent.getUID(con)+"\nandroidID = "+androidId+"\nappid = "+XmwTimeData.getInstance().AdtAppId);
		 if(!ispaypanda){
			 params.put("purchase_serial", payinfo.getPurchase_serial());
		 }

		 params.put("sign", payinfo.getSign());

		
		// A 1001 or 1002 code stops here; otherwise the body must carry a serial. Any exception,
		// including an amount that will not parse as a float, closes the spinner and shows a
		// server error.
		http.Bpost(orderUrl, params, new StringResponseHandler() {
			@Override
			public void onResponse(String s, URL url, int httpcodeInt) {
				String amount="";
				XmwMatrix.getInstance().disprogress();
				System.out.println("content eee:"+s);
				try{
					if(httpcodeInt == 1001){
	    				showMessage("请求超时");
	    				disprogress();
	    			}
					else if(httpcodeInt == 1002){
						showMessage("网络连接失败");
						disprogress();
					}else{
						JSONObject jsonObject = new JSONObject(s);
						String order_serial_tem = jsonObject.optString("serial","");
						amount = jsonObject.optString("amount","");
						// An empty serial shows error_description. order_serial is still
						// overwritten with the empty string, and no channel starts.
						if("".equalsIgnoreCase(order_serial_tem)){
							String error_description = jsonObject.optString("error_description","");
							showMessage("支付异常！222"+error_description);
							disprogress();
						}
						order_serial = order_serial_tem;
						System.out.println("order id:"+order_serial);
						System.out.println("amount:"+amount);
						if(!"".equalsIgnoreCase(order_serial)){
							// These branches compare payment by reference, which matches because
							// paygo assigns these same literals. A payment with no branch here,
							// such as "cmcc", ends after the serial is stored.
							if(payinfo.payment=="alipay"){
								ReYunTrack.setPaymentStart(order_serial, "alipay", "RMB", Float.parseFloat(amount));
								Alipay.getInstance(instance,mHandler).ZhiFuBao1(amount,order_serial,payinfo);
							}else if(payinfo.payment == "pandapay"){
								mHandler.sendEmptyMessage(9);
							}else if(payinfo.payment == "payeco"){
								ReYunTrack.setPaymentStart(order_serial, "unionpay", "RMB", Float.parseFloat(amount));
								mHandler.sendEmptyMessage(11);
							}else if(payinfo.payment == "weixin_new"){
								ReYunTrack.setPaymentStart(order_serial, "weixinpay", "RMB", Float.parseFloat(amount));
								mHandler.sendEmptyMessage(21);
							}
							else if(payinfo.payment == "ipaynow_weixin"){
								ReYunTrack.setPaymentStart(order_serial, "weixinpay", "RMB", Float.parseFloat(amount));
								getMessage(order_serial,amount);
							}
						}
					}
				
				}catch (Exception e) {
					disprogress();
					showMessage("服务器异常，请稍后登录！");
					e.printStackTrace();
					XmwLog.sendLog(con, "获取订单", e.toString());
				}
			}
		});

	}
	
	// Joins key=value pairs in alphabetical key order with '&' and takes the MD5 hex of the
	// result; purchase_serial is left out in the recharge flow. On any exception the empty string
	// is returned and sent as the sign.
	private String signorder(){
		String sign = "";
		try {
			KeyAndValue kv1 = new KeyAndValue("account",
					XmwTimeData.getInstance().account);
			KeyAndValue kv2 = new KeyAndValue("amount", payinfo.getAmount());
			KeyAndValue kv3 = new KeyAndValue("client_id",
					XmwTimeData.getInstance().OAppId);
			KeyAndValue kv4 = new KeyAndValue("payment", payinfo.payment);
			KeyAndValue kv5 = new KeyAndValue("purchase_serial", payinfo.getPurchase_serial());
			KeyAndValue kv7 = new KeyAndValue("timestamp", payinfo.getTimestamp());

			String signstr;
			if(!ispaypanda){
				signstr =kv1.toString()+"&"+kv2.toString()+"&"+kv3.toString()+"&"+kv4.toString()+"&"+kv5.toString()+"&"+kv7.toString();
			}else{
				signstr =kv1.toString()+"&"+kv2.toString()+"&"+kv3.toString()+"&"+kv4.toString()+"&"+kv7.toString();
			}
			sign = Tools.EncodeMD5Hex(signstr);
		} catch (Exception e) {
			e.printStackTrace();
			XmwLog.sendLog(con, "签名订单", e.toString());
		}
		return sign;
	}
	
	// Slides the coin view in, then compares User_mount with getxmwAmount to show either the
	// confirm panel or the choose-another-method panel.
	private void dopandapay(String mount) {
		payView.setVisibility(View.GONE);
		payView.startAnimation(leftout);
		pandapay_view.setVisibility(View.VISIBLE);
		pandapay_view.startAnimation(leftin);
		
		if(User_mount<payinfo.getxmwAmount()){
			xmw_ll_pandapay_notenough.setVisibility(View.VISIBLE);
			xmw_ll_pandapay_enough.setVisibility(View.GONE);
			xmw_panda_paygo.setVisibility(View.GONE);
			xmw_panda_other.setVisibility(View.VISIBLE);
		}else{
			xmw_ll_pandapay_notenough.setVisibility(View.GONE);
			xmw_ll_pandapay_enough.setVisibility(View.VISIBLE);
			xmw_panda_paygo.setVisibility(View.VISIBLE);
			xmw_panda_other.setVisibility(View.GONE);
		}
	}
	
	//熊猫币支付   
	public void pandapay(String psw){
		// Pays the purchase from the coin balance, sending the purchase serial (not order_serial)
		// and the password, which is empty when the password step is skipped. Success sets isok to
		// 1 and closes through case 7. An error of "password" closes with the current isok; other
		// failures only show the body and keep the screen open.
		showProcess("");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		
		params.put("account", XmwTimeData.getInstance().account);
		params.put("serial", payinfo.getPurchase_serial());
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("password", psw);
		params.put("version", "300");
		
		String url = XmwTimeData.getInstance().ahost+"/purchases/pay";
		http.Bpost(url, params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int httpcodeInt) {
				dismissProcess();
				try{
					if(httpcodeInt == 1001){
	    				showMessage("请求超时");
	    			}
					else if(httpcodeInt == 1002){
						showMessage("网络连接失败");
					}else{
						JSONObject jsonObject = new JSONObject(content);
						String status = jsonObject.optString("status","");

						if("success".equalsIgnoreCase(status)){
							showMessage("支付成功！");
							isok = 1;
							mHandler.sendEmptyMessage(7);
						}else{
							String errortype = jsonObject.optString("error","");
							if(errortype.equals("password")){
								showMessage("支付失败,支付密码错误！");
								killMe();
							}else{
								showMessage("支付失败！"+content);
							}
						}
					}
				}catch (JSONException e) {
					showMessage("服务器异常，请稍后登录！");
					e.printStackTrace();
					XmwLog.sendLog(con, XmwConfigData.getInstance().coinname+"支付", e.toString());
				}
			}
		});
	}

	// Posts a case-5 toast so HTTP callbacks and receivers can show messages without touching
	// views directly.
	public void showMessage(String str){
		Message msg = new Message();
		msg.what= 5;
		msg.obj=str;
		mHandler.sendMessage(msg);
	}

	// The message is applied only when it is non-null and not the empty literal; the positive
	// button just dismisses the dialog.
	private void inittip(String msg) {
		
		final XmwTipDialog ad = new XmwTipDialog(this);
		if (msg != null && msg != "") {
			ad.setMessage(msg);
		}
		ad.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	
	// Returns ten digits (month, day, hour, minute, second) in the default time zone, with no
	// year; this timestamp is both sent and signed with the order.
	@SuppressLint("SimpleDateFormat")
	private String getTimeFormat(){

        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        return format.format(date);
	}
	
	// Requests payment data for the stored serial. Only a 200 body moves on to case 24; 1001 and
	// 1002 show a message, and any other code produces no further step.
	protected void getWXNEWOrder(String orderid) {
		ParamsWrapper params=new ParamsWrapper();
		params.put("serial", orderid);
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		http.Bpost(wxOrderUrl, params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int httpcodeInt) {
				System.out.println("content wx:"+content+" amount:"+payinfo.getAmount());
				try {
					if(httpcodeInt == 1001){
						showMessage("获取微信订单失败！"+httpcodeInt);
	    			}
					else if(httpcodeInt == 1002){
						showMessage("获取微信订单失败！"+httpcodeInt);
	    			}else if(httpcodeInt == 200){
						Message msg = new Message();
						msg.what = 24;
						msg.obj = content;
						mHandler.sendMessage(msg);
	    			}
				} catch (Exception e) {
					XmwLog.sendLog(con, "微信获取订单", e.toString());
					e.printStackTrace();
				}
			}
		});
	}
	/**帮助信息（主要是获取客服QQ）*/
	private void gethelpmsg() {
		// GETs the contacts endpoint. On 200 it stores payqq (empty if absent) and posts 80 to
		// build the help link. Other codes are only logged, so the help link is never wired.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		http.Bget(help, null, new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int httpcodeInt) {
				switch(httpcodeInt){
				case 200:
					try {
						JSONObject jsonObject = new JSONObject(content);
						payqq = jsonObject.optString("payqq","");
						mHandler.sendEmptyMessage(80);
					} catch (JSONException e) {
						XmwLog.sendLog(con, "pay_gethelpmsg", "解析json错误"+e.toString());
						e.printStackTrace();
					}
					break;
				case 1002:
					XmwLog.sendLog(con, "pay_gethelpmsg", "回调code!=200错误");
					XmwLog.e("callback isnot 200");
					break;
				case 1001:
					XmwLog.e("请求超时");
					break;
				default:
					XmwLog.e("pay_gethelpmsg----------" + content);
					break;
				}
			}
		});
	}

	// Sets isok before reporting; for example, killMe(3) reports the order as not paid.
	public void killMe(int isok_){
		isok = isok_;
		killMe();
	}
	// Reports to XmwMatrix.curcallback only outside the recharge flow: isok 0 gives code 99, 2
	// gives 1 (processing), 3 gives 1 (not paid), and any other value gives 0 (success). In the
	// recharge flow with a waiting normal order, it switches back through case 90 instead of
	// finishing.
	public void killMe(){
		disprogress();

		
		if(XmwMatrix.getInstance().curcallback!=null&&!ispaypanda){
			if(isok ==0){
				XmwMatrix.getInstance().curcallback.onFinished(99, "支付失败");
			}else if(isok == 2){
				XmwMatrix.getInstance().curcallback.onFinished(1, "正在处理");
			}else if(isok == 3){
				XmwMatrix.getInstance().curcallback.onFinished(1, "未支付");
			}else{
				XmwMatrix.getInstance().curcallback.onFinished(0, "支付成功");
			}
		}
		if(ispaypanda&&payinfosp!=null){
			ispaypanda=false;
			if(isok == 1){
				System.out.println("lalala");
				Message msg = new Message();
				msg.what = 90;
				msg.obj = "成功";
				mHandler.sendMessage(msg);
			}else{
				mHandler.sendEmptyMessage(90);
			}
		}else{
			finishPage();
		}

	}
	
	// Unregisters before finishing so the receiver cannot fire into a closing activity; a later
	// call is harmless because the field is nulled.
	public void finishPage(){
		unRegisterPayecoPayBroadcastReceiver();//反注册银联的广播接收者
		finish();
	}
	// Uses XmwMatrix's progress indicator, which is separate from the progressDialog that cases
	// 400 and 401 handle.
	public void showProcess(String str){
		XmwMatrix.getInstance().progress();
	}

	public void dismissProcess(){
		XmwMatrix.getInstance().disprogress();
	}
	
	// Back first steps out of the coin view or the help view. From the method list it reports
	// failure (isok 0) and closes. Other keys return false without calling super.
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(pandapay_view.getVisibility() == View.VISIBLE){
        		mHandler.sendEmptyMessage(4);
        	}else if(xmwhelp_view.getVisibility() == View.VISIBLE){
        		mHandler.sendEmptyMessage(82);
        	}else{
        		isok=0;
        		killMe();
        	}
            return true;
        }

        return false;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result closes the spinner and returns without calling super.
        if (data == null){
        	disprogress();
        	System.out.println("bundle is null");
        	return ;
        }else{
        	System.out.println("resultCode:"+resultCode+" data:"+data+" payinfo.getPayment()"+payinfo.getPayment());
           
        	disprogress();
			// Only the weixin_new flow reads the result: a resultCode extra of "success" reports
			// success, and anything else reports not paid (isok 3).
			if(payinfo.getPayment() == "weixin_new"){
				String respCode = data.getExtras().getString("resultCode");//微信支付返回的数据
				System.out.println("weixin:"+respCode);
				if(!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")){
					Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
					isok = 1;
					killMe();
				}else{
					Toast.makeText(this, "未支付", Toast.LENGTH_LONG).show();
					isok = 3;
					killMe();
				}
			}
			
			super.onActivityResult(requestCode, resultCode, data);
        }
		
    }
	
	// Scans the installed packages linearly for the wallet app's package name. On newer Android
	// versions the list only contains packages visible to this app.
	public  static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
	
	@Override
	public void onIpaynowTransResult(ResponseParams resp) {
		// A null response returns without calling killMe, so the screen stays open.
		disprogress();
		if(resp == null){
			Log.e("新微信支付回调接口回调","resp 为空");
        	return;
        }
        String respCode = resp.respCode;//支付结果码
        String errorCode = resp.errorCode;//错误码
        String respMsg = resp.respMsg;//结果说明
        
        Log.e("新微信支付回调接口回调","respCode:"+respCode+"  errorCode:"+errorCode+"  respMsg:"+respMsg);
        //根据respCode来决定支付结果
        StringBuilder temp = new StringBuilder();
        // respCode "00" means success (1); "02" (cancelled) and "03" (unknown) both mean not paid
        // (3); "01" and any other code mean failure (0). For "01", errorCode PE007 selects the
        // not-installed message.
        if(respCode.equals("00")){
        	isok = 1;
        	showMessage("支付成功");
        	temp.append("交易状态:成功");
		} else if (respCode.equals("02")) {
			showMessage("取消支付");
			temp.append("交易状态:取消");
			isok = 3;
		} else if (respCode.equals("01")) {
			temp.append("交易状态:失败").append("\n").append("错误码:")
					.append(errorCode).append("原因:"+respMsg);
			if(errorCode.equals("PE007")){
				showMessage("未安装微信客户端");
			}else{
				showMessage("支付失败");
			}
			isok = 0;
		} else if (respCode.equals("03")) {
			temp.append("交易状态:未知").append("\n").append("原因:"+respMsg);
			isok = 3;
		} else {
			isok = 0;
			temp.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(respMsg);
		}
        
        killMe();
	}
    
//******************************************************传新微信支付所需参数到服务器
	
	public void getMessage(String order_serial,String amt) {

		// Builds the pre-sign message for the ipaynow_weixin flow, using the order serial as order
		// number, detail and reserved field. The amount is in the smallest unit, so "6.00" becomes
		// 600.
		PreSignMessageUtil util = new PreSignMessageUtil();
		util.appId = "YOUR_IPAYNOW_APP_ID";
		util.mhtOrderNo = order_serial ;
		util.mhtOrderName = "熊猫币";
		util.mhtOrderAmt = String.valueOf((int)(Float.parseFloat(amt)*100));//单位是分
		util.mhtOrderDetail =order_serial ;
		// The start time includes the full year and uses the China locale, unlike getTimeFormat.
		util.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		util.mhtReserved = order_serial;
		util.notifyUrl = "http://api.payment.example/v2/notification/"+ order_serial ;
		util.mhtOrderType = "01";
		util.mhtCurrencyType = "156";
		util.mhtCharset = "UTF-8";
		util.payChannelType = "13";
		util.consumerId = XmwTimeData.getInstance().account;//用户在商户系统的唯一标识，不能用¥&作为连接符
		util.consumerName = XmwTimeData.getInstance().account;//(可选)用户在商户系统的用户名，不能用¥&作为连接符
		
		preSigntemp = util.generatePreSignMessage();
		// The URL-encoded form goes to the server; the raw form is kept in preSigntemp for the
		// final pay string.
		preSign = MerchantTools.urlEncode(preSigntemp);
		
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();

		params.put("serial", order_serial);
		params.put("param", preSign);
		
		http.Bpost(GETORDERMESSAGE_URL, params, new StringResponseHandler() {
			@Override
			public void onResponse(String s, URL url, int httpcodeInt) {
				// Any failure, including an unparsable body, shows an error and closes with the
				// current isok. A body without sign still posts case 25, but with an empty
				// signature appended.
				dismissProcess();
				try {
					JSONObject jsObject = new JSONObject(s);
					needcheckmsg  = jsObject.optString("sign", "");
					Message msg = new Message();
					msg.what = 25;
					msg.obj = preSigntemp+"&mhtSignature="+needcheckmsg;
					mHandler.sendMessage(msg);
					
				} catch (Exception e) {
					showMessage("服务器异常，请稍后在试！");
					e.printStackTrace();
					XmwLog.sendLog(con, "获取新微信加密串", e.toString());
					disprogress();
					killMe();
				}
			}
		});
	}
	
//******************************************************银联支付	
	public void initPayecoPayBroadcastReceiver() {
		/*银联支付广播接收器*/
		payecoPayBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Accepts only BROADCAST_PAY_END and reads the plugin's upPay.Rsp JSON. A respDesc
				// of 交易成功 means success; any other value, including the "" that optString gives
				// when it is absent, means failure. Unparsable JSON is logged and closes with the
				// current isok.
				String action = intent.getAction();
				if (!BROADCAST_PAY_END.equals(action)) {
					Log.e("test", "接收到广播，但与注册的名称不一致[" + action + "]");
				} else {
					String result = intent.getExtras().getString("upPay.Rsp");
					Log.i("test", "接收到广播内容：" + result);
	                
					try {
                        JSONObject objResult = new JSONObject(result);
                        String respDesc = objResult.optString("respDesc");
                        if(respDesc == null){
                        	killMe();
                        	return ;
                        }else{
                            String theMsg;
                            if(respDesc.equals("交易成功")){
                            	isok = 1;
                                theMsg = "支付成功！"; 
                            }else{
                            	isok = 0;
                            	theMsg = "支付失败！";
                            }
                            showMessage(theMsg);
                            killMe();
                        }
                        
                    } catch (JSONException e) {
                    	XmwLog.sendLog(con, "银联接收广播支付回调", e.toString());
                        e.printStackTrace();
                        killMe();
                        return ;
                    }
				}
			}
		};
	}
	
	// From API 33 a receiver flag is required. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
	// from this app, which includes the plugin activity that DoYinLian starts.
	public void registerPayecoPayBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_PAY_END);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			con.registerReceiver(payecoPayBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);//注册银联的广播接收者
		} else {
			con.registerReceiver(payecoPayBroadcastReceiver, filter);//注册银联的广播接收者
		}
		
	}

	// Nulling the field makes the repeated calls from finishPage and onDestroy harmless; any
	// exception from unregistering is only logged.
	public void unRegisterPayecoPayBroadcastReceiver() {
		try {
			if (payecoPayBroadcastReceiver != null) {
				con.unregisterReceiver(payecoPayBroadcastReceiver);
				payecoPayBroadcastReceiver = null;
			}
		} catch (Exception e) {
			XmwLog.i(e.toString());
		}
	}
	
	
	 //****************************************************** 获取服务器下单交易状态 银联需要  
	/**
	 * 获取服务器下单交易状态
	 * 
	 */
	public void getYinLianorder(final String order_serial) {
		// Asks the server for the card plugin's request data for this serial. Timeout, connection
		// failure, a null body or bad JSON close the screen. An empty error passes the whole body
		// to DoYinLian; a non-empty error is shown and the screen stays.
		ParamsWrapper params = new ParamsWrapper();
		params.put("serial", order_serial);
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		String url = XmwTimeData.getInstance().ahost+"/orders/payeco";
		http.Bpost(url, params, new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int httpcodeInt) {
				try{
					if(httpcodeInt == 1001){
	    				killMe();
	    				showMessage("请求超时");
	    			}else if(httpcodeInt == 1002){
	    				killMe();
	    				showMessage("网络连接失败");
	    			}else if(content == null){
	    				killMe();
	    				Log.e("test", "下单失败！");
		    		}else{
		    			System.out.println("银联content:"+content);
		    			JSONObject jsObject = new JSONObject(content);
		    			String error = jsObject.optString("error", "");
		    			if(error == ""){
		    				DoYinLian(content);
		    			}else{
		    				showMessage(error);
		    			}
		    			
		    		}
				}catch(JSONException e){
					killMe();
					XmwLog.sendLog(con, "获取银联订单", e.toString());
					e.printStackTrace();
					showMessage("获取资料失败");
					
				}
			}
		});
	}
	/**
	 * 银联调用插件
	 * 
	 * @param result
	 */
	public void DoYinLian(String result) {
		// Starts the card plugin with the server body as its request and BROADCAST_PAY_END as the
		// reply action, so the result returns through payecoPayBroadcastReceiver rather than
		// onActivityResult.
		Log.i("test", "请求易联支付插件，参数：" + result);
		Intent intent = new Intent(con, PayecoPluginLoadingActivity.class);
		// 参数一（upPay.Req）：易联支付控件的请求数据，由服务器下单获得
		intent.putExtra("upPay.Req", result);
		// 参数二（Broadcast）：支付完成后返回结果所用的广播Action，需与注册的广播接收者一致
		intent.putExtra("Broadcast", BROADCAST_PAY_END);
		// 参数三（Environment）：运行环境，01代表测试环境
		intent.putExtra("Environment", "01");
		con.startActivity(intent);
	}

}
