/*
 * Exercises XmwUserCenterActivity and the screens it opens under Robolectric, using text, tap,
 * waitFor and callbacks from SdkTestBase. Each test builds a fresh centre and drives it by tapping
 * views and feeding results back with receiveResult. This checks the request codes 100 and 200 and
 * the result codes 99, 100 and 200 that link the screens. Tests change the shared XmwTimeData
 * singleton before opening the centre, because the centre reads it when created.
 */
package com.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.calribex.CommentActivity;
import com.calribex.calribex.XmwCutPictureActivity;
import com.calribex.calribex.XmwUserCenterActivity;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class AccountCentreTest extends SdkTestBase {

	/**
	 * Builds and fully starts a new centre, so it reads the session as it stands at this moment.
	 */
	private XmwUserCenterActivity open() {
		return Robolectric.buildActivity(XmwUserCenterActivity.class).setup().get();
	}

	@Test
	public void profileShowsNameMaskedPhoneCoinAndDefaultAvatarInPortrait() {
		// Deletes any saved avatar so that the default drawable is expected.
		new File(XmwUserCenterActivity.AVATAR_PATH).delete();
		XmwUserCenterActivity centre = open();
		assertEquals("小明", text(centre, XmwR.id.tv_user_name));
		// The phone shows its first three and last four digits, with the middle four replaced by
		// stars.
		assertEquals("138****5678", text(centre, XmwR.id.tv_phone));
		assertEquals("更换手机号", text(centre, XmwR.id.tv_change_phone));
		assertEquals("500", text(centre, XmwR.id.tv_xmb));
		ImageView avatar = (ImageView) centre.findViewById(XmwR.id.iv_user_icon);
		assertEquals(XmwR.drawable.xmw_ic_tx_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		DisplayMetrics dm = centre.getResources().getDisplayMetrics();
		// The portrait panel is 85% of the screen width; for example, 360 px gives 306.
		assertEquals(dm.widthPixels * 85 / 100, centre.findViewById(XmwR.id.ll_root).getLayoutParams().width);
		LinearLayout content = (LinearLayout) centre.findViewById(XmwR.id.ll_content);
		// In portrait the first content row stacks vertically; the landscape test expects it
		// horizontal.
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) content.getChildAt(0)).getOrientation());
	}

	@Test
	public void profileFallsBackToAccountUnboundPhoneAndAvatarUrlInLandscape() throws Exception {
		// The literal string "null" as nickname makes the centre show the account name instead.
		XmwTimeData.getInstance().nickname = "null";
		// A seven-digit number is shown as unbound, and the action becomes binding a phone.
		XmwTimeData.getInstance().mobile = "1381234";
		XmwTimeData.getInstance().islandscape = true;
		new File(XmwUserCenterActivity.AVATAR_PATH).delete();
		File served = File.createTempFile("avatar", ".png");
		Tools.saveBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), served.getPath());
		// The avatar is loaded from a local file URI, so the download needs no network.
		XmwTimeData.getInstance().avatar = served.toURI().toString();
		final XmwUserCenterActivity centre = open();
		// Waits until the icon holds a bitmap not created from a resource id (-1), meaning the
		// downloaded one rather than the default.
		waitFor(() -> ((ImageView) centre.findViewById(XmwR.id.iv_user_icon)).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) centre.findViewById(XmwR.id.iv_user_icon)).getDrawable()).getCreatedFromResId() == -1);
		assertEquals("player1", text(centre, XmwR.id.tv_user_name));
		assertEquals("未绑定手机号", text(centre, XmwR.id.tv_phone));
		assertEquals("绑定手机号", text(centre, XmwR.id.tv_change_phone));
		DisplayMetrics dm = centre.getResources().getDisplayMetrics();
		// The landscape panel is 80% of the screen width; for example, 640 px gives 512.
		assertEquals(dm.widthPixels * 8 / 10, centre.findViewById(XmwR.id.ll_root).getLayoutParams().width);
		LinearLayout content = (LinearLayout) centre.findViewById(XmwR.id.ll_content);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) content.getChildAt(0)).getOrientation());
	}

	@Test
	public void eachMenuEntryScrollsIntoThePanelAndOpensCommentActivityWithItsTitleAndType() {
		int[] ids = { XmwR.id.tv_gg, XmwR.id.tv_zx, XmwR.id.tv_lb, XmwR.id.tv_zd, XmwR.id.tv_xmw, XmwR.id.tv_kf, XmwR.id.tv_change_phone, XmwR.id.tv_change_psw };
		// Each entry is the expected title and type extras joined by a space. Both phone rows open
		// the same page, with types 1 and 2.
		String[] expected = { "公告 0", "资讯 0", "礼包 0", "账单 0", "设置 0", "客服 0", "验证手机号 1", "验证手机号 2" };
		// Three screen configurations, the smallest being 320 by 470 dp, check the layout on each.
		for (String screen : new String[] { "w640dp-h360dp-land", "w360dp-h640dp-port", "w320dp-h470dp-port" }) {
			RuntimeEnvironment.setQualifiers(screen);
			// Orientation in the session must match the qualifiers, because the centre sizes its
			// panel from islandscape.
			XmwTimeData.getInstance().islandscape = screen.endsWith("land");
			XmwUserCenterActivity centre = open();
			Rect panel = new Rect();
			centre.findViewById(XmwR.id.ll_root).getGlobalVisibleRect(panel);
			for (int i = 0; i < ids.length; i++) {
				View row = centre.findViewById(ids[i]);
				// Passing true for immediate scrolls without animation, so the check that follows
				// sees the final position.
				row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
				Rect shown = new Rect();
				// The row must be visible at its full height and lie wholly inside the panel.
				assertTrue(screen + " " + i, row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight() && panel.contains(shown));
				tap(row);
				IntentForResult started = shadowOf(centre).getNextStartedActivityForResult();
				assertEquals(100, started.requestCode);
				assertEquals(CommentActivity.class.getName(), started.intent.getComponent().getClassName());
				assertEquals(expected[i], started.intent.getStringExtra("title") + " " + started.intent.getStringExtra("type"));
			}
		}
	}

	@Test
	public void commentCloseClosesCentreBackKeepsItAndResult99RefreshesPhone() {
		XmwUserCenterActivity centre = open();
		tap(centre.findViewById(XmwR.id.tv_gg));
		// The same intent is reused below, both to start CommentActivity and to address results
		// back to the centre.
		Intent intent = shadowOf(centre).getNextStartedActivityForResult().intent;

		CommentActivity back = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		assertEquals("公告", text(back, XmwR.id.tv_title));
		tap(back.findViewById(XmwR.id.tv_back));
		assertTrue(back.isFinishing());
		// Back finishes the page without setting a result, so the centre stays open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertFalse(centre.isFinishing());

		XmwTimeData.getInstance().mobile = "13900001111";
		// Result 99 makes the centre reread the phone from the session, masked as before.
		shadowOf(centre).receiveResult(intent, 99, null);
		assertEquals("139****1111", text(centre, XmwR.id.tv_phone));

		CommentActivity close = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		tap(close.findViewById(XmwR.id.tv_close));
		// Close sets result 100, and the centre finishes as well when it receives that result.
		assertEquals(100, shadowOf(close).getResultCode());
		shadowOf(centre).receiveResult(intent, 100, null);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void cameraPictureIsCroppedToSquareAndBecomesTheAvatar() {
		// Reports external storage as mounted for the camera flow below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		XmwUserCenterActivity centre = open();
		tap(centre.findViewById(XmwR.id.iv_user_icon));
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		tap(sheet.findViewById(XmwR.id.tv_camera));
		IntentForResult capture = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(XmwUserCenterActivity.AVATAR_TEMP_PATH, output.getPath());

		// A 300×200 photo is not square, so a square result shows that the crop shaped it.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Tools.saveBitmap(photo, XmwUserCenterActivity.AVATAR_TEMP_PATH);
		// Returning RESULT_OK after the file is written makes the centre request a crop with code
		// 200.
		shadowOf(centre).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(200, crop.requestCode);

		XmwCutPictureActivity cut = Robolectric.buildActivity(XmwCutPictureActivity.class, crop.intent).setup().get();
		tap(cut.findViewById(XmwR.id.btn_clip));
		// btn_clip writes the square to AVATAR_PATH and returns 200, which the centre receives
		// next to reload the icon.
		assertEquals(200, shadowOf(cut).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(XmwUserCenterActivity.AVATAR_PATH);
		assertEquals(saved.getWidth(), saved.getHeight());

		shadowOf(centre).receiveResult(crop.intent, 200, null);
		ImageView avatar = (ImageView) centre.findViewById(XmwR.id.iv_user_icon);
		assertEquals(saved.getWidth(), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void albumPickOpensAlbumAndCropCancelReturnsNoResult() {
		XmwUserCenterActivity centre = open();
		tap(centre.findViewById(XmwR.id.iv_user_icon));
		tap(ShadowDialog.getLatestDialog().findViewById(XmwR.id.tv_local));
		assertEquals(Intent.ACTION_PICK, shadowOf(centre).getNextStartedActivityForResult().intent.getAction());

		// Built without any intent; cancelling through textView1 still finishes with
		// RESULT_CANCELED.
		XmwCutPictureActivity cut = Robolectric.buildActivity(XmwCutPictureActivity.class).setup().get();
		tap(cut.findViewById(XmwR.id.textView1));
		assertTrue(cut.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
	}

	@Test
	public void confirmingSwitchLogsOutAndTellsTheGame() {
		XmwUserCenterActivity centre = open();
		tap(centre.findViewById(XmwR.id.tv_change));
		// Confirming clears the session, finishes the centre and saves "isqiehuan" as "1". The
		// game's callback then receives code 1 with "切换账号".
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("", XmwTimeData.getInstance().account);
		assertTrue(centre.isFinishing());
		assertEquals("1", centre.getSharedPreferences("xmw", Context.MODE_PRIVATE).getString("isqiehuan", ""));
		assertEquals("[1 切换账号]", callbacks.toString());
	}

	@Test
	public void cancellingSwitchOnlyClosesTheDialog() {
		XmwUserCenterActivity centre = open();
		tap(centre.findViewById(XmwR.id.tv_change));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button only dismisses the dialog; the session, the centre and the callbacks
		// are left untouched.
		tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		assertFalse(centre.isFinishing());
		assertEquals("player1", XmwTimeData.getInstance().account);
		assertTrue(callbacks.isEmpty());
	}

}
