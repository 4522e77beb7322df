/*
 * A bitmap sticker placed by its centre, a scale per axis and an angle in radians. load centres it
 * in an area and shrinks it to fit. draw applies translate, rotate and scale around the bitmap's
 * centre, and containsPoint undoes that same transform to test a touch. setPos takes a
 * PositionAndScale from the touch code and refuses scales below MIN_SCALE.
 */
package com.km.copypasteshape.bean;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.km.copypasteshape.utils.Image;

/** A bitmap sticker with a centre, a scale per axis and an angle in radians. */
public class ImageObject implements Image {
	/**
	 * The smallest scale setPos accepts on either axis, so a pinch cannot shrink the sticker to
	 * nothing.
	 */
	private static final float MIN_SCALE = 0.05f;
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float centerX, centerY, scaleX = 1, scaleY = 1, angle;

	public ImageObject(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
	}

	public void load(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		load(res, new Rect(0, 0, dm.widthPixels, dm.heightPixels));
	}

	public void load(Resources res, Rect area) {
		// Example: a 1080x1920 area and an 800x600 bitmap give min(1080, 1920) / 2 / 800 = 0.675.
		// A 200x100 bitmap gives 2.7, capped at 1, so small stickers are never enlarged.
		centerX = area.exactCenterX();
		centerY = area.exactCenterY();
		// the longer side takes at most half the area's shorter side
		scaleX = scaleY = Math.min(1f, Math.min(area.width(), area.height()) / 2f
				/ Math.max(bitmap.getWidth(), bitmap.getHeight()));
		angle = 0;
	}

	public void unload() {
		// the bitmap belongs to the caller
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
		// Drawing at minus half the size centres the bitmap on the origin, which is the sticker's
		// centre after the translate.
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
		canvas.restore();
	}

	public boolean containsPoint(float x, float y) {
		// turn the point back by the angle, then undo the scale
		double dx = x - centerX, dy = y - centerY, c = Math.cos(angle), s = Math.sin(angle);
		// Example: with angle 0 and scaleX 0.5 on a 200-wide bitmap, a point 60 px right of the
		// centre maps to 120, which is past the half width of 100, so it misses.
		return Math.abs((dx * c + dy * s) / scaleX) <= bitmap.getWidth() / 2f
				&& Math.abs((dy * c - dx * s) / scaleY) <= bitmap.getHeight() / 2f;
	}

	public boolean isFixed() {
		return false;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public boolean setPos(PositionAndScale pos) {
		// Per-axis scales take priority over the uniform scale; when neither flag is set, the
		// current scale is kept.
		float sx = pos.isUpdateScaleXY() ? pos.getScaleX() : pos.isUpdateScale() ? pos.getScale() : scaleX;
		float sy = pos.isUpdateScaleXY() ? pos.getScaleY() : pos.isUpdateScale() ? pos.getScale() : scaleY;
		// A rejected position leaves every field unchanged, including the centre.
		if (sx < MIN_SCALE || sy < MIN_SCALE) {
			return false;
		}
		centerX = pos.getX();
		centerY = pos.getY();
		scaleX = sx;
		scaleY = sy;
		// The centre is always taken, but the angle changes only when its flag is set.
		if (pos.isUpdateAngle()) {
			angle = pos.getAngle();
		}
		return true;
	}

	/** A position, scale and angle, with flags telling which of them may change. */
	public static class PositionAndScale {
		/**
		 * scale is used when updateScale is set; scaleX and scaleY are used when updateScaleXY is
		 * set.
		 */
		private float x, y, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
				float scaleY, boolean updateAngle, float angle) {
			this.x = x;
			this.y = y;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public boolean isUpdateScale() {
			return updateScale;
		}

		public boolean isUpdateScaleXY() {
			return updateScaleXY;
		}

		public boolean isUpdateAngle() {
			return updateAngle;
		}
	}
}
