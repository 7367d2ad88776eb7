/*
 * Shares state with the SDK only through singletons. The test seeds the platform server, writes
 * the session into XmwTimeData and hooks the game into XmwMatrix before building any activity,
 * because the activities read that state while they are created. The pay screen loads its data
 * over HTTP on the AsyncHttpConnection worker thread, so the test has to wait and also drain the
 * main looper before it reads the grid.
 */
package com.calribex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.calribex.PayActivity;
import com.calribex.calribex.XmwUserCenterActivity;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.PayInfo;
import com.calribex.server.PlatformServer;
import com.calribex.view.XmwPayAdaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game using the SDK under Robolectric: it starts the stand-in platform server, fills the
 * session as its login would, opens the account centre and the pay screen and prints what they
 * show. Run: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		PlatformServer server = PlatformServer.start();
		PlatformServer.Account player = new PlatformServer.Account();
		player.coin = 880;
		// The key must equal data.account below, since the session names this account.
		server.accounts.put("player1", player);
		server.zhekou = 0.9;

		// The game points the SDK at its platform server; its login fills the session.
		XmwTimeData data = XmwTimeData.getInstance();
		// Both hosts point at the same local server, so every request the screens make reaches it.
		data.ahost = server.url();
		data.ohost = server.url();
		data.account = "player1";
		data.nickname = "小明";
		data.mobile = "13812345678";
		data.coin = "880";
		// A plain activity serves as the game; XmwMatrix.progress builds its dialogs on mcontext.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		XmwMatrix matrix = XmwMatrix.getInstance();
		matrix.mcontext = game;
		matrix.curcallback = new XmwIDispatcherCallback() {
			@Override
			public void onFinished(int error_code, String msg) {
				System.out.println("pay result: " + error_code + " " + msg);
			}
		};
		matrix.changeUserCallback = matrix.curcallback;
		// The amount must be a whole-number string, because PayInfo.getxmwAmount parses it with
		// Integer.parseInt.
		matrix.payInfo = new PayInfo();
		matrix.payInfo.setAmount("6");
		matrix.payInfo.setPurchase_serial("G1001");

		XmwUserCenterActivity centre = Robolectric.buildActivity(XmwUserCenterActivity.class).setup().get();
		System.out.println("account centre: name " + text(centre, XmwR.id.tv_user_name) + ", phone " + text(centre, XmwR.id.tv_phone)
				+ ", coin " + text(centre, XmwR.id.tv_xmb));

		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		// Polls at most 250 times with 20 ms sleeps, about 5 s in all. The sleep lets replies
		// arrive on the worker thread, and idle() runs the UI updates they post.
		for (int i = 0; i < 250 && pay.findViewById(XmwR.id.pay_view2).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		StringBuilder methods = new StringBuilder();
		GridView grid = (GridView) pay.findViewById(XmwR.id.xmwgridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			methods.append(' ').append(((XmwPayAdaper.paytype) grid.getAdapter().getItem(i)).name);
		}
		System.out.println("pay screen: price " + text(pay, XmwR.id.payorderinfomsg) + " (was " + text(pay, XmwR.id.tv_sale_price)
				+ "), methods:" + methods);
		server.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
