package com.calribex;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.calribex.XmwUserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountCentreTest extends SdkTestBase {

	@Test
	public void profileShowsNameMaskedPhoneAndCoin() {
		XmwUserCenterActivity centre = Robolectric.buildActivity(XmwUserCenterActivity.class).setup().get();
		assertEquals("小明", ((TextView) centre.findViewById(XmwR.id.tv_user_name)).getText().toString());
		assertEquals("138****5678", ((TextView) centre.findViewById(XmwR.id.tv_phone)).getText().toString());
		assertEquals("更换手机号", ((TextView) centre.findViewById(XmwR.id.tv_change_phone)).getText().toString());
		assertEquals("500", ((TextView) centre.findViewById(XmwR.id.tv_xmb)).getText().toString());
	}

}
