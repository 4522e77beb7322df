/*
 * Lets the user trace a free-form outline or a shape over a photo and cuts that region out as a
 * PNG. onCreate decodes the image named by the "url" extra into the sticker view, downscaled and
 * rotated to match its EXIF orientation. The view reports a finished outline through
 * onCutActionListener, which maps the screen points into bitmap pixels, builds a path and opens a
 * confirmation dialog. The dialog previews a cut made by cutAndSave, and its done button repeats
 * the cut with saving on, then hands the written path to TabActivity. mCroppedBitmap, mImagesize,
 * isAlreadyOpened and filePath carry state along this path.
 */
package com.km.copypasteshape;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.copypasteshape.bean.AppConstant;
import com.km.copypasteshape.bean.CustomTouch;
import com.km.copypasteshape.utils.Image;
import com.km.copypasteshape.utils.Util;
import com.km.copypasteshape.view.FreeFormStickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FreeFormActivity extends Activity implements FreeFormStickerView.ActionListener {
	
	/**
	 * Latest cut preview; recycled when either dialog button is pressed or the activity is
	 * destroyed.
	 */
	private Bitmap mCroppedBitmap;
	private FreeFormStickerView mView;
	/**
	 * Set to 1 by cutAndSave when the cut area is non-empty and to 0 otherwise; the dialog is
	 * shown only when it is non-zero.
	 */
	private int mImagesize;
	private String filePath;
	/**
	 * Keeps a second confirmation dialog from opening while one is showing; either dialog button
	 * resets it.
	 */
	private boolean isAlreadyOpened;
	public ProgressDialog pd;
	
	/**
	 * Screen size in pixels, used with the view's gap to turn touch positions into bitmap pixels.
	 */
	private Point screen;
	/**
	 * Static, so one value is shared by every instance; onCreate sets the view's cut mode directly
	 * rather than reading this field.
	 */
	public static CUTMODE current_cut_mode = CUTMODE.FREE_FORM;
	
	public enum CUTMODE{
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR         
	}
	
	/**
	 * Taken from the "iscut" extra and passed to the view; when true, saveOutput names the file by
	 * milliseconds and writes it through the content resolver instead of calling saveFile.
	 */
	private boolean iscut;
	ImageView mChooseTexture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_form);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		screen = getDisplaySize(display);
		mView = (FreeFormStickerView) findViewById(R.id.sticker);
		mView.setCutMode(CUTMODE.FREE_FORM);
		
		btnDoneFreeForm = (ImageView) findViewById(R.id.btnDoneFreeForm);
		btnDoneFreeForm.setVisibility(View.GONE);
		
		layoutInstructionFreeForm = (LinearLayout) findViewById(R.id.layoutInstructionFreeForm);
		
		
		// Without extras no bitmap is set on the view. Any decode failure, such as a missing file
		// or an unreadable image, shows the unsupported-file message and finishes before the
		// listener and tracker are set up.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				String url = bundle.getString("url");
				iscut = bundle.getBoolean("iscut");
				Bitmap mbitmap = decodeUri(url);
				mView.setBitmap(mbitmap);
				mView.setMode(iscut);
			} catch (Exception e) {
				Toast.makeText(
						FreeFormActivity.this,
						getString(R.string.not_supported_file), Toast.LENGTH_LONG)
						.show();
				finish();
				return;
			}
		}
		
		mView.setOnActionListener(this);
		// Get tracker.
		Tracker t = ((ApplicationController)getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("FreeFormActivity");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if(AdMobManager.isReady(getApplication())){
    		AdMobManager.show();
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back shows an interstitial and closes the screen only when an ad is ready; otherwise the
	    // default back handling runs.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(AdMobManager.isReady(getApplication())){
	    		AdMobManager.show();
	    		finish();
	    		return true;
	    	}
	    }
	    return super.onKeyDown(keyCode, event);
	 }
	

	/**
	 * Decodes at the largest power-of-two sample size that keeps both sides at or above the
	 * shorter screen side, then applies the EXIF rotation. Example: a 4000x3000 photo on a
	 * 1080x1920 screen gives REQUIRED_SIZE 1080. One halving gives 2000x1500, and a second would
	 * give 1000x750, which is below 1080, so scale is 2. Throws FileNotFoundException if the file
	 * cannot be opened.
	 */
	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {

		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		
		File f = new File(selectedImage);

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, o);
		Util.closeSilently(in);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		int orientation = 0;
		// If the EXIF data can't be read, orientation stays 0 and the image is not rotated;
		// flipped or transposed orientations are also treated as 0.
		try {
		    ExifInterface exif = new ExifInterface(selectedImage);
		    int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		    if (orient == ExifInterface.ORIENTATION_ROTATE_90) {
		        orientation = 90;
		    } else if (orient == ExifInterface.ORIENTATION_ROTATE_180) {
		        orientation = 180;
		    } else if (orient == ExifInterface.ORIENTATION_ROTATE_270) {
		        orientation = 270;
		    }
		    Log.v("KM", "Angle ="+orientation);
		} catch (IOException e) {
		}
		
		
		int REQUIRED_SIZE = width<height ? width : height;
		
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = new FileInputStream(f);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
		Util.closeSilently(in);
		if(orientation != 0 ){
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			// For 90 and 270 the rotated copy has width and height swapped. The sampled decode is
			// recycled because only the copy is returned.
			Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
			bitmap.recycle();
			bitmap = bmRotated; 
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Makes a preview cut at once and shows the dialog only if that cut had area and no dialog is
	 * already open. Done discards the preview, cuts again with saving on and opens TabActivity
	 * with the saved path. Close discards the preview and clears the traced path so the user can
	 * draw again.
	 */
	private void showConfirmationDialog(final RectF bounds, final Path mPath) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(colorDrawable);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.layout_dialog_confirmation);
		
		
		ImageView done = (ImageView) dialog.findViewById(R.id.button_done);
		ImageView close = (ImageView) dialog.findViewById(R.id.button_close);
		ImageView croppedimage = (ImageView) dialog.findViewById(R.id.imageView_cropped);
		
		// Must run before the show check because it sets mImagesize; an area that is too small
		// shows its own toast and no dialog.
		cutAndSave(bounds, mPath,false);
		
		if(mImagesize!=0 && !isAlreadyOpened ){
			dialog.show();
			isAlreadyOpened = true;
		}
		
		croppedimage.setImageBitmap(mCroppedBitmap);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (mCroppedBitmap != null) {
					mCroppedBitmap.recycle();
					mCroppedBitmap = null;
				}
				// This second cut passes isdone as true, so saveOutput sets filePath.
				cutAndSave(bounds, mPath,true);
				
				dialog.dismiss();
				isAlreadyOpened = false;
				// Nothing was written, so there is no cut to paste.
				if (filePath == null) {
					return;
				}
				Intent intent = new Intent(FreeFormActivity.this, TabActivity.class);
				intent.putExtra("editimagepath", filePath);
				intent.putExtra("isFromCut", false);
				startActivity(intent);
				finish();
			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCroppedBitmap != null) {
					mCroppedBitmap.recycle();
					mCroppedBitmap = null;
				}
				mView.clearPath();
				dialog.dismiss();
				isAlreadyOpened = false;
			}
		});
	}

	/**
	 * Rewrites each point in place from screen to bitmap pixels, assuming the image fills the
	 * screen minus the view's gap on each side. Example: screen 1080x1920, gap left 40 and top
	 * 160, bitmap 2000x3200. The scaled area is 1000x1600 and both ratios are 2.0, so touch (540,
	 * 960) becomes (1000, 1600).
	 */
	private void counvertToImageCordinate(final ArrayList<PointF> mPoint) {
		for (PointF point : mPoint) {

			Bitmap bitmap = mView.getBitmap();

			float w = screen.x;
			float h = screen.y;
			int intrinsicHeight = bitmap.getHeight();
			int intrinsicWidth = bitmap.getWidth();

			int scaledHeight = (int) (h - (2.0f * mView.gapRect.top));
			int scaledWidth = (int) (w - (2.0f * mView.gapRect.left));

			float heightRatio = intrinsicHeight * 1.0f / scaledHeight;
			float widthRatio = intrinsicWidth * 1.0f / scaledWidth;

			float scaledImageOffsetX = (point.x - mView.gapRect.left);
			float scaledImageOffsetY = (point.y - mView.gapRect.top);

			float imageX = scaledImageOffsetX * widthRatio;
			float imageY = scaledImageOffsetY * heightRatio;

			point.x = imageX;
			point.y = imageY;
		}
	}

	/**
	 * Clears every pixel outside the path on a mutable copy, then copies the bounds, mapped to
	 * bitmap pixels, into a new bitmap. The path is already in bitmap coordinates while the bounds
	 * are in screen coordinates, so only the bounds go through the ratio step. A width or height
	 * that is not positive clears the preview and reports that the area is too small.
	 */
	private void cutAndSave(final RectF bounds, final Path mPath, final boolean isdone) {
		Bitmap bitmap = mView.getBitmap();
		Bitmap crop = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(crop);
		c.drawBitmap(bitmap, 0, 0, null);
		// The DIFFERENCE clip limits the following CLEAR to the area outside the path, so only the
		// traced region keeps its pixels.
		c.clipPath(mPath, Region.Op.DIFFERENCE);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		float w = screen.x;
		float h = screen.y;
		int minX = (int) bounds.left;
		int minY = (int) bounds.top;
		int maxX = (int) bounds.right;
		int maxY = (int) bounds.bottom;

		int intrinsicHeight = bitmap.getHeight();
		int intrinsicWidth = bitmap.getWidth();

		int scaledHeight = (int) (h - (2.0f * mView.gapRect.top));
		int scaledWidth = (int) (w - (2.0f * mView.gapRect.left));

		float heightRatio = intrinsicHeight * 1.0f / scaledHeight;
		float widthRatio = intrinsicWidth * 1.0f / scaledWidth;

		float scaledImageOffsetXMin = (minX - mView.gapRect.left);
		float scaledImageOffsetXMax = (maxX - mView.gapRect.right);
		float scaledImageOffsetYMin = (minY - mView.gapRect.top);
		float scaledImageOffsetYMax = (maxY - mView.gapRect.bottom);

		float originalImageOffsetXMin = scaledImageOffsetXMin * widthRatio;
		float originalImageOffsetXMax = scaledImageOffsetXMax * widthRatio;
		float originalImageOffsetYMin = scaledImageOffsetYMin * heightRatio;
		float originalImageOffsetYMax = scaledImageOffsetYMax * heightRatio;

		Rect src = new Rect((int) originalImageOffsetXMin,
				(int) originalImageOffsetYMin,
				(int) originalImageOffsetXMax,
				(int) originalImageOffsetYMax);

		int width = src.width();
		int height = src.height();
		
		if (width > 0 && height > 0) {

			Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mImagesize = 1;
			
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);

			Canvas canvas = new Canvas(croppedImage);
			Rect dstRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(crop, src, dstRect, mPaint);
			mCroppedBitmap = croppedImage;
			
			if(isdone){
				saveOutput(croppedImage);
				// filePath is null here only when saving failed, and that picks the failure
				// message.
				Toast.makeText(FreeFormActivity.this, getString(filePath != null ? R.string.toast_msg_freehand_cut_successfully : R.string.save_failed), Toast.LENGTH_LONG).show();
			}
		} else {
			mCroppedBitmap = null;
			mImagesize = 0;
			Toast.makeText(FreeFormActivity.this, getString(R.string.toast_msg_too_small_area_cut), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Writes the bitmap as a PNG under AppConstant.CUT, named from the current time to the second,
	 * and creates the folder first. Returns null instead of the file when the bitmap is already
	 * recycled.
	 */
	private File saveFile(Bitmap display) throws FileNotFoundException {
		String filePath = AppConstant.CUT + File.separator + getCurrentImageName();
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		if (display.isRecycled()) {
			file = null;
		} else {
			display.compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		Util.closeSilently(out);
		return file;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentImageName(){
		DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return fmt.format(new Date()) + ".png";
	}
	
	/**
	 * Resets filePath, which afterwards holds the path written here and passed on to TabActivity,
	 * or null when the cut could not be written. Outside cut mode saveFile writes it.
	 */
	private void saveOutput(Bitmap bitmap) {
		filePath = "";
		if (iscut) {
			filePath = AppConstant.CUT;
		}else{
		try {
				filePath = saveFile(bitmap).getPath();
			} catch (FileNotFoundException e) {
				filePath = null;
			}
			return;
		}
		File dir = new File(filePath);
		dir.mkdirs();
		
		// In cut mode the file is named by the current time in milliseconds inside the cut folder.
		filePath = filePath + File.separator + System.currentTimeMillis()+ ".png";
		
		Uri tempSaveUri = Uri.fromFile(new File(filePath));
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(
						tempSaveUri);
				// If compress returns false the PNG was not written, so filePath is cleared and
				// the caller shows the failure toast.
				if (outputStream != null && !bitmap.compress(Bitmap.CompressFormat.PNG, 100,
						outputStream)) {
					filePath = null;
				}
			} catch (IOException ex) {
				Log.e("TAG", "Cannot open file: " + tempSaveUri, ex);
				filePath = null;
			} finally {
				Util.closeSilently(outputStream);
			}

		} else {
			Log.e("TAG", "neni definovana adresa pro ulozeni");

		}

	}

	ImageView  btnDoneFreeForm;
	private LinearLayout layoutInstructionFreeForm;
	
	/**
	 * Click handler from the layout; INVISIBLE hides the instructions but keeps their space.
	 */
	public void onClickCloseInstruction(View v){
		layoutInstructionFreeForm.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * For shapes other than free form, the bounds corners are appended to the caller's list before
	 * conversion. Free form builds a path from the points; a shape's outline is mapped onto those
	 * two converted corners.
	 */
	@Override
	public void onCutActionListener(RectF bounds, Path mPath, ArrayList<PointF> mPoint) {
		
		Path p = new Path();
		if(mView.getCutMode() != CUTMODE.FREE_FORM){
			mPoint.add(new PointF(bounds.left, bounds.top));
			mPoint.add(new PointF(bounds.right, bounds.bottom));
		}
		
		counvertToImageCordinate(mPoint);
		if(mView.getCutMode() == CUTMODE.FREE_FORM){
			// Each interior point is a control point for a curve that ends midway to the next
			// point, which smooths the traced stroke.
			for (int i = 0; i < mPoint.size(); i++) {
				if (i == 0) {
					p.moveTo(mPoint.get(i).x, mPoint.get(i).y);
				} else if (i == mPoint.size() - 1) {
					p.lineTo(mPoint.get(i - 1).x, mPoint.get(i - 1).y);
				} else {
					p.quadTo(mPoint.get(i - 1).x, mPoint.get(i - 1).y,
							(mPoint.get(i - 1).x + mPoint.get(i).x) / 2.0f,
							(mPoint.get(i - 1).y + mPoint.get(i).y) / 2.0f);
				}
			}
		} else {
			// The two corners appended above are the last two entries, now in bitmap pixels.
			PointF topLeft = mPoint.get(mPoint.size() - 2);
			PointF bottomRight = mPoint.get(mPoint.size() - 1);
			Matrix matrix = new Matrix();
			// FILL scales each axis on its own, so the outline's screen bounds land exactly on the
			// converted corners.
			matrix.setRectToRect(bounds, new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y),
					Matrix.ScaleToFit.FILL);
			mPath.transform(matrix, p);
		}
		showConfirmationDialog(bounds, p);
	}

	
	@Override
	public void onDoubleTapListener(Image img, CustomTouch.PointInfo touchPoint) {
		
	}

	@Override
	protected void onDestroy() {
		// Frees the preview if the activity ends while the dialog still holds one.
		if (mCroppedBitmap != null) {
			mCroppedBitmap.recycle();
			mCroppedBitmap = null;
		}
		super.onDestroy();
	}
}
