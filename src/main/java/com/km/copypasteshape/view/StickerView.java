/*
 * Draws a background bitmap fitted and centred, then each sticker in list order, so later stickers
 * sit on top. Touches go to CustomTouch, which calls back here. The hit test walks the list from
 * the top, a selected sticker moves to the end of the list, and moves are written back through
 * ImageObject.setPos. getSavedBitmap repeats onDraw into a new bitmap the size of the drawn
 * background. Double taps go to the ClickListener.
 */
package com.km.copypasteshape.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.copypasteshape.bean.CustomTouch;
import com.km.copypasteshape.bean.ImageObject;

import java.util.ArrayList;

/** Shows a background picture with stickers that can be dragged, pinched and turned. */
public class StickerView extends View implements CustomTouch.CommonListener {

    /**
     * List order is draw order, with the last sticker on top; selectObject changes the order.
     */
    private final ArrayList<ImageObject> mImages = new ArrayList<ImageObject>();
    private final CustomTouch mTouch = new CustomTouch(this);
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private ClickListener mListener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(Context context) {
        super(context);
    }

    public interface ClickListener {
        void onDoubletapListener(Object img, CustomTouch.PointInfo info);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /** Where the background is drawn: fitted to the view with its aspect kept, and centred. */
    private Rect drawnRect() {
        int w = getWidth(), h = getHeight();
        // Example: a 1000x500 bitmap in a 1080x1920 view gives s = 1.08, so it is drawn 1080x540
        // starting 690 px down.
        float s = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        int dw = Math.round(mBitmap.getWidth() * s), dh = Math.round(mBitmap.getHeight() * s);
        return new Rect((w - dw) / 2, (h - dh) / 2, (w - dw) / 2 + dw, (h - dh) / 2 + dh);
    }

    public void init(ImageObject img) {
        mImages.add(img);
    }

    /** Loads the newest sticker, or all of them; inside the background once it has been laid out. */
    public void loadImages(Context context, boolean all) {
        Resources res = context.getResources();
        // With no background, or before layout, stickers are centred on the display and not inside
        // the background.
        Rect area = mBitmap != null && getWidth() > 0 ? drawnRect() : null;
        int n = mImages.size();
        // With all false, only the last sticker added is placed, so the earlier ones stay where
        // they were moved.
        for (int i = all ? 0 : n - 1; i < n; i++) {
            if (area == null) {
                mImages.get(i).load(res);
            } else {
                mImages.get(i).load(res, area);
            }
        }
    }

    public ArrayList<ImageObject> getImages() {
        return mImages;
    }

    public void removeImageObject(ImageObject img) {
        mImages.remove(img);
    }

    public void delete(Object img) {
        // Unlike removeImageObject, this also redraws.
        mImages.remove(img);
        invalidate();
    }

    public void setOnLongClickListener(ClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, drawnRect(), mPaint);
        }
        for (ImageObject img : mImages) {
            img.draw(canvas);
        }
    }

    /**
     * The picture as shown, cut to the background. Draws only into a new bitmap, so it may run
     * off the main thread.
     */
    public Bitmap getSavedBitmap() {
        Rect r = drawnRect();
        Bitmap out = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Shifting by the background's top-left corner puts that corner at the bitmap's origin, so
        // any part of a sticker outside the background is cut off.
        canvas.translate(-r.left, -r.top);
        onDraw(canvas);
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouch.onTouchEvent(event);
    }

    @Override
    public Object getDraggableObjectAtPoint(CustomTouch.PointInfo touchPoint) {
        // the last sticker is drawn on top, so it is hit first
        for (int i = mImages.size() - 1; i >= 0; i--) {
            if (mImages.get(i).containsPoint(touchPoint.getX(), touchPoint.getY())) {
                return mImages.get(i);
            }
        }
        return null;
    }

    @Override
    public void getPositionAndScale(Object obj, ImageObject.PositionAndScale out) {
        ImageObject img = (ImageObject) obj;
        // Only the uniform scale and angle flags are set, so a pinch resizes both axes alike,
        // starting from the mean of the two scales.
        out.set(img.getCenterX(), img.getCenterY(), true, (img.getScaleX() + img.getScaleY()) / 2, false,
                img.getScaleX(), img.getScaleY(), true, img.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Object obj, ImageObject.PositionAndScale newPos,
                                       CustomTouch.PointInfo touchPoint) {
        // A rejected position, such as a scale below the minimum, leaves the sticker as it was and
        // skips the redraw.
        boolean ok = ((ImageObject) obj).setPos(newPos);
        if (ok) invalidate();
        return ok;
    }

    @Override
    public void selectObject(Object obj, CustomTouch.PointInfo touchPoint) {
        if (obj != null) {
            // Removing and then adding moves the touched sticker to the end of the list, so it is
            // drawn on top and hit first next time.
            mImages.remove(obj);
            mImages.add((ImageObject) obj);
            invalidate();
        }
    }

    @Override
    public void onDoubleTap(Object obj, CustomTouch.PointInfo touchPoint) {
        mListener.onDoubletapListener(obj, touchPoint);
    }

    @Override
    public void onLongClick(Object obj, CustomTouch.PointInfo touchPoint) {
    }
}
