package com.km.copypasteshape.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.km.copypasteshape.bean.ImageObject;

/** A sticker that can be placed, drawn and moved on a view. */
public interface Image {
	void load(Resources res);

	/** Places the sticker in the middle of area, sized to fit it. */
	void load(Resources res, Rect area);

	void unload();

	void draw(Canvas canvas);

	boolean containsPoint(float x, float y);

	boolean isFixed();

	float getCenterX();

	float getCenterY();

	float getScaleX();

	float getScaleY();

	float getAngle();

	/** Returns false when the new position is rejected. */
	boolean setPos(ImageObject.PositionAndScale pos);
}
