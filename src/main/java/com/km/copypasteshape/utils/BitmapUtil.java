package com.km.copypasteshape.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes a picture file whole; null when it can't be read.
	 */
	public static Bitmap getImageFromSDCard(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes a picture file downsampled by a power of two, as long as both sides stay at least the
	 * display's size. Null when it can't be read.
	 */
	public static Bitmap getBitmap(Context context, String path, int displayWidth, int displayHeight) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= displayWidth && bounds.outHeight / (scale * 2) >= displayHeight) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
