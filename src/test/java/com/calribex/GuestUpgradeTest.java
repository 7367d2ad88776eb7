/*
 * Tests the screen that upgrades a guest to a full account, against the server. A guest session
 * guest42 is set up in the session singleton, on the server and in the stored preferences. Each
 * test submits the three fields and then checks all three places. A success must update all of
 * them together and finish with code 99. A refused or invalid submit must leave every one of them
 * as it was.
 */
package com.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.calribex.app.lib.XmwR;
import com.calribex.calribex.UpdataUserActivity;
import com.calribex.calribex.XmwLoginActivity;
import com.calribex.data.XmwTimeData;
import com.calribex.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GuestUpgradeTest extends SdkTestBase {

	/**
	 * The prefs file named xmw that holds the remembered login. The tests read it back to see what
	 * the screen wrote.
	 */
	private SharedPreferences stored;

	@Before
	public void guestSession() {
		PlatformServer.Account guest = new PlatformServer.Account();
		guest.guest = true;
		server.accounts.put("guest42", guest);
		XmwTimeData.getInstance().account = "guest42";
		XmwTimeData.getInstance().IS_GUEST = true;
		// The login activity is built only to get a Context for the same prefs file the screens
		// use.
		XmwLoginActivity login = Robolectric.buildActivity(XmwLoginActivity.class).setup().get();
		stored = login.getSharedPreferences("xmw", Context.MODE_PRIVATE);
		stored.edit().putString("account", "guest42").putString("password", "").commit();
	}

	private UpdataUserActivity submit(String user, String psw, String again) {
		UpdataUserActivity page = Robolectric.buildActivity(UpdataUserActivity.class).setup().get();
		((EditText) page.findViewById(XmwR.id.xmw_new_user)).setText(user);
		((EditText) page.findViewById(XmwR.id.xmw_new_psw)).setText(psw);
		((EditText) page.findViewById(XmwR.id.xmw_new_psw_again)).setText(again);
		tap(page.findViewById(XmwR.id.update_user_btn));
		return page;
	}

	/**
	 * Checks the server flag, the session and the stored account in turn, so a partial write to
	 * any one of them fails the test.
	 */
	private void assertNothingChanged() {
		assertTrue(server.accounts.get("guest42").guest);
		assertTrue(XmwTimeData.getInstance().IS_GUEST);
		assertEquals("guest42", XmwTimeData.getInstance().account);
		assertEquals("guest42", stored.getString("account", ""));
	}

	@Test
	public void upgradeReplacesStoredLoginAndReturns99() throws Exception {
		final UpdataUserActivity page = submit("hero", "pass88", "pass88");
		waitFor(() -> page.isFinishing());
		assertEquals(99, shadowOf(page).getResultCode());
		assertEquals("升级正式账号成功", ShadowToast.getTextOfLatestToast());
		assertFalse(XmwTimeData.getInstance().IS_GUEST);
		assertEquals("hero", XmwTimeData.getInstance().account);
		assertEquals("hero", stored.getString("account", ""));
		assertEquals("pass88", stored.getString("password", ""));
		assertFalse(server.accounts.get("hero").guest);
	}

	@Test
	public void inputChecksRunInOrderAndSendNothing() throws Exception {
		// Order matters. A name of only spaces counts as empty and is reported first, even though
		// the password is empty too. A blank confirmation counts as empty as well, and a mismatch
		// is reported only when all three are filled.
		String[][] cases = { { "  ", "", "x" }, { "hero", "pass88", " " }, { "hero", "", "pass88" }, { "hero", "pass88", "pass89" } };
		String[] toasts = { "新用户名不能为空", "新用密码或确认密码不能为空", "新用密码或确认密码不能为空", "新用密码和确认密码不相同" };
		for (int i = 0; i < cases.length; i++) {
			UpdataUserActivity page = submit(cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// Gives a request, had one been sent, time to finish and close the page before the
			// check that it is still open.
			Thread.sleep(100);
			assertFalse(page.isFinishing());
		}
		assertNothingChanged();
	}

	@Test
	public void refusalShowsServerErrorAndChangesNothing() throws Exception {
		// player1 already exists on the server from SdkTestBase, so this name is refused.
		submit("player1", "pass88", "pass88");
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNothingChanged();

		// The server now treats guest42 as a full account and refuses the upgrade, and no hero
		// account may appear.
		server.accounts.get("guest42").guest = false;
		submit("hero", "pass88", "pass88");
		waitFor(() -> "该账号不是游客账号".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.accounts.containsKey("hero"));
		assertEquals("guest42", XmwTimeData.getInstance().account);
		assertEquals("guest42", stored.getString("account", ""));
	}

	@Test
	public void closeReturns100AndBackReturnsNothing() {
		UpdataUserActivity page = Robolectric.buildActivity(UpdataUserActivity.class).setup().get();
		tap(page.findViewById(XmwR.id.tv_close));
		assertEquals(100, shadowOf(page).getResultCode());
		UpdataUserActivity back = Robolectric.buildActivity(UpdataUserActivity.class).setup().get();
		tap(back.findViewById(XmwR.id.tv_back));
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

}
