package com.km.copypasteshape.bean;

import android.graphics.Bitmap;

public class ScalingUtilities {

	public enum ScalingLogic {
		FIT
	}

	/**
	 * Scales the bitmap, aspect kept, to the largest size that fits in dstWidth x dstHeight.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		float scale = Math.min((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);
	}
}
