/*
 * Activity that shows one bitmap, taken from an "image-path" extra or else from a drawable
 * resource id in "res", under a crop box and cuts out a circle, square, star, heart or triangle.
 * onCreate reads the shape extra and loads the bitmap, startTransparencyCreation lays the default
 * box on the UI thread through mHandler, and Done runs onSaveClicked, which copies the boxed
 * pixels, clears everything outside the shape to transparent and either returns the bitmap to the
 * caller or writes a PNG on a background job. mSaving, mCrop and mBitmap are shared between these
 * UI-thread steps and the background jobs. Choosing another shape restarts the activity instead of
 * changing state in place.
 */
package com.km.copypasteshape.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.km.copypasteshape.FreeFormActivity;
import com.km.copypasteshape.HelpActivity;
import com.km.copypasteshape.R;
import com.km.copypasteshape.TabActivity;
import com.km.copypasteshape.bean.AppConstant;
import com.km.copypasteshape.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings({"deprecation"})
public class CropImage extends MonitoredActivity {

    // Negative sentinels returned in place of a count by calculatePicturesRemaining;
    // showStorageToast maps -1 to a card message and treats -2, like 0, as "Not enough space".
    public static final int     NO_STORAGE_ERROR        = -1;
    public static final int     CANNOT_STAT_ERROR       = -2;
    // Degrees fed to the star geometry in onSaveClicked: 18 sets how far the two lower points
    // spread, 72 places the two side points.
    public static final int     STAR_ANGLE_HALF         = 18;
    public static final int     STAR_OPP_ANGLE          = 72;

    private ImageView           btnCircle;
    private ImageView           btnSquare;
    private ImageView           btnStar;
    private ImageView           btnHeart;

    private CropImageView       mImageView;

    private ContentResolver     mContentResolver;
    // Source image; the crop rectangle from mCrop is read in its pixel coordinates, and the
    // background job may swap it for another bitmap and recycle the old one.
    private Bitmap              mBitmap;
    // Both are set to 1 whenever extras exist; without extras mBitmap stays null and the activity
    // finishes, so makeDefault always sees a 1:1 ratio.
    private int                 mAspectX;
    private int                 mAspectY;

    // Crop box picked up after makeDefault runs on the UI thread; null until then, and
    // onSaveClicked does nothing while it is null.
    HighlightView               mCrop;
    private LinearLayout        linearLayoutOptions, linearLayoutInstrusction;
    private TextView            textView_Instr;
    private ImageView           imageView_notch;

    // Shape flags set from intent extras; several can be true if several extras arrive, and
    // onSaveClicked then applies only the first of circle, star, heart, triangle. Square gets no
    // mask, so it keeps the plain rectangle.
    private boolean             mCircleCrop             = false;
    private boolean             mStarCrop               = false;
    private boolean             mTriangleCrop;
    private boolean             mSquareCrop             = false;
    private boolean             mHeartCrop;
    private int                 displayWidth, displayHeight;

    // PNG keeps the transparent pixels the masks create.
    private Bitmap.CompressFormat mOutputFormat         = Bitmap.CompressFormat.PNG;
    private IImage              mImage;
    // Guards onSaveClicked against a second run; set on the UI thread and cleared only after a
    // failed write.
    boolean                     mSaving;
    private String              mImagePath;
    // Drawable resource id used when no image path is given; Bundle.getInt gives 0 if "res" is
    // absent.
    private int                 resouce;
    // Shape code 0 none, 1 square, 2 circle, 3 triangle, 4 star, 5 heart; the last matching extra
    // in onCreate wins, and the code goes to HighlightView.setup and back to the caller as
    // "shape".
    private int                 shape                   = 0;

