/*
 * Lets the user place cut-out images as movable stickers on a background photo and save the result
 * as a PNG. onCreate loads the background in one of two ways. It either decodes a file path
 * directly, with downsampling and EXIF rotation, or loads a URI asynchronously through the image
 * loader. Either way the background is fitted to the screen and handed to the StickerView,
 * together with an optional initial cut image. Meanwhile an AsyncTask lists the files in the cut
 * folder, sorts them with SortComparator and builds a scrolling strip of thumbnails; tapping one
 * adds it as a sticker, and when the screen follows the cutting step the first listed file is
 * added automatically. Saving renders the view to a bitmap in a background task and writes it to
 * the output folder.
 */
package com.km.copypasteshape;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.copypasteshape.bean.AppConstant;
import com.km.copypasteshape.bean.CustomTouch;
import com.km.copypasteshape.bean.ImageObject;
import com.km.copypasteshape.bean.Paste;
import com.km.copypasteshape.bean.ScalingUtilities;
import com.km.copypasteshape.utils.SortComparator;
import com.km.copypasteshape.utils.Util;
import com.km.copypasteshape.view.StickerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SetPhotoActivity extends Activity implements StickerView.ClickListener
{

	/**
	 * Cut image decoded from the "editimagepath" extra; it becomes the first sticker once a
	 * background exists and is recycled in onDestroy.
	 */
	private Bitmap mBmpImage;
	/**
	 * Background photo, scaled to fit the screen; saveImage refuses to run while this is null.
	 */
	private Bitmap mBmpGallery;
	private StickerView mPhotoSortrView;
	private Resources res;
	private int displayWidth;
	private int displayHeight;
	private TextView mTextViewHelp, mTextViewSave;
	/**
	 * Sticker object added most recently from the cut image or a cut file; addFirstSticker removes
	 * it from the view before replacing it.
	 */
	private ImageObject mCutImageObject;

	/**
	 * Read from the "isFromCut" extra; when true, the first sorted cut file is added as a sticker
	 * as soon as the list has loaded.
	 */
	public boolean mIsFromCut;
	private LinearLayout linearLayout_cut_photo;
	private LinearLayout mLinearLayoutCutImages;
	private HorizontalScrollView mHSVCutImage;
	/**
	 * Number of cut files found; zero hides the thumbnail scroller.
	 */
	private int mPasteListSize = 0;
	private ProgressDialog mProgressLoading;

	private ImageLoader mImageLoader;
	private TextView textView_paste;
	AlertDialog alertDialog;
	private Animation anim;
	private DisplayImageOptions options;

	/**
	 * Save progress dialog; BackgroundTask creates it only when null and clears it when done, so
	 * repeated saves never stack dialogs.
	 */
	public ProgressDialog pd;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_set_photo);

		// Must run before either decode path, because both scale the background to displayWidth
		// and displayHeight.
		getMetrics(getResources());

		mProgressLoading = new ProgressDialog(this);
		mProgressLoading.setMessage("Loading Image...");
		mProgressLoading.setCancelable(false);

		mImageLoader = ImageLoader.getInstance();

		// Emptying both caches on entry means every image loaded here is decoded from the files as
		// they are now, not from earlier cached copies.
		mImageLoader.clearDiskCache();
		mImageLoader.clearMemoryCache();

		mPhotoSortrView = (StickerView) findViewById(R.id.photoView);
		mPhotoSortrView.setOnLongClickListener(this);

		mLinearLayoutCutImages = (LinearLayout) findViewById(R.id.linearLayout_cut_image_container);
		linearLayout_cut_photo = (LinearLayout) findViewById(R.id.linearLayout_cut_photo);
		mHSVCutImage = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_cut_images);
		res = getResources();
		linearLayout_cut_photo.setVisibility(View.GONE);

		mTextViewHelp = (TextView) findViewById(R.id.textView_help);
		mTextViewSave = (TextView) findViewById(R.id.textView_save);
		textView_paste = (TextView) findViewById(R.id.textView_paste);

		// Thumbnail options: the loader drawable serves as placeholder, results are disk-cached,
		// and each thumbnail is stretched to 200x200 without filtering, ignoring its aspect ratio.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loader)
			.showImageForEmptyUri(R.drawable.loader).cacheOnDisk(true).postProcessor(new BitmapProcessor() {

			@Override
			public Bitmap process(Bitmap bmp)
			{
				return Bitmap.createScaledBitmap(bmp, 200, 200, false);
			}
		}).build();

		Intent intent = getIntent();
		anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		if (intent != null)
		{
			mIsFromCut = intent.getBooleanExtra("isFromCut", false);
			// for cut
			String url = intent.getStringExtra("editimagepath");

			String gallery = intent.getStringExtra("galleryPath");
			boolean isGallery = intent.getBooleanExtra("isGallery", true);

			// isEmpty covers both a missing extra and an empty path, so mBmpImage then stays null
			// and no initial sticker is added.
			if (!TextUtils.isEmpty(url))
			{
				mBmpImage = getBitmapFromPath(url);
			}
			// A missing "isGallery" extra counts as true, so "galleryPath" is treated as a local
			// file path; otherwise it is passed to the image loader as a URI.
			if (isGallery)
			{
				try
				{
					// Any exception here, including a missing file, shows the unsupported-file
					// toast and closes the screen.
					mBmpGallery = decodeUri(gallery);
					if (mBmpGallery != null)
					{
						mBmpGallery = ScalingUtilities.createScaledBitmap(mBmpGallery, displayWidth, displayHeight,
							ScalingUtilities.ScalingLogic.FIT);

						mPhotoSortrView.setBitmap(mBmpGallery);

						// The cut image is added only after setBitmap, so a sticker is never
						// placed on a view without a background.
						if (mBmpImage != null)
						{
							mCutImageObject = new ImageObject(mBmpImage, res);
							mPhotoSortrView.init(mCutImageObject);
							mPhotoSortrView.loadImages(SetPhotoActivity.this, false);
							mPhotoSortrView.invalidate();
						}
					}
					else
					{
						Toast.makeText(this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
						finish();

					}
				}
				catch (Exception e)
				{
					Toast.makeText(this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
					finish();
				}
			}
			else
			{
				// Asynchronous path: the progress dialog covers the load, and a null bitmap shows
				// a toast but, unlike the file path, leaves the screen open.
				mImageLoader.loadImage(gallery, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						mProgressLoading.show();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						mProgressLoading.dismiss();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						mBmpGallery = loadedImage;
						if (mBmpGallery != null)
						{
							mBmpGallery = ScalingUtilities.createScaledBitmap(mBmpGallery, displayWidth, displayHeight,
								ScalingUtilities.ScalingLogic.FIT);

							mPhotoSortrView.setBitmap(mBmpGallery);

							if (mBmpImage != null)
							{
								mCutImageObject = new ImageObject(mBmpImage, res);
								mPhotoSortrView.init(mCutImageObject);
								mPhotoSortrView.loadImages(SetPhotoActivity.this, false);
								mPhotoSortrView.invalidate();
							}
							mProgressLoading.dismiss();
						}
						else
						{
							mProgressLoading.dismiss();
							Toast.makeText(SetPhotoActivity.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG)
								.show();

						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
						mProgressLoading.dismiss();
					}
				});
			}

			// Runs whichever path was taken, so listing the cut files can overlap the asynchronous
			// background load.
			fetchAndSortPasteResources();
		}

		mTextViewHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				onClickHelp(null);
			}
		});

		mTextViewSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				saveImage(null);
			}
		});

		textView_paste.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				onClickPaste(null);
			}
		});
		// Google Analytics
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("SetPhotoActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
	}
	
	public Bitmap getBitmapFromPath(String path)
	{
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Saving needs both a background and at least one sticker; each missing precondition gets its
	 * own toast.
	 */
	public void saveImage(View view)
	{
		if (mBmpGallery != null)
		{
			if (mPhotoSortrView.getImages().size() > 0)
			{
				new BackgroundTask().execute();
			}
			else
			{
				Toast.makeText(this, getString(R.string.add_images_to_save), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_save), Toast.LENGTH_LONG).show();
		}
	}

	public void onClickHelp(View view)
	{
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("help_hint", "paste_activity");
		startActivity(intent);
	}

	/**
	 * Toggles the thumbnail panel, whose visibility onBackPressed also checks.
	 */
	public void onClickPaste(View view)
	{
		if (linearLayout_cut_photo.isShown())
		{
			linearLayout_cut_photo.setVisibility(View.GONE);
		}
		else
		{
			linearLayout_cut_photo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back first closes the thumbnail panel, then any open sticker dialog; only when neither is
	 * showing does it leave the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if (linearLayout_cut_photo.isShown())
		{
			linearLayout_cut_photo.setVisibility(View.GONE);
		}
		else if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
		else
		{
			if (AdMobManager.isReady(getApplication()))
			{
				AdMobManager.show();
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Both bitmaps owned by this screen are recycled and nulled before the caches are cleared,
		// mirroring the clearing done in onCreate.
		if (mBmpGallery != null)
		{
			mBmpGallery.recycle();
			mBmpGallery = null;
		}

		if (mBmpImage != null)
		{
			mBmpImage.recycle();
			mBmpImage = null;
		}
		releaseResource();
		if (mImageLoader != null)
		{
			mImageLoader.clearDiskCache();
			mImageLoader.clearMemoryCache();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{

		super.onPause();
	}

	/**
	 * Assigns the sides by orientation rather than trusting widthPixels. For example, a 1080x1920
	 * screen gives 1080 wide and 1920 high in portrait, and 1920 wide and 1080 high in landscape.
	 */
	@SuppressWarnings("deprecation")
	private void getMetrics(Resources res)
	{
		DisplayMetrics dimension = res.getDisplayMetrics();

		// in landscape the width is the longer side, otherwise the shorter one
		displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
			? Math.max(dimension.widthPixels, dimension.heightPixels)
			: Math.min(dimension.widthPixels, dimension.heightPixels);
		displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
			? Math.min(dimension.widthPixels, dimension.heightPixels)
			: Math.max(dimension.widthPixels, dimension.heightPixels);

	}

	/**
	 * Decodes a local file in two passes: first the bounds only, to choose a power-of-two sample
	 * size against the smaller display side, then the real pixels, rotated afterwards to match
	 * EXIF orientation.
	 */
	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException
	{

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		File file = new File(selectedImage);

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The bounds-only pass reads the dimensions without allocating pixels; the stream is
		// consumed, so the file is opened again for the second pass.
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(file);
		BitmapFactory.decodeStream(in, null, o);
		Util.closeSilently(in);

		// define angle
		int angle = 0;
		try
		{
			// If reading EXIF fails, angle stays 0 and the image is kept unrotated.
			ExifInterface exif = new ExifInterface(selectedImage);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			{
				angle = 90;
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			{
				angle = 180;
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			{
				angle = 270;
			}
			Log.v("KM", "Angle =" + angle);

		}
		catch (IOException e1)
		{

		}

		// The new size we want to scale to
		final int REQUIRED_SIZE;
		// The target is the smaller display side, for example 1080 on a 1080x1920 display.
		if (width < height) REQUIRED_SIZE = width;
		else
			REQUIRED_SIZE = height;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		while (true)
		{
			// Halving stops as soon as either side would fall below the target, so both sampled
			// sides stay at or above it. For example, with a target of 1080, an 8000x6000 image
			// passes through 4000x3000 and 2000x1500, then stops at scale 4 because 1000 < 1080.
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
			{
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The sample size is the scale found above. For example, a 4000x3000 file becomes a
		// 2000x1500 bitmap.
		o2.inSampleSize = scale;

		in = new FileInputStream(file);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
		Util.closeSilently(in);

		if (angle != 0)
		{
			// Rotate to match the EXIF orientation
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// A 90 or 270 degree rotation swaps width and height; the unrotated bitmap is recycled
			// at once so two full copies do not stay in memory.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = rotatedBitmap;
		}

		return bitmap;

	}

	/**
	 * Lists the cut folder on a background thread, then builds the thumbnail strip on the UI
	 * thread behind a spinner that cannot be cancelled.
	 */
	private void fetchAndSortPasteResources()
	{

		new AsyncTask<String, Integer, ArrayList<Paste>>() {
			ProgressDialog p;

			@Override
			protected void onPreExecute()
			{
				p = new ProgressDialog(SetPhotoActivity.this);
				p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				p.setCancelable(false);
				p.setMessage("Loading...");
				p.show();

			}

			@Override
			protected ArrayList<Paste> doInBackground(String... params)
			{

				ArrayList<Paste> mList = new ArrayList<Paste>();
				File directory = new File(AppConstant.CUT);

				if (directory.exists())
				{
					File[] files = directory.listFiles();
					for (int i = 0; i < files.length; i++)
					{
						// Only plain files become Paste entries; subdirectories are skipped.
						if (files[i].isFile())
						{
							Paste p = new Paste();
							p.setModifiedDate(files[i].lastModified());
							p.setUrl(files[i].getAbsolutePath());
							mList.add(p);

						}
					}
				}

				// The order set here decides which file addFirstSticker uses and the left-to-right
				// order of the thumbnails.
				Collections.sort(mList, new SortComparator());

				return mList;
			}

			@Override
			protected void onPostExecute(ArrayList<Paste> result)
			{
				if (result != null)
				{
					populatePasteList(result);

				}

				if (mIsFromCut)
				{
					addFirstSticker(result);
				}

				if (p != null && p.isShowing())
				{
					p.dismiss();
				}

				mPasteListSize = result.size();

				if (mPasteListSize == 0)
				{
					mHSVCutImage.setVisibility(View.INVISIBLE);
				}

				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Loads the file at index 0 and swaps it in for the current sticker, so an image that also
	 * came from "editimagepath" is not shown twice; an empty list does nothing.
	 */
	private void addFirstSticker(ArrayList<Paste> pastList)
	{
		if (pastList.size() > 0)
		{
			mImageLoader.loadImage("file://" + pastList.get(0).getUrl(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					super.onLoadingComplete(imageUri, view, loadedImage);
					Resources res = getResources();
					if (mCutImageObject != null)
					{
						mPhotoSortrView.removeImageObject(mCutImageObject);
						mCutImageObject = null;
					}
					mCutImageObject = new ImageObject(loadedImage, res);
					mPhotoSortrView.init(mCutImageObject);
					mPhotoSortrView.loadImages(SetPhotoActivity.this, false);
					mPhotoSortrView.invalidate();
				}
			});
		}

	}

	/**
	 * Each thumbnail keeps its file path as its tag. A tap reads the path back and loads the full
	 * image as a new sticker, without removing earlier ones, unlike addFirstSticker.
	 */
	private void populatePasteList(ArrayList<Paste> mList)
	{
		LayoutInflater layoutInflater = (LayoutInflater) this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < mList.size(); i++)
		{
			RelativeLayout icon = (RelativeLayout) layoutInflater.inflate(R.layout.layout_paste_item, null);
			icon.setTag(mList.get(i).getUrl());

			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					String url = (String) v.getTag();
					mImageLoader.loadImage("file://" + url, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
						{
							super.onLoadingComplete(imageUri, view, loadedImage);

							Resources res = getResources();
							mCutImageObject = new ImageObject(loadedImage, res);
							mPhotoSortrView.init(mCutImageObject);
							mPhotoSortrView.loadImages(SetPhotoActivity.this, false);
							mPhotoSortrView.invalidate();

						}
					});

				}
			});
			final ImageView imgIcon = (ImageView) icon.findViewById(R.id.imageViewCategoryIcon);

			// A single fade-in animation object is reused by every thumbnail as its image finishes
			// loading; after releaseResource nulls it, loads still in progress skip the animation.
			mImageLoader.displayImage(("file://" + mList.get(i).getUrl()), imgIcon, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (anim != null)
						{
							imgIcon.setAnimation(anim);
							anim.start();
						}

					}

				});

			mLinearLayoutCutImages.addView(icon);
		}
	}

	/** Returns whether the picture was written. */
	private boolean saveOutput(Bitmap bitmap)
	{
		// Creates the output folder when absent, then names the file by the current time in
		// milliseconds.
		String stringPath = AppConstant.OUTPUT;
		File dir = new File(stringPath);
		if (dir.exists() == false)
		{
			dir.mkdirs();
		}
		File file = new File(dir + File.separator + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		boolean saved = false;
		try
		{
			// Any failure here leaves saved false. Control still reaches the recycle step below.
			if (!file.exists()) file.createNewFile();
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect; saved reflects whether
			// compress succeeded.
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			saved = false;
			e.printStackTrace();
		}
		finally
		{
			Util.closeSilently(out);
		}

		// The bitmap is recycled whether or not the write succeeded, so callers must not use it
		// after this returns.
		if (bitmap != null)
		{
			bitmap.recycle();
			System.gc();
		}
		return saved;
	}

	private void releaseResource()
	{
		options = null;
		anim = null;

	}

	/**
	 * Renders and writes the composite away from the UI thread; the toast in onPostExecute reports
	 * success or failure.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			if (pd == null)
			{
				pd = new ProgressDialog(SetPhotoActivity.this);
				pd.setCancelable(false);
				pd.setTitle("Please Wait");
				pd.setMessage("Save process in progress....");
				pd.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The rendered bitmap is handed to saveOutput, which writes it and then recycles it.
			Bitmap saveBitmap = mPhotoSortrView.getSavedBitmap();
			return saveOutput(saveBitmap);
		}

		@Override
		protected void onPostExecute(Boolean saved)
		{
			if (pd != null)
			{
				pd.dismiss();
				pd = null;
			}
			Toast.makeText(SetPhotoActivity.this, saved ? "Photo Saved. Can be viewed from \"Your Creations\" anytime."
				: getString(R.string.save_failed), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Single taps on a sticker are ignored.
	 */
	public void onClickListener(Object img, CustomTouch.PointInfo mCurrentInfo)
	{

	}

	/**
	 * A double tap on an ImageObject sticker opens a list of options from R.array.Options1; the
	 * dialog is kept in alertDialog so that Back can dismiss it.
	 */
	@Override
	public void onDoubletapListener(Object img, CustomTouch.PointInfo mCurrentInfo)
	{
		if (img != null && img instanceof ImageObject)
		{

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// set title
			alertDialogBuilder.setTitle("Choose your option");

			if (img instanceof ImageObject)
			{
				String mListArray[] = getResources().getStringArray(R.array.Options1);
				alertDialogBuilder.setItems(mListArray, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Only the first option acts: it removes the tapped sticker and redraws;
						// the other items just close the dialog.
						if (which == 0)
						{
							mPhotoSortrView.delete(img);
							mPhotoSortrView.invalidate();
						}
					}
				});
			}

			alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		}

	}
}
