/*
 * Drives FreeFormActivity under Robolectric and checks what it draws, which toasts and dialogs it
 * shows, and which files it writes. Each test writes a two-colour PNG with Tests.picture and
 * passes its path as the "url" extra, with "iscut" set to true. The sticker view is then drawn
 * into an off-screen bitmap so that single pixels can be read. The touch and stroke helpers hand
 * MotionEvents straight to the view's dispatchTouchEvent, which runs the view's own touch handling
 * without a window.
 */
package com.km.copypasteshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.copypasteshape.bean.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FreeFormActivityTest {

	/**
	 * Builds a one-pointer event whose down time and event time are both "now", then dispatches
	 * it.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// MotionEvent.obtain takes events from a shared pool, so recycle hands this one back once
		// dispatch has returned.
		event.recycle();
	}

	/** Draws a closed square stroke around (cx, cy) with the finger. */
	private static void stroke(View view, float cx, float cy, float r) {
		// The stroke starts at the top-left corner and runs clockwise through the four corners,
		// with each edge split into 10 equal moves. For cx=80, cy=235, r=40 it starts at (40, 195)
		// and passes (120, 195), (120, 275), (40, 275) and back to (40, 195), which is 40 moves in
		// all.
		touch(view, MotionEvent.ACTION_DOWN, cx - r, cy - r);
		float[][] corners = { { cx + r, cy - r }, { cx + r, cy + r }, { cx - r, cy + r }, { cx - r, cy - r } };
		float x = cx - r, y = cy - r;
		for (float[] c : corners) {
			for (int i = 1; i <= 10; i++) {
				touch(view, MotionEvent.ACTION_MOVE, x + (c[0] - x) * i / 10, y + (c[1] - y) * i / 10);
			}
			x = c[0];
			y = c[1];
		}
		// The UP lands one pixel past the final corner, (41, 196) in the example, so the path
		// closes almost exactly where it began.
		touch(view, MotionEvent.ACTION_UP, x + 1, y + 1);
	}

	@Test
	public void aResizedViewFitsThePhotoAgain() throws Exception {
		String photo = Tests.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tall.png"),
				100, 400, Color.RED, Color.BLUE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeFormActivity.class)
				.putExtra("url", photo).putExtra("iscut", true);
		View view = Robolectric.buildActivity(FreeFormActivity.class, intent).setup().get().findViewById(R.id.sticker);
		// fitted to the height first, with gaps at the sides
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// taller than the photo at full width: fitted to the width, edge to edge
		view.layout(0, 0, view.getWidth(), view.getWidth() * 4 + 100);
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// This second draw must fit the photo again to the new size. The photo is 100 x 400 and
		// the view is now over four times as tall as it is wide, so the width decides the fit.
		view.draw(new Canvas(screen));
		// Column 2 lies in the photo's red left half and column width-3 in its blue right half, so
		// both checks hold only if the photo spans the full width.
		assertEquals(Color.RED, screen.getPixel(2, screen.getHeight() / 2));
		assertEquals(Color.BLUE, screen.getPixel(screen.getWidth() - 3, screen.getHeight() / 2));
	}

	@Test
	public void aDrawnStrokeIsPreviewedAndDoneWritesTheCut() throws Exception {
		// The cut folder outlives a single test, so it is emptied first; the later file counts
		// then see only what this test wrote.
		File cut = Tests.clean(AppConstant.CUT);
		String photo = Tests.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"),
				320, 470, Color.RED, Color.BLUE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeFormActivity.class)
				.putExtra("url", photo).putExtra("iscut", true);
		FreeFormActivity activity = Robolectric.buildActivity(FreeFormActivity.class, intent).setup().get();
		View view = activity.findViewById(R.id.sticker);
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));

		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		view.draw(new Canvas(screen));
		// A press alone is enough to make the view draw its magnifier, whose frame is checked at
		// (220, 23).
		assertEquals("the magnifier's frame, top right", 0xff424242, screen.getPixel(220, 23));
		// A DOWN and UP at the same point enclose no area, so the cut is refused with a toast and
		// no preview dialog opens.
		touch(view, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(activity.getString(R.string.toast_msg_too_small_area_cut), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// An 80 px square stroke opens the preview. Closing the preview must dismiss it without
		// writing anything into the cut folder.
		stroke(view, 80, 235, 40);
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		preview.findViewById(R.id.button_close).performClick();
		assertFalse(preview.isShowing());
		assertEquals(0, cut.list().length);

		// The second stroke is confirmed with done. That writes exactly one file and starts
		// TabActivity with the file's path under "editimagepath".
		stroke(view, 80, 235, 40);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
		Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("editimagepath"));
		assertEquals(1, cut.list().length);
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		// The saved cut has photo colour in its middle and a transparent bottom-left corner.
		assertEquals(Color.TRANSPARENT, saved.getPixel(0, saved.getHeight() - 1));
	}
}
