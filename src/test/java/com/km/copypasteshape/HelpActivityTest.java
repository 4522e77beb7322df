/*
 * Starts HelpActivity once for each "help_hint" value and checks three things: the colour of the
 * background bitmap at (10, 10), that one close area is visible while the other is gone, and that
 * clicking the visible one finishes the activity.
 */
package com.km.copypasteshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void eachHintShowsItsPictureAndItsCloseAreaWhichFinishes() {
		// The four arrays are parallel and indexed by i. The cut and tap hints both use
		// linearLayout_close and hide layout_close; the paste hint does the reverse.
		String[] hints = { "cut_activity", "tap_activity", "paste_activity" };
		int[] colours = { 0xff1a237e, 0xff004d40, 0xff4a148c };
		int[] closes = { R.id.linearLayout_close, R.id.linearLayout_close, R.id.layout_close };
		int[] hidden = { R.id.layout_close, R.id.layout_close, R.id.linearLayout_close };
		for (int i = 0; i < hints.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
					.putExtra("help_hint", hints[i]);
			Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
			BitmapDrawable picture = (BitmapDrawable) help.findViewById(R.id.layouHelpActivity).getBackground();
			assertEquals(colours[i], picture.getBitmap().getPixel(10, 10));
			assertEquals(View.GONE, help.findViewById(hidden[i]).getVisibility());
			View close = help.findViewById(closes[i]);
			assertEquals(View.VISIBLE, close.getVisibility());
			// performClick returns true only when a click listener ran, so this also proves a
			// handler is attached to the close area.
			assertTrue(close.performClick());
			assertTrue(help.isFinishing());
		}
	}
}
