/*
 * Tests SetPhotoActivity, which lays cut images as stickers over a background photo on a
 * StickerView; the stickers can be moved, scaled and deleted, and the result saved into
 * AppConstant.OUTPUT. setUp empties the cut and output folders and writes an 800 x 600 red/blue
 * background plus green and yellow 80 x 80 cuts with fixed older and newer times. start opens the
 * activity on those files, and touch feeds multi-pointer events built by CustomTouchTest.event.
 * Results from the app's background threads are waited for with Tests.until.
 */
package com.km.copypasteshape;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.km.copypasteshape.bean.CustomTouchTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.copypasteshape.bean.AppConstant;
import com.km.copypasteshape.bean.ImageObject;
import com.km.copypasteshape.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetPhotoActivityTest {
	private String background, older, newer;
	private SetPhotoActivity activity;
	private StickerView view;
	/**
	 * This is the event clock. touch adds 10 ms before each event, so the events are ordered and
	 * 10 ms apart.
	 */
	private long time;

	@Before
	public void setUp() throws Exception {
		File cut = Tests.clean(AppConstant.CUT);
		Tests.clean(AppConstant.OUTPUT);
		background = Tests.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png"), 800, 600,
				Color.RED, Color.BLUE);
		older = Tests.picture(new File(cut, "a.png"), 80, 80, Color.GREEN, Color.GREEN);
		newer = Tests.picture(new File(cut, "b.png"), 80, 80, Color.YELLOW, Color.YELLOW);
		// Fixed modification times make b.png the newer cut whatever order the files were written
		// in.
		new File(older).setLastModified(1000000000L);
		new File(newer).setLastModified(2000000000L);
	}

	/**
	 * cut is sent as "editimagepath" and may be null, in which case no sticker is placed. fromCut
	 * is sent as "isFromCut".
	 */
	private void start(String cut, boolean fromCut) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class)
				.putExtra("galleryPath", background).putExtra("isGallery", true).putExtra("editimagepath", cut)
				.putExtra("isFromCut", fromCut);
		activity = Robolectric.buildActivity(SetPhotoActivity.class, intent).setup().get();
		view = activity.findViewById(R.id.photoView);
	}

	private void touch(int action, float... xy) {
		view.dispatchTouchEvent(event(time += 10, action, xy));
	}

	/** The saved picture's colour at the view's (x, y). */
	private static int pixel(Bitmap out, View view, float x, float y) {
		// This assumes the saved picture is centred in the view, so half the size difference is
		// taken off each axis. For example, a 320 px wide view and a 300 px wide picture give an
		// offset of 10, so view x 150 becomes picture x 140.
		return out.getPixel((int) x - (view.getWidth() - out.getWidth()) / 2,
				(int) y - (view.getHeight() - out.getHeight()) / 2);
	}

	@Test
	public void pasteMoveDeleteAndSave() throws Exception {
		start(older, false);
		// The same list is checked again after later gestures, so the test relies on it reflecting
		// the view's changes.
		List<ImageObject> images = view.getImages();
		assertEquals(1, images.size());
		ViewGroup tiles = activity.findViewById(R.id.linearLayout_cut_image_container);
		// The strip gets one tile for each file in the cut folder, and the tiles are filled in off
		// the main thread.
		Tests.until(() -> tiles.getChildCount() == 2);
		activity.findViewById(R.id.textView_paste).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_cut_photo).getVisibility());
		// The first tile's tag is the newer cut's path, so the tiles run newest first.
		assertEquals(newer, tiles.getChildAt(0).getTag());
		tiles.getChildAt(0).performClick();
		Tests.until(() -> images.size() == 2);
		ImageObject yellow = images.get(1);
		float x = yellow.getCenterX(), y = yellow.getCenterY();

		// both are 80 px wide; the yellow one, on top, goes 80 px right
		touch(ACTION_DOWN, x + 10, y);
		// The finger moves from x+10 to x+90, so the yellow sticker's centre moves 80 px right.
		touch(ACTION_MOVE, x + 90, y);
		assertEquals(x + 80, yellow.getCenterX(), 0.01);
		touch(ACTION_DOWN, x + 60, y);
		// Putting pointer index 1 into the action's index bits marks the second finger going down.
		touch(ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 60, y, x + 100, y);
		// The fingers go from 40 px apart (x+60 and x+100) to 60 px apart (x+50 and x+110), so the
		// scale becomes 60 / 40 = 1.5.
		touch(ACTION_MOVE, x + 50, y, x + 110, y);
		assertEquals(1.5, yellow.getScaleX(), 0.01);

		// a double tap on the green one offers to delete it
		for (int i = 0; i < 2; i++) {
			// Point x-20 lies on the green sticker (centre x, half-width 40). It is off the yellow
			// one, which now starts at x+20 (centre x+80, half-width 60).
			touch(ACTION_DOWN, x - 20, y);
			touch(ACTION_UP, x - 20, y);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		// Comparing lists shows that only the yellow sticker is left.
		assertEquals(List.of(yellow), images);

		activity.findViewById(R.id.textView_save).performClick();
		Tests.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Photo Saved"));
		File[] saved = new File(AppConstant.OUTPUT).listFiles();
		assertEquals(1, saved.length);
		Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
		// the yellow one now reaches 60 px from its centre; the green one is gone
		assertEquals(Color.YELLOW, pixel(out, view, x + 135, y));
		// The yellow sticker's right edge is at x+80+60 = x+140, so x+135 is inside it. Point x-20
		// now shows the background.
		assertEquals(Color.RED, pixel(out, view, x - 20, y));
	}

	@Test
	public void aFailedSaveSaysSo() throws Exception {
		start(older, false);
		File output = new File(AppConstant.OUTPUT);
		// Deleting the folder and putting a plain file at its path makes the save's write fail.
		output.delete();
		try {
			assertTrue(output.createNewFile()); // a file where the output folder should be
			activity.findViewById(R.id.textView_save).performClick();
			Tests.until(() -> activity.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The plain file is removed so that Tests.clean in the next setUp can create the
			// folder again.
			output.delete();
		}
	}

	@Test
	public void aLargeBackgroundKeepsItsDetail() throws Exception {
		// 2 px stripes on 700 px, over twice the 320 px screen: decoded at half size they stay apart
		Bitmap stripes = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
		stripes.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(stripes);
		Paint black = new Paint();
		// Each 4 px period has 2 black columns and then 2 white ones.
		for (int x = 0; x < 700; x += 4) {
			canvas.drawRect(x, 0, x + 2, 700, black);
		}
		try (FileOutputStream out = new FileOutputStream(background)) {
			stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start(null, false);
		// getSavedBitmap is the rendered result, background included.
		Bitmap shown = view.getSavedBitmap();
		int min = 255, max = 0;
		// 20 columns from the middle are sampled. Stripes blurred to grey would give a narrow red
		// range, while a range above 128 needs both dark and light pixels.
		for (int x = shown.getWidth() / 2; x < shown.getWidth() / 2 + 20; x++) {
			int red = Color.red(shown.getPixel(x, shown.getHeight() / 2));
			min = Math.min(min, red);
			max = Math.max(max, red);
		}
		assertTrue(min + ".." + max, max - min > 128);
	}

	@Test
	public void fromCutShowsTheNewestCut() throws Exception {
		start(older, true);
		// both sit in the middle; the newer cut replaces editimagepath
		Tests.until(() -> pixel(view.getSavedBitmap(), view, view.getWidth() / 2f, view.getHeight() / 2f)
				== Color.YELLOW);
		// Only one sticker is present, so the newest cut took the place of the one passed in
		// rather than being added.
		assertEquals(1, view.getImages().size());
	}

	@Test
	public void saveWithoutStickerAsksForOneAndBackClosesTheStripThenLeaves() {
		start(null, false);
		// With no sticker the save is refused and a toast asks for an image.
		activity.findViewById(R.id.textView_save).performClick();
		assertEquals(activity.getString(R.string.add_images_to_save), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.textView_help).performClick();
		assertEquals("paste_activity", shadowOf(activity).getNextStartedActivity().getStringExtra("help_hint"));

		activity.findViewById(R.id.textView_paste).performClick();
		// The first back press only hides the strip that paste opened; the second one finishes the
		// activity.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_cut_photo).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
