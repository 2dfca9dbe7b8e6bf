package com.evsalin.sdk.lib.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class BannerAdTest extends AdTestBase {

	@Test
	public void textAdShowsItsTextAndTheViewBecomesVisible() throws Exception {
		final EvsalinView view = fetch(0, null);
		waitToHear("ready");
		assertEquals("[loaded:true, ready]", heard.toString());
		assertTrue(view.getChildAt(0) instanceof TextAdView);
		assertTrue(((TextView) view.getChildAt(0)).getText().toString().startsWith("Evsalin text ad"));
		assertEquals(View.VISIBLE, view.getVisibility());
	}
}
