/*
 * Provides shared setup for the SDK screen tests. Before each test it resets the server's
 * accounts, orders and cards. It fills the session and config singletons as a logged-in player1
 * with 500 coins. It also points the SDK at a plain activity with a callback that records each
 * result. Tests then drive the screens with tap, which moves the shadow clock and drains the main
 * looper, and with waitFor, which polls for answers from the server.
 */
package com.calribex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.PayInfo;
import com.calribex.server.PlatformServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Starts the stand-in server once and fills the session as the game and its login would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Kept in a static field so the server starts only once; each test resets the server's data
	 * instead.
	 */
	protected static PlatformServer server;
	/**
	 * Counts the tests so that each one moves the clock further than the one before. The third
	 * test, for example, moves it three hours.
	 */
	private static int testCount;
	private static Path pictures;
	/**
	 * Holds each callback result as "code message", for example "0 支付成功". Each test instance gets
	 * a new list.
	 */
	protected final List<String> callbacks = new ArrayList<String>();
	protected Activity game;

	@Before
	public void fillSession() throws Exception {
		if (server == null) {
			server = PlatformServer.start();
			pictures = Files.createTempDirectory("pictures");
		}
		// One pictures folder for the whole run, as on a device, since the screens keep its path.
		ShadowEnvironment.setExternalStoragePublicDirectory(pictures);
		// Clearing first keeps one test's accounts, orders and claims out of the next test.
		server.accounts.clear();
		server.purchases.clear();
		server.cards.clear();
		server.zhekou = 1;
		server.payqq = "800012345";
		server.smallAmount = 0;
		PlatformServer.Account player = new PlatformServer.Account();
		player.coin = 500;
		player.payPassword = "123456";
		server.accounts.put("player1", player);
		// Matches the payInfo set below: serial G1001 with amount 6.
		server.purchases.put("G1001", 6);

		XmwTimeData data = XmwTimeData.getInstance();
		data.ahost = server.url();
		data.ohost = server.url();
		data.islandscape = false;
		data.account = "player1";
		data.IS_GUEST = false;
		data.nickname = "小明";
		data.mobile = "13812345678";
		data.coin = "500";
		data.avatar = "";
		data.is_valid_mobile = "1";
		data.access_token_new = "token1";
		data.OAppId = "app1";
		data.small_amount = "0";
		data.required_pay_password = "1";
		data.has_set_pay_password = "1";
		XmwConfigData config = XmwConfigData.getInstance();
		config.deny_xmbpay = "0";
		config.isOld = false;
		config.sale = 1;

		game = Robolectric.buildActivity(Activity.class).setup().get();
		XmwMatrix matrix = XmwMatrix.getInstance();
		matrix.mcontext = game;
		// The same recorder serves both pay results and user-change results.
		XmwIDispatcherCallback record = new XmwIDispatcherCallback() {
			@Override
			public void onFinished(int error_code, String msg) {
				callbacks.add(error_code + " " + msg);
			}
		};
		matrix.curcallback = record;
		matrix.changeUserCallback = record;
		matrix.payInfo = new PayInfo();
		matrix.payInfo.setAmount("6");
		matrix.payInfo.setPurchase_serial("G1001");
		// The clock restarts with each test: move it past every earlier click.
		ShadowSystemClock.advanceBy(Duration.ofHours(++testCount));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the worker thread's answers to reach the main thread. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 250 rounds of 20 ms, about five seconds in total. Each round drains the main
		// looper, so results posted from other threads can run. The final assert fails the test if
		// the condition never held.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A tap, a second after the last one, as a player would. */
	protected static void tap(View view) {
		// Moves the shadow clock two seconds before each click, so no two taps share a clock time.
		// It then drains the main looper, so the work the click posted has run by the time the
		// caller checks.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

}
