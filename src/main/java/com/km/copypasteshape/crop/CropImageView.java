/*
 * An ImageView in matrix mode that shows a bitmap fitted and centred under its crop boxes, and
 * passes drags on to them. fit builds the base matrix, and update joins it with mSupp and hands
 * the result to every HighlightView so their screen rectangles follow. A touch down picks the
 * first box hit and which of its edges; each later move sends that box the change since the
 * previous event, until the finger lifts.
 */
package com.km.copypasteshape.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted and centred, with the crop boxes over it. The image matrix is the base
 * fit followed by mSupp, the zoom and shift on top of it.
 */
public class CropImageView extends ImageView {

    /**
     * On a touch down the first box in this list that reports a hit is the one dragged.
     */
    public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();
    private final Matrix mBase = new Matrix();
    private final Matrix mSupp = new Matrix();
    private Bitmap mBitmap;
    private HighlightView mMotion;
    private int mMotionEdge;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetSupp)
            mSupp.reset();
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    // Fits the bitmap in the view, keeping its aspect and centring it. Before layout, the base
    // stays the identity until onLayout calls this again.
    private void fit() {
        mBase.reset();
        if (mBitmap != null && getWidth() > 0) {
            float w = mBitmap.getWidth(), h = mBitmap.getHeight();
            // Example: a 2000x1000 bitmap in a 1000x1000 view gives s = 0.5, so it is drawn
            // 1000x500 and shifted down by 250.
            float s = Math.min(getWidth() / w, getHeight() / h);
            mBase.setScale(s, s);
            mBase.postTranslate((getWidth() - w * s) / 2, (getHeight() - h * s) / 2);
        }
        update();
    }

    private void update() {
        Matrix m = new Matrix(mBase);
        m.postConcat(mSupp);
        setImageMatrix(m);
        // Boxes keep their rectangle in bitmap pixels and remap it here, so they stay on the same
        // part of the picture.
        for (HighlightView hv : mHighlightViews)
            hv.setMatrix(getImageMatrix());
        invalidate();
    }

    public float getScale() {
        // The length a unit vector takes under mSupp: the zoom added on top of the base fit, which
        // is 1 while mSupp is the identity.
        return mSupp.mapRadius(1);
    }

    public void center(boolean horizontal, boolean vertical) {
        // Not laid out yet: onLayout will fit and centre it.
        if (mBitmap == null || getWidth() == 0)
            return;
        RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageMatrix().mapRect(r);
        // Shifts by the gap between the view's centre and the drawn image's centre, on the chosen
        // axes only.
        mSupp.postTranslate(horizontal ? getWidth() / 2F - r.centerX() : 0,
                vertical ? getHeight() / 2F - r.centerY() : 0);
        update();
    }

    public void add(HighlightView hv) {
        mHighlightViews.add(hv);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews)
            hv.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(x, y);
                    if (edge != HighlightView.GROW_NONE) {
                        mMotion = hv;
                        mMotionEdge = edge;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotion != null)
                    mMotion.handleMotion(mMotionEdge, x - mLastX, y - mLastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotion = null;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }
}