    // Created with the activity on the main thread, so runnables posted from the background jobs
    // run on the UI thread.
    private final Handler       mHandler                = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContentResolver = getContentResolver();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cropper_new);
        // Must run before the bitmap is decoded, since BitmapUtil.getBitmap receives displayWidth
        // and displayHeight.
        getMetrics(getResources());

        mImageView = (CropImageView) findViewById(R.id.image);
        linearLayoutOptions = (LinearLayout) findViewById(R.id.linearLayoutOptions);
        textView_Instr = (TextView) findViewById(R.id.textView_Instr);
        linearLayoutInstrusction = (LinearLayout) findViewById(R.id.layoutnstruction);
        imageView_notch = (ImageView) findViewById(R.id.imageView_notch);
        btnCircle = (ImageView) findViewById(R.id.btnCircle);
        btnSquare = (ImageView) findViewById(R.id.btnSquare);
        btnStar = (ImageView) findViewById(R.id.btnStar);
        btnHeart = (ImageView) findViewById(R.id.btnHeart);
        textView_Instr.setText(getString(R.string.instr_tap));
        linearLayoutInstrusction.setVisibility(View.VISIBLE);

        // Only warns; a missing or full card does not stop the crop screen.
        showStorageToast(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Each shape extra is tested in turn, so only its presence matters, not its value.
            if (extras.getString("squareCrop") != null) {
                shape = 1;
                mSquareCrop = true;
                btnSquare.setImageResource(R.drawable.btn_square_selected);
            }
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                shape = 2;
                btnCircle.setImageResource(R.drawable.btn_circleshape_selected);
            }
            if (extras.getString("triangleCrop") != null) {
                mTriangleCrop = true;
                shape = 3;
            }
            if (extras.getString("starCrop") != null) {
                shape = 4;
                mStarCrop = true;
                btnStar.setImageResource(R.drawable.btn_star_selected);
            }
            if (extras.getString("heartCrop") != null) {
                shape = 5;
                mHeartCrop = true;
                btnHeart.setImageResource(R.drawable.btn_heart_selected);
            }
            // Fixes the crop box to a square ratio for every shape.
            mAspectX = 1;
            mAspectY = 1;
            mImagePath = extras.getString("image-path");
            resouce = extras.getInt("res");

            if (mImagePath == null) {
                mBitmap = getBitmap(resouce);
            } else {
                mBitmap = BitmapUtil.getBitmap(this, mImagePath, displayWidth, displayHeight);
            }
        }
        // Without extras, or when no bitmap was obtained, the screen closes at once.
        if (mBitmap == null) {
            finish();
        } else {
            // Make sure the Window is full screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            startTransparencyCreation();
        }
    }

    // Shows mBitmap right away, then runs a job under a "Please wait…" progress message from
    // Util.startBackgroundJob; the job settles the final bitmap on the UI thread and only then
    // posts makeDefault, so the box is sized to the bitmap actually shown. Skipped when the
    // activity is already finishing.
    private void startTransparencyCreation() {
        if (!isFinishing()) {
            mImageView.setImageBitmapResetBase(mBitmap, true);
            Util.startBackgroundJob(this, null, "Please wait…", new Runnable() {
                public void run() {
                    // Blocks the worker until the UI-thread swap below has run, so makeDefault
                    // cannot be posted before mBitmap is final.
                    final CountDownLatch latch = new CountDownLatch(1);
                    // With mImage set, a full-size decode is requested with the pixel cap 1024 *
                    // 1024; otherwise the bitmap already loaded is reused and no swap happens.
                    final Bitmap b = (mImage != null) ? mImage.fullSizeBitmap(-1,
                            1024 * 1024) : mBitmap;
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (b != mBitmap && b != null) {
                                mImageView.setImageBitmapResetBase(b, true);
                                // The view is switched to the new bitmap before the old one is
                                // recycled, so it never draws a recycled bitmap.
                                mBitmap.recycle();
                                mBitmap = b;
                            }
                            // A scale of exactly 1 means no zoom was applied, so the image is
                            // centered on both axes.
                            if (mImageView.getScale() == 1F) {
                                mImageView.center(true, true);
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                    // The crop box is made and shown on the UI thread, which owns the view.
                    mHandler.post(new Runnable() {
                        public void run() {
                            makeDefault();
                            mImageView.invalidate();
                            // makeDefault adds one box per run; the box is taken and focused only
                            // when it is the single one in the view.
                            if (mImageView.mHighlightViews.size() == 1) {
                                mCrop = mImageView.mHighlightViews.get(0);
                                mCrop.setFocus(true);

                            }
                        }
                    });
                }
            }, mHandler);
        }
    }

    // Builds a centered box 4/5 of the shorter bitmap side, then shrinks one side for the aspect
    // ratio. For a 1000x600 bitmap: 600 * 4 / 5 = 480, the ratio is 1:1 so both sides stay 480, x
    // = (1000 - 480) / 2 = 260, y = (600 - 480) / 2 = 60, giving the box (260, 60, 740, 540) in
    // bitmap pixels.
    private void makeDefault() {
        HighlightView hv = new HighlightView(mImageView);
        final int width = mBitmap.getWidth();
        final int height = mBitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);
        int cropWidth = Math.min(width, height) * 4 / 5;
        @SuppressWarnings("SuspiciousNameCombination")
        int cropHeight = cropWidth;

        if (mAspectX != 0 && mAspectY != 0) {
            if (mAspectX > mAspectY) {
                cropHeight = cropWidth * mAspectY / mAspectX;
            } else {
                cropWidth = cropHeight * mAspectX / mAspectY;
            }
        }
        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;
        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
        // Passes the view's current image matrix with the bitmap and box rectangles; the last
        // argument is true whenever both ratio parts are non-zero, which here is always.
        hv.setup(mImageView.getImageMatrix(), imageRect, cropRect, shape, mAspectX != 0
                && mAspectY != 0);
        mImageView.add(hv);
    }

    public void onClickCloseInstruction(View v) {
        linearLayoutInstrusction.setVisibility(View.INVISIBLE);
    }

    // Toggles the shape panel and swaps the hint text and notch icon to match; isShown is false
    // also when a parent of the panel is hidden.
    public void onNotchClick(View v) {
        if (linearLayoutOptions.isShown()) {
            linearLayoutOptions.setVisibility(View.INVISIBLE);
            textView_Instr.setText(getString(R.string.instr_tap));
            imageView_notch.setImageResource(R.drawable.notch_out);
        } else {
            linearLayoutOptions.setVisibility(View.VISIBLE);
            textView_Instr.setText(getString(R.string.instr_shape));
            imageView_notch.setImageResource(R.drawable.notch_in);
        }
    }

    public void onClickDone(View v) {
        onSaveClicked();
    }

    public void onClickHelp(View v) {

        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("help_hint", "cut_activity");
        startActivity(intent);
    }

    // Shape buttons restart this activity with the new shape's extra and the same image path, or
    // the same "res" when there is no path, then finish this one. Tapping the current shape does
    // nothing.
    public void onClickCircle(View v) {
        if (!mCircleCrop) {
            Intent myintent = new Intent(this, CropImage.class);
            myintent.putExtra("circleCrop", "circleCrop");
            if (mImagePath != null)
                myintent.putExtra("image-path", mImagePath);
            else
                myintent.putExtra("res", resouce);

            startActivity(myintent);
            finish();
        }
    }

    public void onClickSquare(View v) {
        if (!mSquareCrop) {
            Intent myintent = new Intent(this, CropImage.class);
            myintent.putExtra("squareCrop", "squareCrop");
            if (mImagePath != null)
                myintent.putExtra("image-path", mImagePath);
            else
                myintent.putExtra("res", resouce);

            startActivity(myintent);
            finish();
        }
    }

    public void onClickStar(View v) {

        if (!mStarCrop) {

            Intent myintent = new Intent(this, CropImage.class);
            myintent.putExtra("starCrop", "starCrop");
            if (mImagePath != null)
                myintent.putExtra("image-path", mImagePath);
            else
                myintent.putExtra("res", resouce);

            startActivity(myintent);
            finish();
        }
    }

    public void onClickHeart(View v) {

        if (!mHeartCrop) {

            Intent myintent = new Intent(this, CropImage.class);
            myintent.putExtra("heartCrop", "heartCrop");
            if (mImagePath != null)
                myintent.putExtra("image-path", mImagePath);
            else
                myintent.putExtra("res", resouce);

            startActivity(myintent);
            finish();
        }
    }

    // Hands the image path to FreeFormActivity; when the image came from a resource, mImagePath is
    // null and so is the "url" extra.
    public void onClickFreeForm(View v) {

        Intent freeFormIntent = new Intent(this, FreeFormActivity.class);
        freeFormIntent.putExtra("url", mImagePath);
        freeFormIntent.putExtra("iscut", true);
        startActivity(freeFormIntent);
        finish();
    }

    // Throws Resources.NotFoundException for an unknown id, and ClassCastException if the drawable
    // is not a BitmapDrawable.
    private Bitmap getBitmap(int resId) {
        Drawable drawable = getResources().getDrawable(resId);

        return ((BitmapDrawable) drawable).getBitmap();
    }

    // Orders the display sides by orientation: a 1080x1920 screen gives 1920 wide by 1080 high in
    // landscape and 1080 by 1920 in any other orientation.
    private void getMetrics(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(
                metrics.widthPixels,
                metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels,
                metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);

    }

    public static void showStorageToast(Activity activity) {
        showStorageToast(activity, calculatePicturesRemaining());
    }

    // Stays silent for 1 or more; -1 names the card state, while -2 and 0 both show "Not enough
    // space".
    public static void showStorageToast(Activity activity, int remaining) {
        String noStorageText = null;

        if (remaining == NO_STORAGE_ERROR) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_CHECKING.equals(state)) {
                noStorageText = "Preparing card";
            } else {
                noStorageText = "No storage card";
            }
        } else if (remaining < 1) {
            noStorageText = "Not enough space";
        }

        if (noStorageText != null) {
            Toast.makeText(activity, noStorageText, Toast.LENGTH_LONG).show();
        }
    }

    // Counts pictures as free bytes divided by 400000, truncated; for 2,000,000,000 free bytes
    // that is 5000. The product is formed in float so large block counts do not overflow int, and
    // any exception returns CANNOT_STAT_ERROR.
    public static int calculatePicturesRemaining() {
        try {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            float remaining = ((float) stat.getAvailableBlocks() * stat.getBlockSize()) / 400000F;
            return (int) remaining;
        } catch (Exception e) {
            return CANNOT_STAT_ERROR;
        }
    }

    @SuppressWarnings({"IntegerDivisionInFloatingPointContext"})
    private void onSaveClicked() {
        // TODO this code needs to change to use the decode/crop/encode single
        // step API so that we don't require that the whole picture is loaded
        // into memory.
        if (mSaving)
            return;

        if (mCrop == null) {
            return;
        }

        // Set before any work so a second tap cannot start a second save. Only a failed write
        // resets it.
        mSaving = true;

        // Used as the source rectangle inside mBitmap, so its width and height set the output
        // size.
        Rect r1 = mCrop.getCropRect();

        int width = r1.width();
        int height = r1.height();
        // The output's own frame at origin 0,0; the shape paths below are laid out in it.
        Rect r = new Rect(0, 0, width, height);

        // ARGB_8888 keeps an alpha channel for the cut-out shapes.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        // Source and destination are the same size, so pixels are copied 1:1 with no scaling.
        canvas.drawBitmap(mBitmap, r1, dstRect, mPaint);

        if (mCircleCrop) {
            // Bitmaps are inherently rectangular but we want to return
            // something that's basically a circle. So we fill in the
            // area around the circle with alpha. Note the all important
            // PorterDuff.Mode.CLEAR.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The radius comes from the width alone; with the 1:1 box the circle touches all four
            // edges.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            // DIFFERENCE clips drawing to everything outside the path, and CLEAR then zeroes those
            // pixels, alpha included.
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else if (mStarCrop) {

            Path path = new Path();

            // Traced for a 500x500 box: bigHypot = 500 / cos 18° ≈ 525.7, bigA = 500 * tan 18° ≈
            // 162.5, littleHypot = 525.7 / (2 + 2 cos 72°) ≈ 200.8, littleA ≈ 62.1, littleB ≈
            // 191.0. After the int casts the tip sits at (250, 0), the lower points at (412, 500)
            // and (87, 500), and the side points at (-3, 190) and (503, 190).
            int minDim = Math.min(width, height);
            double bigHypot = minDim / Math.cos(Math.toRadians(STAR_ANGLE_HALF));
            double bigB = minDim;
            double bigA = bigB * Math.tan(Math.toRadians(STAR_ANGLE_HALF));

            double littleHypot = bigHypot
                    / (2 + Math.cos(Math.toRadians(STAR_OPP_ANGLE)) + Math.cos(Math
                            .toRadians(STAR_OPP_ANGLE)));
            double littleA = littleHypot * Math.cos(Math.toRadians(STAR_OPP_ANGLE));
            double littleB = littleHypot * Math.sin(Math.toRadians(STAR_OPP_ANGLE));

            int topXPoint = r.left + (width / 2);
            int topYPoint = r.top;

            // Drawn as one stroke through alternating points; the default winding fill keeps the
            // inner pentagon inside the shape too.
            path.moveTo(topXPoint, topYPoint);// top tip
            path.lineTo((int) (topXPoint + bigA), (int) (topYPoint + bigB));
            path.lineTo((int) (topXPoint - littleA - littleB), (int) (topYPoint + littleB));
            path.lineTo((int) (topXPoint + littleA + littleB), (int) (topYPoint + littleB));
            path.lineTo((int) (topXPoint - bigA), (int) (topYPoint + bigB));
            path.lineTo(topXPoint, topYPoint);// top tip
            path.close();

            Canvas c = new Canvas(croppedImage);
            c.clipPath(path, Region.Op.DIFFERENCE);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        } else if (mHeartCrop) {

            Path path = new Path();
            // Heart outline drawn on a 130 by 120 design grid and stretched per axis to the box;
            // for a 260x240 box both scales are 2, so the bottom point (65, 120) lands at (130,
            // 240) and the top notch (65, 20) at (130, 40). Points mirror around x = 65.
            float W = 130f, H = 120f;
            float wScale = width / W;
            float hScale = height / H;
            path.moveTo(r.left + wScale * 65, r.top + hScale * 20);

            path.cubicTo(r.left + wScale * 65, r.top + hScale * 17, r.left + wScale * 60, r.top + hScale
                    * 5, r.left + wScale * 45, r.top + hScale * 5);

            path.cubicTo(r.left + wScale * 0, r.top + hScale * 5, r.left + wScale * 0, r.top + hScale
                    * 42.5f, r.left + wScale * 0, r.top + hScale * 42.5f);

            path.cubicTo(r.left + wScale * 0, r.top + hScale * 80, r.left + wScale * 20, r.top + hScale
                    * 102, r.left + wScale * 65, r.top + hScale * 120);

            path.cubicTo(r.left + wScale * 110, r.top + hScale * 102, r.left + wScale * 130, r.top + hScale
                    * 80, r.left + wScale * 130, r.top + hScale * 42.5f);

            path.cubicTo(r.left + wScale * 130, r.top + hScale * 42.5f, r.left + wScale * 130, r.top + hScale
                    * 5, r.left + wScale * 90, r.top + hScale * 5);

            path.cubicTo(r.left + wScale * 75, r.top + hScale * 5, r.left + wScale * 65, r.top + hScale
                    * 17, r.left + wScale * 65, r.top + hScale * 20);

            path.close();

            Canvas c = new Canvas(croppedImage);
            c.clipPath(path, Region.Op.DIFFERENCE);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        } else if (mTriangleCrop) {
            // Apex at top centre and base along y = minDim from x = 0 to x = width; for 500x500
            // the corners are (250, 0), (500, 500) and (0, 500).
            Path path = new Path();

            int minDim = Math.min(width, height);
            double bigB = minDim;

            int topXPoint = r.left + (width / 2);
            int topYPoint = r.top;

            path.moveTo(topXPoint, topYPoint);// top tip
            path.lineTo(topXPoint + (width / 2), (int) (topYPoint + bigB));
            path.lineTo(topXPoint - (width / 2), (int) (topYPoint + bigB));
            path.lineTo(topXPoint, topYPoint);// top tip
            path.close();

            Canvas c = new Canvas(croppedImage);
            c.clipPath(path, Region.Op.DIFFERENCE);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // Return the cropped image directly or save it to the cut folder.

        final Bundle myExtras = getIntent().getExtras();
        // The bitmap goes back to the caller when the starting intent carried a "data" parcelable
        // or "return-data" true; the result has action "inline-data" with "data" and "shape".
        if (myExtras != null
                && (myExtras.getParcelable("data") != null || myExtras
                        .getBoolean("return-data"))) {
            Bundle extras = new Bundle();
            extras.putInt("shape", shape);
            extras.putParcelable("data", croppedImage);
            setResult(RESULT_OK, (new Intent()).setAction("inline-data").putExtras(extras));
            finish();
        } else {
            final Bitmap b = croppedImage;
            // The PNG encode and file write run off the UI thread under a "Saving image" message.
            Util.startBackgroundJob(this, null, "Saving image", new Runnable() {
                public void run() {
                    saveOutput(b);
                }
            }, mHandler);
        }
    }

    // Runs on the worker thread. Writes the bitmap as a PNG named from the app name and the
    // current time in milliseconds into AppConstant.CUT, creating that folder if needed, then
    // recycles the bitmap whether or not the write worked.
    private void saveOutput(Bitmap croppedImage) {
        String mSaveFilename = getString(R.string.app_name)
                + "_" + Calendar.getInstance().getTimeInMillis();

        File saveFile = new File(
                AppConstant.CUT);

        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        File mFile = new File(saveFile, mSaveFilename + ".png");

        Uri tempSaveUri = Uri.fromFile(mFile);

        boolean saved = false;
        if (tempSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(tempSaveUri);
                if (outputStream != null) {
                    // PNG is lossless, so the quality value 100 has no effect; compress returns
                    // false if encoding fails.
                    saved = croppedImage.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                // saved stays false and is reported below
            } finally {
                // Runs whether the open or the write threw.
                Util.closeSilently(outputStream);
            }
        }
        croppedImage.recycle();
        // A failed write keeps this screen open, says so and lets Done be tapped again.
        if (!saved) {
            mHandler.post(new Runnable() {
                public void run() {
                    mSaving = false;
                    Toast.makeText(CropImage.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        // On success, TabActivity is opened with "isFromCut" and this screen ends.
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("isFromCut", true);
        startActivity(intent);
        finish();
    }

}
