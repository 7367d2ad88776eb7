/*
 * Tests the pay screen: loading the order and discount from the server, listing the methods, and
 * each method's path to the single result callback that SdkTestBase records as "code message"
 * strings. The payment libraries here are driven by static paid flags, set before a payment and
 * cleared after each test. Method positions are fixed in these tests: 0 is 微信, 1 is 支付宝, 2 is 银联
 * and 3 is 熊猫币, the coin balance. Position 1 is checked by default. Plugin screens are not started
 * by Robolectric, so the tests build them from the intent the pay screen started and pass their
 * result back.
 */
package com.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calribex.app.lib.XmwR;
import com.calribex.calribex.PayActivity;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.view.XmwPayAdaper;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.swiftfintech.pay.activity.PayPlugin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

	/**
	 * The flags are static, so without this reset a paid flag would carry into the next test.
	 */
	@After
	public void unpaid() {
		PayTask.setPaid(false);
		WechatPayPlugin.setPaid(false);
		PayPlugin.setPaid(false);
		PayecoPluginLoadingActivity.setPaid(false);
	}

	/**
	 * The discount must be on the server before the screen is built, since the screen reads it
	 * during load. pay_view2 turning visible marks the load as done.
	 */
	private PayActivity open(double zhekou, Intent intent) throws InterruptedException {
		server.zhekou = zhekou;
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		waitFor(() -> pay.findViewById(XmwR.id.pay_view2).getVisibility() == View.VISIBLE);
		return pay;
	}

	private static XmwPayAdaper grid(PayActivity pay) {
		return (XmwPayAdaper) ((GridView) pay.findViewById(XmwR.id.xmwgridview)).getAdapter();
	}

	/**
	 * Joins the method names, putting a star after each checked one. With only the second method
	 * checked, the result is 微信 支付宝* 银联 熊猫币.
	 */
	private static String methods(PayActivity pay) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid(pay).getCount(); i++) {
			XmwPayAdaper.paytype item = (XmwPayAdaper.paytype) grid(pay).getItem(i);
			names.append(item.name).append(item.ischecked ? "* " : " ");
		}
		return names.toString().trim();
	}

	/**
	 * Taps a cell view built by the adapter, not one laid out in the grid.
	 */
	private static void choose(PayActivity pay, int position) {
		tap(grid(pay).getView(position, null, null));
	}

	private static TextView view(PayActivity pay, int id) {
		return (TextView) pay.findViewById(id);
	}

	/**
	 * Sends the back key, then taps pay_view2 only for the side effects of tap. The clock moves
	 * two seconds and the main looper is drained, so whatever the key handling posted has run.
	 */
	private static void back(PayActivity pay) {
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(pay.findViewById(XmwR.id.pay_view2));
	}

	/** Opens the pay screen with no discount, chooses a method and taps pay. */
	private PayActivity payWith(int position) throws InterruptedException {
		PayActivity pay = open(1, null);
		choose(pay, position);
		tap(pay.findViewById(XmwR.id.xmw_paygo));
		return pay;
	}

	/**
	 * Expects exactly one callback with the given code and message, plus the matching toast.
	 */
	private void payWith(int position, String callback, String toast) throws InterruptedException {
		payWith(position);
		waitFor(() -> callbacks.size() == 1);
		assertEquals(callback, callbacks.get(0));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discountShowsRedPriceOverStruckFullPriceAndAllMethods() throws Exception {
		PayActivity pay = open(0.8, null);
		TextView price = view(pay, XmwR.id.payorderinfomsg);
		// An amount of 6 times a discount of 0.8 gives 4.80, shown with two decimals in red. The
		// struck-out full price keeps the raw amount, 6.
		assertEquals("￥4.80", price.getText().toString());
		assertEquals(pay.getResources().getColor(XmwR.color.con_red), price.getCurrentTextColor());
		TextView full = view(pay, XmwR.id.tv_sale_price);
		assertEquals("￥6", full.getText().toString());
		assertEquals(View.VISIBLE, full.getVisibility());
		assertTrue((full.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("微信 支付宝* 银联 熊猫币", methods(pay));
		// The order of 6 costs 60 coins, against the player's balance of 500.
		assertEquals("60枚", text(pay, XmwR.id.req_coin1));
		assertEquals("500枚", text(pay, XmwR.id.payorder_leftcoin));
	}

	@Test
	public void noDiscountShowsFullPriceAndCoinsCanBeDenied() throws Exception {
		PayActivity pay = open(1, null);
		assertEquals("￥6.00", text(pay, XmwR.id.payorderinfomsg));
		assertEquals(View.GONE, view(pay, XmwR.id.tv_sale_price).getVisibility());
		assertEquals("微信 支付宝* 银联 熊猫币", methods(pay));
		// Either the ispandapay extra or deny_xmbpay set to 1 drops the coin method from the last
		// position.
		assertEquals("微信 支付宝* 银联", methods(open(1, new Intent().putExtra("ispandapay", true))));
		XmwConfigData.getInstance().deny_xmbpay = "1";
		assertEquals("微信 支付宝* 银联", methods(open(1, null)));
	}

	@Test
	public void helpPageShowsServiceQqWhoseTapStartsQqChat() throws Exception {
		PayActivity pay = open(1, null);
		tap(pay.findViewById(XmwR.id.payhelpabout));
		assertEquals(View.VISIBLE, pay.findViewById(XmwR.id.xmwhelp_view).getVisibility());
		assertEquals("客服QQ:800012345", text(pay, XmwR.id.xmw_helptencentnum));
		tap(pay.findViewById(XmwR.id.xmw_helptencentnum));
		// The chat link embeds server.payqq, which SdkTestBase sets to the same number shown on
		// the help page.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", shadowOf(pay).getNextStartedActivity().getDataString());
		back(pay);
		assertEquals(View.GONE, pay.findViewById(XmwR.id.xmwhelp_view).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(XmwR.id.pay_view2).getVisibility());
	}

	@Test
	public void choosingAMethodChecksItAloneAndShowsItsPrice() throws Exception {
		PayActivity pay = open(0.8, null);
		TextView price = view(pay, XmwR.id.payorderinfomsg);
		choose(pay, 3);
		assertEquals("微信 支付宝 银联 熊猫币*", methods(pay));
		// The discount does not apply to coins, so the full 6 shows in black. Going back to
		// position 0 brings back 4.80 in red.
		assertEquals("￥6", price.getText().toString());
		assertEquals(pay.getResources().getColor(XmwR.color.con_textblack), price.getCurrentTextColor());
		choose(pay, 0);
		assertEquals("微信* 支付宝 银联 熊猫币", methods(pay));
		assertEquals("￥4.80", price.getText().toString());
		assertEquals(pay.getResources().getColor(XmwR.color.con_red), price.getCurrentTextColor());
	}

	@Test
	public void alipayUnpaidFailsAndPaidSucceeds() throws Exception {
		// With PayTask unpaid, the result is code 99. After setPaid(true), the same method gives
		// code 0.
		payWith(1, "99 支付失败", "支付失败");
		callbacks.clear();
		PayTask.setPaid(true);
		payWith(1, "0 支付成功", "支付成功");
	}

	@Test
	public void refusedOrderShowsServerError() throws Exception {
		PayActivity pay = open(1, null);
		// With no accounts on the server the order request is refused. The server's message
		// reaches a toast, and no callback is made.
		server.accounts.clear();
		tap(pay.findViewById(XmwR.id.xmw_paygo));
		waitFor(() -> "支付异常！222签名错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(callbacks.isEmpty());
	}

	@Test
	public void ipaynowWechatCancelledIsUnpaid() throws Exception {
		payWith(0, "1 未支付", "取消支付");
	}

	@Test
	public void h5WechatNeedsWechatAppAndReportsPluginResult() throws Exception {
		// isOld switches position 0 to a path that first checks that the wallet app is installed,
		// then hands off to PayPlugin for a result.
		XmwConfigData.getInstance().isOld = true;
		payWith(0, "1 未支付", "未安装微信，请先安装微信客户端");

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing the package the check looks for lets the flow go on to start PayPlugin.
		shadowOf(game.getPackageManager()).installPackage(wechat);
		for (boolean paid : new boolean[] { false, true }) {
			callbacks.clear();
			PayPlugin.setPaid(paid);
			final PayActivity pay = payWith(0);
			waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
			IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
			PayPlugin plugin = Robolectric.buildActivity(PayPlugin.class, started.intent).setup().get();
			// Feeds the plugin's result code and intent back to the pay screen as if the plugin
			// had returned to it.
			shadowOf(pay).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
			assertEquals(paid ? "[0 支付成功]" : "[1 未支付]", callbacks.toString());
			assertEquals(paid ? "支付成功" : "未支付", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void unionPayPluginBroadcastEndsPayment() throws Exception {
		for (boolean paid : new boolean[] { false, true }) {
			callbacks.clear();
			PayecoPluginLoadingActivity.setPaid(paid);
			final PayActivity pay = payWith(2);
			waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
			// Setting up the plugin activity is enough to end the payment. The callback then
			// arrives later, hence the wait.
			Robolectric.buildActivity(PayecoPluginLoadingActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
			waitFor(() -> callbacks.size() == 1);
			assertEquals(paid ? "0 支付成功" : "99 支付失败", callbacks.get(0));
			assertEquals(paid ? "支付成功！" : "支付失败！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void coinMethodWithoutPayPasswordOpensSettings() throws Exception {
		// With no pay password set, choosing coins starts the settings screen with type 1 instead
		// of paying.
		XmwTimeData.getInstance().has_set_pay_password = "0";
		PayActivity pay = payWith(3);
		Intent settings = shadowOf(pay).getNextStartedActivity();
		assertEquals("设置 1", settings.getStringExtra("title") + " " + settings.getStringExtra("type"));
	}

	private PayActivity coinPage() throws InterruptedException {
		PayActivity pay = payWith(3);
		assertEquals(View.VISIBLE, pay.findViewById(XmwR.id.pandapay_view).getVisibility());
		return pay;
	}

	private Dialog passwordDialog(PayActivity pay, String password) {
		tap(pay.findViewById(XmwR.id.xmw_panda_paygo));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(XmwR.id.editHide)).setText(password);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tap(dialog.findViewById(XmwR.id.xmw_panda_sure));
		return dialog;
	}

	@Test
	public void coinPaymentWithRightPasswordTakesCoins() throws Exception {
		PayActivity pay = coinPage();
		assertEquals(View.GONE, pay.findViewById(XmwR.id.xmw_panda_other).getVisibility());
		Dialog dialog = passwordDialog(pay, "12345");
		// Five digits fill the cells up to tv_5 and leave tv_6 empty. Sure then refuses anything
		// shorter than six digits.
		assertEquals("●", ((TextView) dialog.findViewById(XmwR.id.tv_5)).getText().toString());
		assertEquals("", ((TextView) dialog.findViewById(XmwR.id.tv_6)).getText().toString());
		assertEquals("请输入6位的支付密码", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(XmwR.id.editHide)).setText("123456");
		tap(dialog.findViewById(XmwR.id.xmw_panda_sure));
		waitFor(() -> callbacks.size() == 1);
		assertEquals("[0 支付成功]", callbacks.toString());
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		// The password matches player1's 123456. The balance of 500 minus 60 leaves 440, and the
		// screen closes.
		assertEquals(440, server.accounts.get("player1").coin);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void coinPaymentWithWrongPasswordFailsAndSmallAmountNeedsNone() throws Exception {
		passwordDialog(coinPage(), "654321");
		waitFor(() -> callbacks.size() == 1);
		assertEquals("99 支付失败", callbacks.get(0));
		assertEquals("支付失败,支付密码错误！", ShadowToast.getTextOfLatestToast());
		// With the wrong password, the result is code 99 and the balance stays at 500.
		assertEquals(500, server.accounts.get("player1").coin);

		callbacks.clear();
		// Setting the small-amount limit to the order amount, 6, on both the client and the server
		// lets the coin payment go through straight from paygo with no dialog. It still costs 60
		// coins.
		XmwTimeData.getInstance().small_amount = "6";
		server.smallAmount = 6;
		tap(coinPage().findViewById(XmwR.id.xmw_panda_paygo));
		waitFor(() -> callbacks.size() == 1);
		assertEquals("0 支付成功", callbacks.get(0));
		assertEquals(440, server.accounts.get("player1").coin);
	}

	@Test
	public void tooFewCoinsOfferOtherMethodsAndBackLeavesPages() throws Exception {
		// 59 is one short of the 60 coins the order costs, so the coin pay button is hidden and
		// only the other-methods button remains.
		server.accounts.get("player1").coin = 59;
		PayActivity pay = coinPage();
		assertEquals(View.GONE, pay.findViewById(XmwR.id.xmw_panda_paygo).getVisibility());
		tap(pay.findViewById(XmwR.id.xmw_panda_other));
		assertEquals("熊猫币不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, pay.findViewById(XmwR.id.pay_view2).getVisibility());

		choose(pay, 3);
		tap(pay.findViewById(XmwR.id.xmw_paygo));
		// The first back closes the coin page and returns to the method list. The second back
		// leaves the screen and reports one 99 failure.
		back(pay);
		assertEquals(View.GONE, pay.findViewById(XmwR.id.pandapay_view).getVisibility());
		back(pay);
		assertTrue(pay.isFinishing());
		assertEquals("[99 支付失败]", callbacks.toString());

		PayActivity other = open(1, null);
		// pay_back also leaves with a failure callback. callbacks is not cleared in between, so
		// the list now holds both failures.
		tap(other.findViewById(XmwR.id.pay_back));
		assertTrue(other.isFinishing());
		assertEquals("[99 支付失败, 99 支付失败]", callbacks.toString());
	}

}
