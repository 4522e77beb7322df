/*
 * A custom Android View that shows a picture scaled to fit, lets the user mark a region of it to
 * cut, and draws movable image stickers on top. In free-form cut mode, touch down, move and up
 * build a smoothed Path and a list of points, and on lift these and the path's bounds go to
 * ActionListener.onCutActionListener. In circle, heart, star and square modes, drawShapes rebuilds
 * a preset outline on every draw from the shared bounds rectangle, which touches move or resize
 * through getHit and handleMotion. When magnification is enabled, a free-form stroke also gets a
 * circular lens showing the bitmap around the finger with the stroke so far. Outside cut mode,
 * touches go to a CustomTouch controller, which calls back into the Image list for picking,
 * selecting and repositioning.
 */
package com.km.copypasteshape.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.copypasteshape.FreeFormActivity;
import com.km.copypasteshape.FreeFormActivity.CUTMODE;
import com.km.copypasteshape.R;
import com.km.copypasteshape.bean.CustomTouch;
import com.km.copypasteshape.bean.ImageObject;
import com.km.copypasteshape.utils.Image;
import com.km.copypasteshape.utils.PreferenceUtil;

import java.util.ArrayList;

public class FreeFormStickerView extends View implements CustomTouch.CommonListener {

    /**
     * Minimum movement in pixels along x or y before touch_move accepts a new point; smaller
     * finger jitter adds nothing to the path.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Angles in degrees that drawShapes uses to place the star's vertices.
     */
    private static final int STAR_ANGLE_HALF = 18;
    private static final int STAR_OPP_ANGLE = 72;
    /**
     * Images in draw order, so the last one is drawn on top; selectObject moves a picked image to
     * the end, and getDraggableObjectAtPoint scans from the end.
     */
    private ArrayList<Image> mImages = new ArrayList<Image>();
    private Context context;
    /**
     * Gets touch events only when cut mode is off, and calls back through the CommonListener
     * methods of this view.
     */
    private CustomTouch multiTouchController = new CustomTouch(this);
    /**
     * Copy of the latest touch point passed in by the controller; printOnScreen reads it.
     */
    private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();
    /**
     * Because this is true, onDraw always calls printOnScreen, which marks up to two active
     * touches.
     */
    private boolean mShowDebugInfo = true;
    // UI mode
    private static final int UI_MODE_ROTATE = 1;
    /**
     * Bit values tested in getPositionAndScale; trackballClicked cycles mUIMode 1, 2, 0, 1, so
     * rotation and per-axis scaling are never both on.
     */
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    private int mUIMode = UI_MODE_ROTATE;
    // drawing tools
    private Paint mPaint = new Paint();
    /**
     * Letterbox margins, recomputed on each onDraw; only left and top feed into dest, and right
     * and bottom just mirror them.
     */
    public RectF gapRect = new RectF();
    /**
     * Last accepted free-form touch point, which is the control point of the next curve segment.
     */
    private float mX, mY;
    /**
     * Cut outline; touches build it in free-form mode, and drawShapes rebuilds it each frame in
     * shape modes.
     */
    private Path mPath;
    private Paint mDrawPaint;
    private Canvas mGlobalCanvas;
    private ActionListener mListener;
    private Paint mPaintCircle;
    private Paint mPaintCutCancel;
    private Bitmap mBmpCutImage;
    private Bitmap mBmpCancelImage;
    /**
     * Picture being cut, set by setBitmap; the magnifier reads its pixels directly, so it must be
     * set before a magnified stroke.
     */
    private Bitmap mbitmap;
    private int mScreenWidth, mScreenHeight;
    /**
     * Frame artwork drawn over the magnified content.
     */
    private Bitmap mBitmapMagnify;
    /**
     * Offscreen square buffer, half the screen width on a side, that mCanvasClip draws the lens
     * into before it is copied to the view.
     */
    Bitmap bitmapMagnifier;
    private Bitmap mBmpCutSelected;
    private BitmapDrawable drawable;
    /**
     * Raw stroke points: the down point plus each point accepted by touch_move.
     */
    private ArrayList<PointF> mPoints = new ArrayList<PointF>();

    /**
     * All zero, so the star size in drawShapes is just the smaller side of the bounds.
     */
    private int paddingLeft = 0, paddingRight = 0, paddingTop = 0,
            paddingBottom = 0;
    private Canvas mCanvasClip;
    private Bitmap mBmpCloseSelected;
    /**
     * Hit flags from getHit; edge bits are ORed onto GROW_NONE, so a left-edge hit returns 1 | 2 =
     * 3, while MOVE (32) is returned alone.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = (1 << 1);
    public static final int GROW_RIGHT_EDGE = (1 << 2);
    public static final int GROW_TOP_EDGE = (1 << 3);
    public static final int GROW_BOTTOM_EDGE = (1 << 4);
    public static final int MOVE = (1 << 5);

    /**
     * Rectangle where the bitmap was drawn in the last onDraw; getExactTouchPoint maps touches
     * through it, so it is null until a bitmap has been drawn.
     */
    private Rect dest;

