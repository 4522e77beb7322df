/*
 * Exercises MainActivity's cut and creations buttons. Cut goes through the system picker to
 * CropImage. Creations opens the newest picture in AppConstant.OUTPUT in ImageDisplayScreen, where
 * it can be shared or deleted. Started intents are read back, and activity results fed in, through
 * Robolectric shadows instead of real launches. The pictures folder from Start.standIns() is where
 * content id 3 must resolve to Holidays/beach.png.
 */
package com.km.copypasteshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.km.copypasteshape.bean.AppConstant;
import com.km.copypasteshape.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void cutPicksAPhotoAndOpensTheCropScreenOnItsFile() throws Exception {
		File pictures = Start.standIns();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_cut).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		Uri third = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3);
		// receiveResult delivers the result to MainActivity as if the picker had returned the
		// content URI with id 3.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(third));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(new File(pictures, "Holidays/beach.png").getAbsolutePath(), crop.getStringExtra("image-path"));
		// Building CropImage from the forwarded intent without it finishing shows that the
		// resolved file path is usable.
		assertFalse(Robolectric.buildActivity(CropImage.class, crop).setup().get().isFinishing());
	}

	@Test
	public void yourCreationsShowsTheNewestWhichCanBeSharedAndDeleted() throws Exception {
		// The output folder is emptied so that the first click finds no creations and starts
		// nothing.
		File output = Tests.clean(AppConstant.OUTPUT);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_creations).performClick();
		assertEquals(main.getString(R.string.no_creations), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		Tests.picture(new File(output, "1.png"), 40, 40, Color.RED, Color.RED);
		String newest = Tests.picture(new File(output, "2.png"), 40, 40, Color.GREEN, Color.GREEN);
		// Setting 1.png's modification time to 1000 ms past the epoch makes 2.png, written just
		// now, the newer file by time.
		new File(output, "1.png").setLastModified(1000);
		main.findViewById(R.id.button_creations).performClick();
		Intent show = shadowOf(main).getNextStartedActivity();
		assertEquals(newest, show.getStringExtra("imgPath"));

		ImageDisplayScreen screen = Robolectric.buildActivity(ImageDisplayScreen.class, show).setup().get();
		assertNotNull(((ImageView) screen.findViewById(R.id.imageview_showimage)).getDrawable());
		// onShare is called directly with a null view. The started intent carries the ACTION_SEND
		// intent under EXTRA_INTENT, as a chooser intent does.
		screen.onShare(null);
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(new File(newest)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		screen.onDelete(null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The file must still exist while the confirmation dialog waits for an answer.
		assertTrue(new File(newest).exists());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted to the main looper before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(newest).exists());
		assertTrue(screen.isFinishing());
	}
}
