/*
 * Home screen flow. Cut opens the system picker for a gallery image, turns the picked content URI
 * into a file path through the media store's DATA column, and opens CropImage on that path with
 * square cropping asked for. Paste opens TabActivity. Your Creations lists the output folder's
 * files, sorts them newest first and shows the first one in ImageDisplayScreen, or shows a toast
 * when the folder has no files.
 */
package com.km.copypasteshape;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.km.copypasteshape.bean.AppConstant;
import com.km.copypasteshape.bean.Paste;
import com.km.copypasteshape.crop.CropImage;
import com.km.copypasteshape.utils.SortComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Home screen: Cut picks a photo and opens the crop screen on it, Paste opens the backgrounds and
 * Your Creations shows the newest saved picture.
 */
public class MainActivity extends Activity {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	public void onClickCut(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a finished pick with a URI goes on; a cancelled picker gives no data.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// An empty cursor means the URI had no row, so nothing opens; the cursor is closed
			// either way.
			if (cursor.moveToFirst()) {
				Intent intent = new Intent(this, CropImage.class);
				intent.putExtra("image-path", cursor.getString(0));
				intent.putExtra("squareCrop", "squareCrop");
				startActivity(intent);
			}
			cursor.close();
		}
	}

	public void onClickPaste(View v) {
		startActivity(new Intent(this, TabActivity.class));
	}

	public void onClickCreations(View v) {
		ArrayList<Paste> list = new ArrayList<Paste>();
		// listFiles gives null when the folder is missing or unreadable, which is handled like an
		// empty folder.
		File[] files = new File(AppConstant.OUTPUT).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					Paste p = new Paste();
					p.setModifiedDate(file.lastModified());
					p.setUrl(file.getAbsolutePath());
					list.add(p);
				}
			}
		}
		if (list.isEmpty()) {
			Toast.makeText(this, getString(R.string.no_creations), Toast.LENGTH_SHORT).show();
			return;
		}
		// SortComparator puts the latest modified date first, so index 0 is the newest file.
		Collections.sort(list, new SortComparator());
		Intent intent = new Intent(this, ImageDisplayScreen.class);
		intent.putExtra("imgPath", list.get(0).getUrl());
		startActivity(intent);
	}
}