    public enum ModifyMode {None, Move, Grow};


    /*Cropping to circle*/
    private RectF bounds = new RectF();
    /*Cropping to circle End*/
    private boolean iscut;
    /**
     * Active cut shape; onTouchEvent and drawShapes branch on it.
     */
    private CUTMODE current_cut_mode;
    /**
     * Holds a ModifyMode, null before the first shape-mode touch; handles are drawn only while it
     * is Grow or Move.
     */
    private Object mode;
    /**
     * True for circle, heart and star, set in setCutMode; growBy then ties the vertical change to
     * the horizontal one.
     */
    private boolean mMaintainAspectRatio;
    /**
     * Fixed at 1, so locked shapes grow by the same amount in both directions and their minimum
     * height equals the minimum width.
     */
    private float mInitialAspectRatio;
    /**
     * Hit flags captured on ACTION_DOWN and reused for every following ACTION_MOVE of that drag.
     */
    private int mMotionEdge;
    /**
     * Previous drag position, so each move applies only the delta since the last event.
     */
    private float mLastY;
    private float mLastX;
    private Drawable mResizeDrawableWidth;
    private Drawable mResizeDrawableHeight;
    private Drawable mMoveDrawableCenter;
    /**
     * Stroke end and start points; touch_up compares the lift point with start to detect a tap.
     */
    PointF last = new PointF();
    PointF start = new PointF();
    private boolean noCropping=false;
    private Paint mPaintZoom;
    private Rect mRectDestClip;
    /**
     * True when the lens's bottom lies below the view's middle; a finger inside the lens then
     * sends it to the top-right corner, otherwise to the bottom-right.
     */
    boolean isTopCircle = true;
    /**
     * Set once by setBackgroundTexture; onDraw then tiles the texture and skips the bitmap and
     * every cut overlay.
     */
    private boolean isCollageMode;
    /**
     * Latest raw touch position, stored at the start of every onTouchEvent and read by the
     * magnifier.
     */
    float x1;
    float y1;
    /**
     * True from down to up in a free-form stroke, and only when the magnify preference is on.
     */
    boolean isZooming;
    /**
     * Delegates to the three-argument constructor, which already sets context and runs init; the
     * two lines after repeat those steps.
     */
    public FreeFormStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
        init();
    }

    /**
     * Code-only constructor; goes through the same chain and also paints a black background.
     */
    public FreeFormStickerView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        this.context=context;
        init();
    }

    /**
     * Every constructor reaches this one, so init always runs here first.
     */
    public FreeFormStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Decodes the icon and magnifier artwork, reads the screen size, builds the lens buffer and
     * handle drawables, starts in free-form mode, and sets a dashed stroke paint. Also forces a
     * software layer on API 11 and later.
     */
    @SuppressLint("NewApi")
    void init() {
        mBmpCutImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_done_selected);
        mBmpCancelImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        mPaintCutCancel = new Paint();

        mScreenWidth = context.getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
        mScreenHeight = context.getApplicationContext().getResources()
                .getDisplayMetrics().heightPixels;
        mPaintCircle = new Paint();
        mPaintClip = new Paint();
        mPaintClip.setStyle(Paint.Style.FILL);
        mPaintClip.setColor(Color.BLACK);

        mBitmapMagnify = BitmapFactory.decodeResource(getResources(),
                R.drawable.glass);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        rectSrc = new Rect();
        // Lens placement, a square of half the screen width starting at the origin;
        // customMagnifyView treats left == 0 as not yet placed.
        rectDest = new Rect(0, 0, mScreenWidth / 2, mScreenWidth / 2);

        // Same size as the lens but at the origin, giving coordinates inside the offscreen buffer.
        mRectDestClip = new Rect(0, 0, rectDest.width(), rectDest.height());

        bitmapMagnifier = Bitmap.createBitmap(rectDest.width(),
                rectDest.height(), Bitmap.Config.ARGB_8888);
        mCanvasClip = new Canvas(bitmapMagnifier);
        Resources resources = context.getResources();
        mResizeDrawableWidth = resources.getDrawable(R.drawable.camera_crop_width);
        mResizeDrawableHeight = resources.getDrawable(R.drawable.camera_crop_height);
        mMoveDrawableCenter = resources.getDrawable(R.drawable.move_icon);
        mInitialAspectRatio = 1f;

        /*Cropping to circle*/
        mMaintainAspectRatio = false;
        current_cut_mode = CUTMODE.FREE_FORM;
        CustomTouch.notRequired=false;
        mPath = new Path();
        mPath2Magnifier = new Path();
        mDrawPaint = new Paint();
        mDrawPaint.setStrokeWidth(8);
        // Stroke color from the "color_cutimage" preference, white by default.
        int color = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("color_cutimage", Color.WHITE);
        mDrawPaint.setColor(color);
        mDrawPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 20 pixels drawn, 35 skipped.
        mDrawPaint.setPathEffect(new DashPathEffect(new float[]{20, 35}, 0));
        /*Cropping to circle end*/

        mPaintZoom = new Paint();
        mPaintZoom.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    }

    /**
     * Appends an image; loadImages then loads only this most recent one.
     */
    public void init(Image img) {
        mImages.add(img);
    }

    // Load image
    public void loadImages(Context context, Rect area) {
        // Loads only the last image, with the area limit when one is given; on an empty list
        // get(-1) throws IndexOutOfBoundsException.
        Resources res = context.getResources();

        int n = mImages.size();
        if (area == null) {
            mImages.get(n - 1).load(res);
        } else {
            mImages.get(n - 1).load(res, area);
        }
    }

    /**
     * Free-form ACTION_UP calls this listener without a null check, so it has to be set before the
     * first stroke ends.
     */
    public void setOnActionListener(ActionListener listener)
    {
        mListener = listener;
    }

    // release the image and corresponding resources
    public void unloadImages() {
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            mImages.get(i).unload();
        }
    }

    /**
     * Removes the newest image without calling unload on it; does nothing when the list is empty.
     */
    public void unloadImage() {
        int n = mImages.size();
        if (n > 0) {
            mImages.remove(n - 1);
        }
    }

    public void setBackground() {

    }

    /**
     * Draw order: the tiled texture or the letterboxed bitmap, then in cut mode the lens, the
     * shape or stroke path and the handles, then every sticker, then the debug touch marks.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mGlobalCanvas = canvas;

        if (isCollageMode) {
            if (drawable != null) {
                drawable.setBounds(new Rect(0, 0, canvas.getWidth(), canvas
                        .getHeight()));
                drawable.draw(canvas);
            }
        } else {
            if (mbitmap != null) {
                // Fits the bitmap to the view width first. A 2000x1000 bitmap in a 1080x1920 view
                // gives height 540, top gap 690 and dest (0,690,1080,1230); a 1000x2000 bitmap
                // gives height 2160, too tall, so height 1920, width 960, left gap 60.
                float aspectRatio = mbitmap.getWidth() * 1.0f / mbitmap.getHeight();
                float height = getWidth() / aspectRatio;
                float width = getWidth();
                gapRect.top = (getHeight() - height) / 2;
                gapRect.bottom = (getHeight() - height) / 2;
                gapRect.left = 0;
                gapRect.right = 0;
                if (height > getHeight()) {
                    height = getHeight();
                    width = getHeight() * aspectRatio;
                    gapRect.left = (getWidth() - width) / 2;
                    gapRect.right = (getWidth() - width) / 2;
                    gapRect.top = 0;
                    gapRect.bottom = 0;
                    Log.e("View", getHeight() + " height" + " : newHeight" + height);
                }
                dest = new Rect((int) gapRect.left, (int) gapRect.top, (int) (gapRect.left + width), (int) (gapRect.top + height));
                canvas.drawBitmap(mbitmap, null, dest, null);
                mPaint.setColor(Color.BLUE);
            }

            // Cut overlays are drawn only outside collage mode, since they sit in the bitmap
            // branch.
            if (isCutMode()) {
                if (isZooming) {
                    // The touch must be mapped into bitmap pixels before the lens reads them,
                    // which needs both mbitmap and dest.
                    getExactTouchPoint();
                    customMagnifyView(canvas);
                }
                // Rebuilds the shape outline from bounds before drawing, so moves and resizes show
                // on the next frame; a free-form path is left untouched.
                drawShapes();
                canvas.drawPath(mPath, mDrawPaint);

                // If we are in move or grow mode ... draw indicators
                if (mode == FreeFormStickerView.ModifyMode.Grow
                        || mode == FreeFormStickerView.ModifyMode.Move) {
                    // Handle anchors on the bounds edges, nudged by a few pixels.
                    int left = (int) (bounds.left + 1);
                    int right = (int) (bounds.right + 1);
                    int top = (int) (bounds.top + 4);
                    int bottom = (int) (bounds.bottom + 3);
                    int widthWidth = mResizeDrawableWidth.getIntrinsicWidth() / 2;
                    int widthHeight = mResizeDrawableWidth.getIntrinsicHeight() / 2;
                    int heightHeight = mResizeDrawableHeight.getIntrinsicHeight() / 2;
                    int heightWidth = mResizeDrawableHeight.getIntrinsicWidth() / 2;

                    int xMiddle = (int) (bounds.left + ((bounds.right - bounds.left) / 2));
                    int yMiddle = (int) (bounds.top + ((bounds.bottom - bounds.top) / 2));

                    // The move icon shows only while moving; the four edge handles show for both
                    // Move and Grow.
                    if (mode == FreeFormStickerView.ModifyMode.Move) {
                        mMoveDrawableCenter.setBounds(xMiddle - widthWidth, yMiddle
                                - widthHeight, xMiddle + widthWidth, yMiddle
                                + widthHeight);
                        mMoveDrawableCenter.draw(canvas);
                    }
                    // Width handles sit on the left and right edges at the vertical middle, height
                    // handles on the top and bottom edges at the horizontal middle, each centered
                    // by half its intrinsic size.
                    mResizeDrawableWidth.setBounds(left - widthWidth, yMiddle
                            - widthHeight, left + widthWidth, yMiddle
                            + widthHeight);
                    mResizeDrawableWidth.draw(canvas);
                    mResizeDrawableWidth.setBounds(right - widthWidth, yMiddle
                            - widthHeight, right + widthWidth, yMiddle
                            + widthHeight);
                    mResizeDrawableWidth.draw(canvas);
                    mResizeDrawableHeight.setBounds(xMiddle - heightWidth, top
                            - heightHeight, xMiddle + heightWidth, top
                            + heightHeight);
                    mResizeDrawableHeight.draw(canvas);
                    mResizeDrawableHeight.setBounds(xMiddle - heightWidth,
                            bottom - heightHeight, xMiddle + heightWidth, bottom
                                    + heightHeight);
                    mResizeDrawableHeight.draw(canvas);
                }
            }
        }
        // Stickers are drawn after the cut overlays, so they cover them.
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            mImages.get(i).draw(canvas);

        }
        if (mShowDebugInfo) {
            printOnScreen(canvas);
        }
    }


    /**
     * Bitmap pixels per view pixel across dest, set by getExactTouchPoint.
     */
    float ratio;
    /**
     * Bitmap region shown in the lens, rebuilt on each magnified frame.
     */
    Rect rectSrc;
    private Rect rectDest;
    /**
     * Touch position in bitmap pixels.
     */
    private float newX1;
    private float newY1;

    /**
     * Places the lens away from the finger, fills a circle in the offscreen buffer with the bitmap
     * around the touch, draws the stroke scaled to match, adds the frame artwork, and copies the
     * buffer to the view.
     */
    public void customMagnifyView(Canvas canvas) {
        // First use puts the lens in the top-right corner with a 20-pixel margin.
        if(rectDest.left==0){
            rectDest.offsetTo(canvas.getWidth() - (rectDest.width() + 20), 20);
        }

        // With a 1920-high view and a 540 lens at y = 20, the bottom (560) is above the middle
        // (960), so isTopCircle is false and a finger reaching the lens sends it to the
        // bottom-right.
        if(getHeight()/2<rectDest.bottom)
            isTopCircle = true;
        else if(getHeight()/2>rectDest.top)
            isTopCircle = false;

        if(rectDest.contains((int)x1,(int)y1) && !isTopCircle){
            rectDest.offsetTo(canvas.getWidth() - (rectDest.width() + 20), canvas.getHeight() - (rectDest.height() + 20));
        }
        if(rectDest.contains((int)x1,(int)y1) && isTopCircle){
            rectDest.offsetTo(canvas.getWidth() - (rectDest.width() + 20), 20);
        }

        // Half the source square's side in bitmap pixels; with a 540 lens and ratio 2, 540 / 8 =
        // 67 (integer division) times 2 gives 134, a 268-pixel source square magnified about 2.01
        // times.
        int w = (int) (rectDest.width() / 8 * ratio);

        rectSrc = new Rect((int) newX1 - w, (int) newY1 - w, (int) newX1 + w, (int) newY1 + w);
        float rationBetweenSourceAndDest = (float) rectDest.width() / rectSrc.width();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Clears the buffer and draws an opaque circle; the SRC_IN paint then keeps bitmap pixels
        // only inside that circle.
        mCanvasClip.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvasClip.drawCircle(mRectDestClip.centerX(), mRectDestClip.centerY(),
                mRectDestClip.width() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvasClip.drawBitmap(mbitmap, rectSrc, mRectDestClip, paint);

        Paint paintMagnifierPath = new Paint();
        // Stroke width and dashes are multiplied by ratio and the lens scale so the stroke in the
        // lens looks like the on-screen stroke magnified.
        paintMagnifierPath.setStrokeWidth(8 * ratio * rationBetweenSourceAndDest);
        int color = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("color_cutimage", Color.WHITE);
        paintMagnifierPath.setColor(color);
        paintMagnifierPath.setStyle(Paint.Style.STROKE);
        paintMagnifierPath.setPathEffect(new DashPathEffect(new float[]{20 * ratio * rationBetweenSourceAndDest, 35 * ratio * rationBetweenSourceAndDest}, 0));
        // SRC_IN again keeps the magnified stroke inside the circle.
        paintMagnifierPath.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Touch point in lens scale: bitmap pixels times the lens magnification.
        float scaledX = newX1 * rationBetweenSourceAndDest;
        float scaledY = newY1 * rationBetweenSourceAndDest;

        // Gains one point per magnified redraw, stored in lens-scale bitmap coordinates;
        // touch_start and touch_up reset it.
        if (mPath2Magnifier.isEmpty()) {
            mPath2Magnifier.moveTo(scaledX, scaledY);
        } else
            mPath2Magnifier.lineTo(scaledX, scaledY);
        // Shift the path so the touch point sits in the middle of the magnifier, draw it, then shift back
        mPath2Magnifier.offset(-scaledX, -scaledY);
        mPath2Magnifier.offset((rectDest.width() / 2), (rectDest.width() / 2));
        mCanvasClip.drawPath(mPath2Magnifier, paintMagnifierPath);
        // Undoing both shifts keeps the stored coordinates in lens scale for the next frame.
        mPath2Magnifier.offset(-(rectDest.width() / 2), -(rectDest.width() / 2));
        mPath2Magnifier.offset(scaledX, scaledY);
        // The frame artwork goes over the circle, then the whole buffer is drawn at the lens
        // position.
        mCanvasClip.drawBitmap(mBitmapMagnify, null, mRectDestClip, null);
        canvas.drawBitmap(bitmapMagnifier, null, rectDest, null);
    }

    /**
     * Maps the view touch into bitmap pixels through dest. With dest (0,690,1080,1230) and a
     * 2000-wide bitmap, ratio is about 1.852 and a touch at (540,960) becomes about (1000,500),
     * the bitmap's center.
     */
    private void getExactTouchPoint() {
        ratio = (float) mbitmap.getWidth() / dest.width();
        newX1 = x1 - dest.left;
        newY1 = y1 - dest.top;
        newX1 *= ratio;
        newY1 *= ratio;
    }

    /**
     * Shape modes clear and rebuild mPath each call; free-form mode leaves the path untouched.
     */
    private void drawShapes() {
        if (current_cut_mode != FreeFormActivity.CUTMODE.FREE_FORM) {
            mPath.reset();
        }
        // Bounds are truncated to whole pixels before the shape is scaled.
        Rect mDrawRect = new Rect((int) bounds.left, (int) bounds.top,
                (int) bounds.right, (int) bounds.bottom);
        if (current_cut_mode == CUTMODE.HEART) {
            int width = mDrawRect.width();
            int height = mDrawRect.height();
            // The heart is laid out in a 130x120 box and stretched to the bounds. For the default
            // 300x300 bounds at (100,300), wScale is about 2.31 and hScale 2.5, so the start point
            // is (250,350).
            float W = 130;
            float H = 120;

            float wScale = width / W;
            float hScale = height / H;

            // Starts at the top notch and runs six cubic curves: over the left lobe, down the left
            // side, to the bottom tip at (65,120), up the right side, over the right lobe and back
            // to the notch.
            float x = mDrawRect.left + 65 * wScale;
            float y = mDrawRect.top + 20 * hScale;
            mPath.moveTo(x, y);

            float x1 = mDrawRect.left + 65 * wScale;
            float y1 = mDrawRect.top + 17 * hScale;
            float x2 = mDrawRect.left + 60 * wScale;
            float y2 = mDrawRect.top + 5 * hScale;
            float x3 = mDrawRect.left + 45 * wScale;
            float y3 = mDrawRect.top + 5 * hScale;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 0 * wScale;
            y1 = mDrawRect.top + 5 * hScale;
            x2 = mDrawRect.left + 0 * wScale;
            y2 = mDrawRect.top + 42.5f * hScale;
            x3 = mDrawRect.left + 0 * wScale;
            y3 = mDrawRect.top + 42.5f * hScale;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 0 * wScale;
            y1 = mDrawRect.top + 80 * hScale;
            x2 = mDrawRect.left + 20 * wScale;
            y2 = mDrawRect.top + 102 * hScale;
            x3 = mDrawRect.left + 65 * wScale;
            y3 = mDrawRect.top + 120 * hScale;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 110 * wScale;
            y1 = mDrawRect.top + 102 * hScale;
            x2 = mDrawRect.left + 130 * wScale;
            y2 = mDrawRect.top + 80 * hScale;
            x3 = mDrawRect.left + 130 * wScale;
            y3 = mDrawRect.top + 42.5f * hScale;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 130 * wScale;
            y1 = mDrawRect.top + 42.5f * hScale;
            x2 = mDrawRect.left + 130 * wScale;
            y2 = mDrawRect.top + 5 * hScale;
            x3 = mDrawRect.left + 90 * wScale;
            y3 = mDrawRect.top + 5 * hScale;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 75 * wScale;
            y1 = mDrawRect.top + 5 * hScale;
            x2 = mDrawRect.left + 65 * wScale;
            y2 = mDrawRect.top + 17 * hScale;
            x3 = mDrawRect.left + 65 * wScale;
            y3 = mDrawRect.top + 20 * hScale;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            mPath.close();
        } else if (current_cut_mode == CUTMODE.STAR) {
            int width = mDrawRect.width();
            int height = mDrawRect.height();

            // Star size is the smaller side of the bounds minus the padding fields.
            int correctWidth = Math.min(width - paddingLeft - paddingRight,
                    height - paddingTop - paddingBottom);
            // bigB is the drop from the apex to the lower points and bigA their sideways offset,
            // tan 18° times bigB; for 300 this gives about 97.5, with bigHypotenuse about 315.4.
            double bigHypotenuse = correctWidth
                    / Math.cos(Math.toRadians(STAR_ANGLE_HALF));
            double bigB = correctWidth;
            double bigA = Math.tan(Math.toRadians(STAR_ANGLE_HALF))
                    * bigB;

            // Divides by 2 + 2·cos 72°, about 2.618, giving about 120.5 for 300; smallA is then
            // about 37.2 and smallB about 114.6, so the side points lie about 151.8 left and right
            // of center and 114.6 down.
            double smallHypotenuse = bigHypotenuse
                    / (2 + Math.cos(Math.toRadians(STAR_OPP_ANGLE)) + Math
                    .cos(Math.toRadians(STAR_OPP_ANGLE)));

            double smallA = smallHypotenuse
                    * Math.cos(Math.toRadians(STAR_OPP_ANGLE));
            double smallB = smallHypotenuse
                    * Math.sin(Math.toRadians(STAR_OPP_ANGLE));

            // The apex sits at the top center of the bounds. The lines run apex, lower right,
            // upper left, upper right, lower left and back, and the crossing lines form the five
            // points.
            int centerX = mDrawRect.left + width / 2;
            int centerY = mDrawRect.top;
            mPath.moveTo(centerX, centerY);
            mPath.lineTo((int) (centerX + bigA), (int) (centerY + bigB));
            mPath.lineTo((int) (centerX - smallA - smallB),
                    (int) (centerY + smallB));
            mPath.lineTo((int) (centerX + smallA + smallB),
                    (int) (centerY + smallB));
            mPath.lineTo((int) (centerX - bigA), (int) (centerY + bigB));
            mPath.lineTo(centerX, centerY);
            mPath.close();

        } else if (current_cut_mode == CUTMODE.CIRCLE) {
            // The radius follows the width only; a taller bounds rectangle still yields a circle
            // of width diameter.
            float width = mDrawRect.width();
            float height = mDrawRect.height();
            mPath.addCircle(mDrawRect.left + width / 2,
                    mDrawRect.top + height / 2, width / 2,
                    Path.Direction.CW);
        } else if (current_cut_mode == CUTMODE.SQUARE) {
            // The square mode uses the bounds rectangle itself, so dragging can make it any
            // rectangle.
            mPath.addRect(new RectF(mDrawRect), Path.Direction.CW);
        } else if (current_cut_mode == CUTMODE.FREE_FORM) {
        }
    }

    /**
     * Steps the UI mode 1 → 2 → 0 → 1 and redraws.
     */
    public void trackballClicked() {
        mUIMode = (mUIMode + 1) % 3;
        invalidate();
    }

    /**
     * Draws a circle of radius 40 times pressure at each of the first two touches, and a line
     * between them when there are two.
     */
    private void printOnScreen(Canvas canvas) {
        if (currTouchPoint.isDown()) {
            mPaint.setColor(Color.GREEN);
            mPaint.setStrokeWidth(1);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAntiAlias(true);

            float[] xs = currTouchPoint.getXs();
            float[] ys = currTouchPoint.getYs();
            float[] pressures = currTouchPoint.getPressures();
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2); // 2 points only
            for (int i = 0; i < numPoints; i++) {
                canvas.drawCircle(xs[i], ys[i], 20 * pressures[i] * 2.0f, mPaint);
            }
            if (numPoints == 2) {
                mPaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
            }

        }
    }

    /**
     * Drops the cut outline, its bounds and stroke points, then redraws.
     */
    public void clearPath() {
        bounds.setEmpty();
        mPath.reset();
        mPoints.clear();
        invalidate();
    }

    /**
     * Records the touch position, then runs the free-form stroke logic, the shape drag logic, or
     * neither. The shape branch depends only on the cut shape, not on cut mode. In cut mode every
     * event is consumed; otherwise it goes to the controller.
     */
    public boolean onTouchEvent(MotionEvent event) {
        x1 = event.getX();
        y1 = event.getY();

        if (isCutMode() && current_cut_mode == CUTMODE.FREE_FORM) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The lens only appears when the magnify preference is on; ACTION_UP always
                    // turns it off.
                    if(PreferenceUtil.isMagnifyEnableOnCut(getContext()))
                        isZooming = true;
                    touch_start(x1, y1);
                    invalidate();
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x1, y1);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    isZooming = false;
                    touch_up(x1, y1);
                    // Passes the view's own bounds, path and point list rather than copies; the
                    // next touch_start clears the path and points in place.
                    mListener.onCutActionListener(bounds, mPath, mPoints);
                    invalidate();
                    break;
            }
        }

        /*Cropping to circle*/
        if (current_cut_mode == CUTMODE.CIRCLE || current_cut_mode == CUTMODE.HEART || current_cut_mode == CUTMODE.SQUARE || current_cut_mode == CUTMODE.STAR) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A miss (GROW_NONE) leaves the mode unchanged; otherwise the hit flags and
                    // start position are kept for the drag.
                    int edge = getHit(x, y);
                    if (edge != GROW_NONE) {
                        mMotionEdge = edge;
                        mLastX = x;
                        mLastY = y;
                        mode = (edge == MOVE) ? FreeFormStickerView.ModifyMode.Move : FreeFormStickerView.ModifyMode.Grow;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mode = FreeFormStickerView.ModifyMode.None;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode != FreeFormStickerView.ModifyMode.None) {
                        // Applies only the motion since the previous event, so the bounds follow
                        // the finger step by step.
                        handleMotion(mMotionEdge, x - mLastX, y - mLastY);
                        mLastX = x;
                        mLastY = y;
                    }
                    break;
            }
        }
        invalidate();
        return (isCutMode()) ? true : multiTouchController.onTouchEvent(event);
    }

    /**
     * Starts a new stroke: clears the points, path and lens path, and records the start point.
     */
    private void touch_start(float x, float y) {
        mPoints.clear();
        mPoints.add(new PointF(x, y));
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        start.x = mX;
        start.y = mY;
        mPath2Magnifier.reset();
    }

    /**
     * Adds a quadratic segment with the previous point as control and the midpoint as end, which
     * smooths the stroke; from mX = 100 to x = 110 the segment ends at 105.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);

            mX = x;
            mY = y;
            mPoints.add(new PointF(x, y));

        }
    }

    /**
     * A lift at exactly the start position counts as a tap and clears the cut; otherwise a line to
     * the last accepted point finishes the path. Bounds are then recomputed from the path for the
     * listener and the handles.
     */
    private void touch_up(float x, float y) {
        last.x = mX;
        last.y = mY;
        if (start.equals(x, y)) {
            bounds.setEmpty();
            mPath.reset();
            mPoints.clear();
        } else
            mPath.lineTo(mX, mY);

        mPath.computeBounds(bounds, false);
        mPath2Magnifier.reset();
        invalidate();
    }

    /**
     * Checks from topmost down; the first image containing the point wins, and if it is fixed the
     * result is null rather than an image beneath it.
     */
    public Image getDraggableObjectAtPoint(
            CustomTouch.PointInfo touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();


        Image im;
        int n = mImages.size();
        for (int i = n - 1; i >= 0; i--) {
            im = mImages.get(i);
            if (im.containsPoint(x, y)) {
                if (im.isFixed())
                    im = null;
                return im;
            }
        }
        return null;
    }

    /**
     * Moving the picked image to the end of the list brings it to the top of the draw order.
     */
    public void selectObject(Image img, CustomTouch.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);

        if (img != null) {
            mImages.remove(img);
            mImages.add(img);
        }
        invalidate();
    }

    /**
     * Uniform scale is the mean of the two axis scales. With mUIMode 1 the flags give uniform
     * scaling and rotation; with 2, per-axis scaling without rotation; with 0, uniform scaling
     * only.
     */
    public void getPositionAndScale(Image img,
                                    ImageObject.PositionAndScale objPosAndScaleOut) {

        objPosAndScaleOut.set(img.getCenterX(),
                img.getCenterY(),
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2,
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                img.getScaleX(),
                img.getScaleY(),
                (mUIMode & UI_MODE_ROTATE) != 0,
                img.getAngle());
    }

    /**
     * Redraws only when the image accepts the new position and scale.
     */
    public boolean setPositionAndScale(Image img,
                                       ImageObject.PositionAndScale newImgPosAndScale,
                                       CustomTouch.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok) invalidate();
        return ok;
    }

    @Override
    public void onDoubleTap(Object img, CustomTouch.PointInfo touchPoint) {

    }

    @Override
    public void getPositionAndScale(Object img, ImageObject.PositionAndScale newObjPosAndScale) {

    }

    /**
     * Object-typed interface callback; always reports the change as not applied.
     */
    @Override
    public boolean setPositionAndScale(Object img, ImageObject.PositionAndScale newObjPosAndScale, CustomTouch.PointInfo touchPoint) {
        return false;
    }

    @Override
    public void selectObject(Object img, CustomTouch.PointInfo touchPoint) {

    }

    @Override
    public void onLongClick(Object img, CustomTouch.PointInfo touchPoint) {

    }

    /**
     * Removes the image from the draw list and redraws.
     */
    public void delete(Image currentObject) {
        mImages.remove(currentObject);
        invalidate();
    }

    /**
     * Decodes with dithering into RGB_565, with density scaling turned on or off by the flag; any
     * exception is logged and null is returned.
     */
    private Bitmap getBitmap(int resourceID, boolean scaled) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
                opts.inScaled = true;
            } else {
                opts.inScaled = false;
            }
            bmp = BitmapFactory.decodeResource(getResources(), resourceID,
                    opts);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
        }
        return bmp;
    }

    /**
     * onCutActionListener receives the bounds, path and points at the end of each free-form
     * stroke.
     */
    public interface ActionListener {
        void onCutActionListener(RectF boundRect, Path cutPath, ArrayList<PointF> points);

        void onDoubleTapListener(Image image, CustomTouch.PointInfo touchPoint);
    }

    // Returns 0 for a landscape bitmap, 1 otherwise
    public int setBitmap(Bitmap mbitmap) {
        // A square bitmap counts as 1; the bitmap is stored the same way in both branches.
        int orientation;
        if (mbitmap.getWidth() > mbitmap.getHeight()) {
            this.mbitmap = mbitmap;
            orientation = 0;
        } else {
            this.mbitmap = mbitmap;
            orientation = 1;
        }
        return orientation;
    }

    public Bitmap getBitmap() {
        return mbitmap;
    }

    public ArrayList<Image> getImages() {
        return mImages;
    }

    /**
     * Turns cut mode on or off; this decides whether touches are consumed here or passed to the
     * controller.
     */
    public void setMode(boolean iscut) {
        this.iscut = iscut;
    }

    public boolean isCutMode() {
        return iscut;
    }

    /**
     * Clears the path; shape modes get fresh 300x300 bounds at (100,300) as a new object, and
     * free-form mode empties the bounds. Aspect locking is set for circle, heart and star.
     */
    public void setCutMode(CUTMODE current_cut_mode) {
        this.current_cut_mode = current_cut_mode;
        mPath.reset();
        if (current_cut_mode == CUTMODE.FREE_FORM) {
            bounds.setEmpty();
        }
        mMaintainAspectRatio = current_cut_mode == CUTMODE.CIRCLE
                || current_cut_mode == CUTMODE.HEART
                || current_cut_mode == CUTMODE.STAR;
        if (current_cut_mode != CUTMODE.FREE_FORM) {
            bounds = new RectF(100, 300, 400, 600);
        }
        invalidate();
    }

    public CUTMODE getCutMode() {
        return current_cut_mode;
    }

    /**
     * Distance in pixels from an edge that still counts as touching it.
     */
    private static final int GROW_MARGIN = 20;
    private Path mPath2Magnifier;
    /**
     * Black fill paint, set up in init.
     */
    private Paint mPaintClip;

    /**
     * For bounds (100,300,400,600): a touch at (105,450) hits the left edge, returning 1 | 2 = 3;
     * (110,310) hits left and top, returning 11; (250,450) touches no edge but lies inside, so
     * MOVE; (50,50) returns GROW_NONE.
     */
    public int getHit(float x, float y) {
        RectF r = bounds;
        int retval = GROW_NONE;
        boolean verticalCheck = (y >= r.top - GROW_MARGIN)
                && (y < r.bottom + GROW_MARGIN);
        boolean horizCheck = (x >= r.left - GROW_MARGIN)
                && (x < r.right + GROW_MARGIN);

        if ((Math.abs(r.left - x) < GROW_MARGIN) && verticalCheck)
            retval |= GROW_LEFT_EDGE;

        if ((Math.abs(r.right - x) < GROW_MARGIN) && verticalCheck)
            retval |= GROW_RIGHT_EDGE;

        if ((Math.abs(r.top - y) < GROW_MARGIN) && horizCheck)
            retval |= GROW_TOP_EDGE;

        if ((Math.abs(r.bottom - y) < GROW_MARGIN) && horizCheck)
            retval |= GROW_BOTTOM_EDGE;

        // Check for center (move)
        if (retval == GROW_NONE && r.contains((int) x, (int) y))
            return MOVE;

        return retval;
    }

    /**
     * Zeroes the motion on any axis without a hit edge and flips it for the left and top edges, so
     * dragging outward grows the box; a left-edge drag of −10 becomes growBy(10, 0).
     */
    public void handleMotion(int edge, float dx, float dy) {
        if (edge == GROW_NONE) {
            // Do nothing
        } else if (edge == MOVE) {
            moveBy(dx, dy);
        } else {
            if (((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0))
                dx = 0;

            if (((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0))
                dy = 0;

            float xDelta = dx * ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1);
            float yDelta = dy * ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1);
            growBy(xDelta, yDelta);
        }
    }

    void moveBy(float dx, float dy) {
        bounds.offset(dx, dy);
        invalidate();
    }

    /**
     * inset with negative values pushes each side out, so the box grows by twice the delta on each
     * axis around its center. Aspect locking makes dy equal dx, since the ratio is 1. Each side is
     * kept at least 25: a 30-wide box shrunk by 5 per side becomes 20, then is widened back to 25.
     */
    void growBy(float dx, float dy) {
        if (mMaintainAspectRatio) {
            if (dx != 0) {
                dy = dx / mInitialAspectRatio;
            } else if (dy != 0) {
                dx = dy * mInitialAspectRatio;
            }
        }

        RectF r = bounds;
        r.inset(-dx, -dy);

        final float widthCap = 25;
        if (r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2, 0);
        }

        float heightCap = mMaintainAspectRatio
                ? (widthCap / mInitialAspectRatio) : widthCap;
        if (r.height() < heightCap) {
            r.inset(0, -(heightCap - r.height()) / 2);
        }

        invalidate();
    }

    /**
     * Tiles the resource in both directions and switches on collage mode, which nothing here
     * switches off.
     */
    public void setBackgroundTexture(int res) {
        isCollageMode = true;
        drawable = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(getResources(), res));
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        invalidate();
    }

    /**
     * Renders the whole view, overlays and debug marks included, into a new ARGB bitmap; the view
     * must already have a non-zero size, or createBitmap throws.
     */
    public Bitmap getTextureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        draw(c);
        return bitmap;
    }

}
