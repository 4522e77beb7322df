package com.km.copypasteshape.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop box over a CropImageView. mCropRect is kept in bitmap pixels; mDrawRect is its screen
 * position through the view's image matrix.
 */
public class HighlightView {

    // Edge flags are OR-ed together with GROW_NONE, as in FreeFormStickerView.
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = (1 << 1);
    public static final int GROW_RIGHT_EDGE = (1 << 2);
    public static final int GROW_TOP_EDGE = (1 << 3);
    public static final int GROW_BOTTOM_EDGE = (1 << 4);
    public static final int MOVE = (1 << 5);

    private static final float GROW_MARGIN = 20;
    private static final float MIN_SIZE = 25;
    // The heart's cubics on the 130x120 grid used by CropImage, after moveTo(65, 20).
    private static final float[] HEART = {65, 17, 60, 5, 45, 5, 0, 5, 0, 42.5f, 0, 42.5f, 0, 80,
            20, 102, 65, 120, 110, 102, 130, 80, 130, 42.5f, 130, 42.5f, 130, 5, 90, 5, 75, 5, 65,
            17, 65, 20};

    private final Matrix mMatrix = new Matrix();
    private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mImageRect, mCropRect, mDrawRect;
    private int mShape;
    private boolean mMaintainAspectRatio, mFocused;

    // context is the view the box is drawn on; it redraws the box itself.
    public HighlightView(View context) {
        mOutline.setStyle(Paint.Style.STROKE);
        mOutline.setStrokeWidth(3);
        mOutline.setColor(Color.WHITE);
    }

    /** imageRect and cropRect are in bitmap pixels; m maps them to the view. */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, int shape,
            boolean maintainAspectRatio) {
        mImageRect = new RectF(imageRect);
        mCropRect = cropRect;
        mShape = shape;
        mMaintainAspectRatio = maintainAspectRatio;
        setMatrix(m);
    }

    void setMatrix(Matrix m) {
        mMatrix.set(m);
        mDrawRect = new RectF(mCropRect);
        mMatrix.mapRect(mDrawRect);
    }

    public void setFocus(boolean f) {
        mFocused = f;
    }

    public Rect getCropRect() {
        Rect r = new Rect();
        mCropRect.round(r);
        return r;
    }

    void draw(Canvas canvas) {
        if (mFocused) {
            canvas.save();
            canvas.clipOutRect(mDrawRect);
            canvas.drawColor(0x88000000);
            canvas.restore();
        }
        canvas.drawRect(mDrawRect, mOutline);
        canvas.drawPath(shapePath(), mOutline);
    }

    // The outline of the shape CropImage cuts, in view pixels; empty for square and none.
    private Path shapePath() {
        float w = mDrawRect.width(), h = mDrawRect.height(), m = Math.min(w, h), cx = w / 2;
        Path p = new Path();
        if (mShape == 2) {
            p.addCircle(cx, h / 2, cx, Path.Direction.CW);
        } else if (mShape == 3) {
            p.moveTo(cx, 0);
            p.lineTo(w, m);
            p.lineTo(0, m);
        } else if (mShape == 4) {
            // Five-point star: 18 is half the tip angle, 72 = 360 / 5.
            double half = Math.toRadians(18), opp = Math.toRadians(72);
            float bigA = (float) (m * Math.tan(half));
            double little = m / Math.cos(half) / (2 + 2 * Math.cos(opp));
            float la = (float) (little * Math.cos(opp)), lb = (float) (little * Math.sin(opp));
            p.moveTo(cx, 0);
            p.lineTo(cx + bigA, m);
            p.lineTo(cx - la - lb, lb);
            p.lineTo(cx + la + lb, lb);
            p.lineTo(cx - bigA, m);
        } else if (mShape == 5) {
            p.moveTo(65, 20);
            for (int i = 0; i < HEART.length; i += 6)
                p.cubicTo(HEART[i], HEART[i + 1], HEART[i + 2], HEART[i + 3], HEART[i + 4],
                        HEART[i + 5]);
            Matrix s = new Matrix();
            s.setScale(w / 130, h / 120);
            p.transform(s);
        }
        p.close();
        p.offset(mDrawRect.left, mDrawRect.top);
        return p;
    }

    /** Which edges of the box (x, y) in view pixels is near, MOVE well inside, else GROW_NONE. */
    public int getHit(float x, float y) {
        RectF r = mDrawRect;
        int retval = GROW_NONE;
        boolean verticalCheck = (y >= r.top - GROW_MARGIN) && (y < r.bottom + GROW_MARGIN);
        boolean horizCheck = (x >= r.left - GROW_MARGIN) && (x < r.right + GROW_MARGIN);

        if ((Math.abs(r.left - x) < GROW_MARGIN) && verticalCheck)
            retval |= GROW_LEFT_EDGE;
        if ((Math.abs(r.right - x) < GROW_MARGIN) && verticalCheck)
            retval |= GROW_RIGHT_EDGE;
        if ((Math.abs(r.top - y) < GROW_MARGIN) && horizCheck)
            retval |= GROW_TOP_EDGE;
        if ((Math.abs(r.bottom - y) < GROW_MARGIN) && horizCheck)
            retval |= GROW_BOTTOM_EDGE;

        if (retval == GROW_NONE && r.contains(x, y))
            return MOVE;
        return retval;
    }

    /** dx and dy are in view pixels. */
    public void handleMotion(int edge, float dx, float dy) {
        float scale = mMatrix.mapRadius(1);
        dx /= scale;
        dy /= scale;
        if (edge == MOVE) {
            moveBy(dx, dy);
        } else {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0)
                dx = 0;
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0)
                dy = 0;
            // Dragging the left or top edge outward grows the box.
            growBy(dx * ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1),
                    dy * ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1));
        }
        setMatrix(mMatrix);
    }

    // Moves the box, then pushes it back inside the image.
    private void moveBy(float dx, float dy) {
        RectF r = mCropRect, i = mImageRect;
        r.offset(dx, dy);
        r.offset(Math.max(0, i.left - r.left), Math.max(0, i.top - r.top));
        r.offset(Math.min(0, i.right - r.right), Math.min(0, i.bottom - r.bottom));
    }

    // Grows both sides by dx and dy about the centre, within MIN_SIZE and the image size.
    private void growBy(float dx, float dy) {
        RectF r = mCropRect;
        if (mMaintainAspectRatio) {
            if (dx != 0)
                dy = dx;
            else
                dx = dy;
        }
        float w = Math.max(MIN_SIZE, Math.min(mImageRect.width(), r.width() + 2 * dx));
        float h = Math.max(MIN_SIZE, Math.min(mImageRect.height(), r.height() + 2 * dy));
        if (mMaintainAspectRatio)
            w = h = Math.min(w, h);
        r.inset((r.width() - w) / 2, (r.height() - h) / 2);
        moveBy(0, 0);
    }
}
