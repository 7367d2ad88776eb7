/*
 * Drives the gift list, the gift detail screen and the page that shows a claimed code, all against
 * the test server, whose cards are refilled before every test. Each test opens the list through
 * CommentActivity and waits for the three server cards to load. It then clicks a row and builds
 * GiftDetailActivity from the intent the list started for a result, because Robolectric does not
 * launch that activity on its own. A claim goes from the detail screen to the server, and the
 * answer updates both the detail button and the list row. A successful claim also starts
 * XmwWebActivity with the code.
 */
package com.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.calribex.CommentActivity;
import com.calribex.calribex.GiftDetailActivity;
import com.calribex.calribex.XmwWebActivity;
import com.calribex.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class GiftsTest extends SdkTestBase {

	/**
	 * Three cards are set up. Card 1 has 37 of 120 codes left and is unclaimed. Card 2 has one
	 * code and was already drawn by token1, the session token SdkTestBase sets, so it shows as
	 * claimed. Card 3 has no codes, so claiming it fails.
	 */
	@Before
	public void fillGifts() {
		PlatformServer.Card starter = card("1", "新手礼包", 120);
		for (int i = 1; i <= 37; i++) {
			starter.codes.add("NEW-" + i);
		}
		PlatformServer.Card vip = card("2", "至尊礼包", 10);
		vip.codes.add("VIP-1");
		vip.drawnBy.add("token1");
		card("3", "限量礼包", 5);
	}

	/**
	 * Registers the card with the server under its id as a side effect. The content is always the
	 * title plus a fixed suffix, which the detail test reads back.
	 */
	private static PlatformServer.Card card(String id, String title, int all) {
		PlatformServer.Card card = new PlatformServer.Card();
		card.id = id;
		card.title = title;
		card.all = all;
		card.content = title + "内容";
		card.howuse = "进入游戏兑换";
		card.time = "2027-01-31";
		server.cards.put(id, card);
		return card;
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a laid-out child, so it works
	 * without layout. In the tests, text2 holds the claim label.
	 */
	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The one-element array hands the activity back as a second result next to the list. A count
	 * of 3 means the server's answer has reached the adapter.
	 */
	private ListView openList(CommentActivity[] comment) throws InterruptedException {
		Intent intent = new Intent().putExtra("title", "礼包").putExtra("type", "0");
		comment[0] = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		final ListView list = (ListView) comment[0].findViewById(XmwR.id.lv_gift);
		waitFor(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	/**
	 * The click is made with a null view, and the position doubles as the row id. The detail
	 * activity is built from the very intent the list sent, extras included.
	 */
	private GiftDetailActivity openDetail(CommentActivity comment, ListView list, int position) {
		list.performItemClick(null, position, position);
		IntentForResult started = shadowOf(comment).getNextStartedActivityForResult();
		return Robolectric.buildActivity(GiftDetailActivity.class, started.intent).setup().get();
	}

	@Test
	public void giftListShowsServerGiftsAndOpensDetailWithItsExtras() throws Exception {
		CommentActivity[] comment = new CommentActivity[1];
		ListView list = openList(comment);
		assertEquals("新手礼包", row(list, 0, android.R.id.text1));
		assertEquals("领号", row(list, 0, android.R.id.text2));
		assertEquals("已领", row(list, 1, android.R.id.text2));

		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(comment[0]).getNextStartedActivityForResult().intent;
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		// All these extras are strings. resum is the number of codes left (1), and is_draw is 1
		// because token1 is in drawnBy.
		assertEquals("至尊礼包 2 10 1 1", detail.getStringExtra("title") + " " + detail.getStringExtra("id") + " " + detail.getStringExtra("all") + " "
				+ detail.getStringExtra("resum") + " " + detail.getStringExtra("is_draw"));
		assertEquals(1, detail.getIntExtra("position", -1));
	}

	@Test
	public void detailShowsGiftRoundedShareAndClaimState() throws Exception {
		CommentActivity[] comment = new CommentActivity[1];
		ListView list = openList(comment);
		GiftDetailActivity detail = openDetail(comment[0], list, 0);
		assertEquals("新手礼包", text(detail, XmwR.id.tv_gift_title));
		assertEquals("新手礼包内容", text(detail, XmwR.id.tv_gift_content));
		assertEquals("新手礼包内容", text(detail, XmwR.id.tv_g_content));
		assertEquals("进入游戏兑换", text(detail, XmwR.id.tv_gift_use));
		assertEquals("截止日期：2027-01-31", text(detail, XmwR.id.tv_gift_time));
		// 37 of 120 left is 30.8%, shown rounded to 31%. The bar uses the raw counts, max 120 and
		// progress 37.
		assertEquals("剩余31%", text(detail, XmwR.id.tv_resume));
		ProgressBar bar = (ProgressBar) detail.findViewById(XmwR.id.pb);
		assertEquals(120, bar.getMax());
		assertEquals(37, bar.getProgress());
		assertEquals("领号", text(detail, XmwR.id.tv_get_code));
		assertEquals(XmwR.drawable.slt_btn_yellow_gray, shadowOf(detail.findViewById(XmwR.id.tv_get_code).getBackground()).getCreatedFromResId());
		tap(detail.findViewById(XmwR.id.tv_back));
		assertTrue(detail.isFinishing());
		// Back leaves no result, while close on the claimed card below sets code 100.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());

		GiftDetailActivity claimed = openDetail(comment[0], list, 1);
		assertEquals("已领", text(claimed, XmwR.id.tv_get_code));
		assertEquals(XmwR.drawable.xmw_corner_gray, shadowOf(claimed.findViewById(XmwR.id.tv_get_code).getBackground()).getCreatedFromResId());
		tap(claimed.findViewById(XmwR.id.tv_close));
		assertEquals(100, shadowOf(claimed).getResultCode());
	}

	@Test
	public void claimingShowsCodeMarksListRowAndCopiesCode() throws Exception {
		CommentActivity[] comment = new CommentActivity[1];
		final ListView list = openList(comment);
		final GiftDetailActivity detail = openDetail(comment[0], list, 0);
		tap(detail.findViewById(XmwR.id.tv_get_code));
		// Both the detail button and the list row behind it must flip, so the claim reaches the
		// list without the list being reopened.
		waitFor(() -> text(detail, XmwR.id.tv_get_code).equals("已领") && row(list, 0, android.R.id.text2).equals("已领"));
		// One code was taken, so 37 becomes 36, and the first code added, NEW-1, is the one shown
		// on the page.
		assertEquals(36, server.cards.get("1").codes.size());

		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals("gift1", web.getStringExtra("type"));
		XmwWebActivity page = Robolectric.buildActivity(XmwWebActivity.class, web).setup().get();
		assertEquals("礼包", text(page, XmwR.id.tv_title));
		assertEquals("领取成功", text(page, XmwR.id.tv_name));
		assertEquals("NEW-1", text(page, XmwR.id.tv_code));
		tap(page.findViewById(XmwR.id.btn_copy));
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("NEW-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void claimFailsWhenNoCodeIsLeftAndClosesOnServerError() throws Exception {
		CommentActivity[] comment = new CommentActivity[1];
		ListView list = openList(comment);
		GiftDetailActivity empty = openDetail(comment[0], list, 2);
		tap(empty.findViewById(XmwR.id.tv_get_code));
		// Card 3 exists but has no codes. The failure keeps the screen open and leaves the button
		// showing the unclaimed label.
		waitFor(() -> "领取礼包失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("领号", text(empty, XmwR.id.tv_get_code));
		assertFalse(empty.isFinishing());

		// The list still shows card 3 from its earlier load, so row 2 opens a card the server no
		// longer has. This error closes the screen.
		server.cards.remove("3");
		final GiftDetailActivity gone = openDetail(comment[0], list, 2);
		tap(gone.findViewById(XmwR.id.tv_get_code));
		waitFor(() -> gone.isFinishing());
		assertEquals("获取数据有误，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageLoadsUrlBackWalksHistoryAndCloseReturns100() {
		// Type web selects plain page mode, unlike gift1 after a claim, so the gift block is
		// hidden and the title differs.
		Intent intent = new Intent().putExtra("type", "web").putExtra("url", server.url() + "/contacts");
		XmwWebActivity page = Robolectric.buildActivity(XmwWebActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(XmwR.id.wb_content);
		assertEquals(server.url() + "/contacts", shadowOf(web).getLastLoadedUrl());
		assertEquals("详情", text(page, XmwR.id.tv_title));
		assertEquals(View.GONE, page.findViewById(XmwR.id.ll_gift).getVisibility());

		// Back walks the WebView history while it can go back, and finishes the page only once it
		// cannot.
		shadowOf(web).setCanGoBack(true);
		tap(page.findViewById(XmwR.id.tv_back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		tap(page.findViewById(XmwR.id.tv_back));
		assertTrue(page.isFinishing());

		XmwWebActivity closed = Robolectric.buildActivity(XmwWebActivity.class, intent).setup().get();
		tap(closed.findViewById(XmwR.id.tv_close));
		assertEquals(100, shadowOf(closed).getResultCode());
	}

}
