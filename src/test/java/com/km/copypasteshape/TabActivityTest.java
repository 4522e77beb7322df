/*
 * Tests TabActivity as MainActivity's paste button opens it. The local tab lists the albums in the
 * pictures folder from Start.standIns() and then the photos of one album. The remote tab loads
 * thumbnails from Start.server. Picking a photo in either tab starts SetPhotoActivity with
 * "galleryPath", and with "isGallery" telling a local file from a remote one. Remote work runs off
 * the main thread, so its results are waited for with Tests.until.
 */
package com.km.copypasteshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
	private File pictures;

	@Before
	public void setUp() throws Exception {
		pictures = Start.standIns();
	}

	/** Paste, as the home screen opens it. */
	private TabActivity paste() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_paste).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TabActivity.class, intent).setup().get();
	}

	@Test
	public void localTabListsAlbumsThenAnAlbumsPhotosNewestFirstAndOpensOne() throws Exception {
		TabActivity tab = paste();
		tab.onClickHelp(null);
		assertEquals("tap_activity", shadowOf(tab).getNextStartedActivity().getStringExtra("help_hint"));
		GridView grid = (GridView) tab.findViewById(R.id.gridview_local_photo);
		// The grid first shows two album entries.
		assertEquals(2, grid.getAdapter().getCount());
		View camera = grid.getAdapter().getView(0, null, grid);
		assertEquals("Camera", ((TextView) camera.findViewById(R.id.albumName)).getText().toString());

		// Opening the Camera album swaps the grid to its photos, which are also two entries.
		grid.performItemClick(camera, 0, 0);
		assertEquals(2, grid.getAdapter().getCount());
		// The first back press returns to the album list, where Holidays is at position 1, and
		// leaves the activity running.
		tab.onBackPressed();
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Holidays", ((TextView) grid.getAdapter().getView(1, null, grid)
				.findViewById(R.id.albumName)).getText().toString());
		assertFalse(tab.isFinishing());
		tab.onBackPressed();
		assertTrue(tab.isFinishing());

		tab = paste();
		grid = (GridView) tab.findViewById(R.id.gridview_local_photo);
		// Opens the first album by position alone, without a view.
		grid.performItemClick(null, 0, 0);
		// Clicking toggleButton1 on the first photo chooses it; that photo must be
		// Camera/street.png.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.toggleButton1).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(SetPhotoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(pictures, "Camera/street.png").getAbsolutePath(), intent.getStringExtra("galleryPath"));
		// The default false makes a missing extra fail this check.
		assertTrue(intent.getBooleanExtra("isGallery", false));
		assertTrue(tab.isFinishing());
		assertFalse(Robolectric.buildActivity(SetPhotoActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void remoteTabShowsTheServersThumbnailsAndOpensTheChosenBackground() throws Exception {
		TabActivity tab = paste();
		tab.findViewById(R.id.button_remote_photo).performClick();
		GridView grid = (GridView) tab.findViewById(R.id.gridview_web_images);
		// The adapter stays null until the thumbnail list has been fetched.
		Tests.until(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView thumb = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_web_image);
		// Waits until the thumbnail's decoded 96 px bitmap has been put into the ImageView.
		Tests.until(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 96);
		assertEquals(0xff66bb6a, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5));

		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals("http://apps.example/backgrounds/sky.png", intent.getStringExtra("galleryPath"));
		// The default true makes a missing extra fail, so the remote choice must set "isGallery"
		// to false explicitly.
		assertFalse(intent.getBooleanExtra("isGallery", true));
		SetPhotoActivity set = Robolectric.buildActivity(SetPhotoActivity.class, intent).setup().get();
		View photo = set.findViewById(R.id.photoView);
		Bitmap shown = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		// SetPhotoActivity fetches the chosen background itself, so the view is redrawn on each
		// poll until its right quarter shows the expected colour.
		Tests.until(() -> {
			photo.draw(new Canvas(shown));
			return shown.getPixel(photo.getWidth() * 3 / 4, photo.getHeight() / 2) == 0xff1565c0;
		});
	}

	@Test
	public void remoteTabSaysWhyWhenTheServerOrTheNetworkIsMissing() throws Exception {
		// With the server stopped, the message shows the fetching-image text.
		Start.server.stop();
		TabActivity tab = paste();
		TextView message = (TextView) tab.findViewById(R.id.textview_msg);
		Tests.until(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(tab.getString(R.string.lable_fetching_image), message.getText().toString());

		// With no active network, a freshly opened tab shows the check-internet text instead.
		shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TabActivity offline = paste();
		TextView offlineMessage = (TextView) offline.findViewById(R.id.textview_msg);
		Tests.until(() -> offlineMessage.getVisibility() == View.VISIBLE);
		assertEquals(tab.getString(R.string.lable_check_internet), offlineMessage.getText().toString());
	}
}
