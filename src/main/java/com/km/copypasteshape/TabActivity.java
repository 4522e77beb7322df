/*
 * Hosts a photo picker with two panels, one for local photos and one for remote photos, each run
 * by its own view object built around a layout from activity_tab. onCreate gives the cut image
 * path and cut flag from the starting intent to both views, then logs a screen view and shows an
 * ad if one is ready. Two toggle buttons switch the visible panel and restyle themselves to match.
 */
package com.km.copypasteshape;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.copypasteshape.bean.AppConstant;
import com.km.copypasteshape.view.LocalPhotosView;
import com.km.copypasteshape.view.RemotePhotosView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TabActivity extends Activity {
	private LocalPhotosView mLocalPhoto;
	private RemotePhotosView mRemotePhoto;
	private RelativeLayout mRelativeLayoutLocalPhotos;
	private RelativeLayout mRelativeLayoutRemotePhotos;
	/**
	 * Copied from the isFromCut extra; false when the intent lacks it.
	 */
	public boolean mIsFromCut;
	/**
	 * Static handle to the latest created instance, set in onCreate and cleared in onDestroy.
	 */
	public static Activity mTabActivity;

	/**
	 * Stays null when the intent has no editimagepath extra, and is passed to both views as is.
	 */
	private String cutImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);

		Intent intent = getIntent();
		mTabActivity = this;
		if (intent != null && intent.getStringExtra("editimagepath") != null) {
			cutImageUrl = intent.getStringExtra("editimagepath");
		}
		if (intent != null) {
			mIsFromCut = intent.getBooleanExtra("isFromCut", false);
		}
		mRelativeLayoutLocalPhotos = (RelativeLayout) findViewById(R.id.layout_local_photo);
		mRelativeLayoutRemotePhotos = (RelativeLayout) findViewById(R.id.layout_remote_photo);

		// Each view wraps its own panel, so both layouts must be looked up before this.
		mLocalPhoto = new LocalPhotosView(this, mRelativeLayoutLocalPhotos);
		mRemotePhoto = new RemotePhotosView(this, mRelativeLayoutRemotePhotos);

		mLocalPhoto.setCutImageUrl(cutImageUrl);
		mRemotePhoto.setCutImageUrl(cutImageUrl);

		mLocalPhoto.setIsFromCut(mIsFromCut);
		mRemotePhoto.setIsFromCut(mIsFromCut);

		// The cast only works if the manifest's application class is ApplicationController.
		ApplicationController application = (ApplicationController) getApplication();
		Tracker tracker = application.getTracker();
		tracker.setScreenName("TabActivity");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}

	@Override
	public void onBackPressed() {
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
		if (mLocalPhoto != null) {
			mLocalPhoto.onBackPressed();
		}
	}

	public void onClickHelp(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("help_hint", AppConstant.HELP_TAP_ACTIVITY);
		startActivity(intent);
	}

	/**
	 * Works as a toggle: if the local panel is shown, tapping switches to remote, otherwise to
	 * local. isShown is also false when any ancestor is hidden.
	 */
	public void onClickLocalPhoto(View v) {

		if (mRelativeLayoutLocalPhotos.isShown()) {

			mRemotePhoto.setVisibility(true);
			mLocalPhoto.setVisibility(false);

			// The selected button gets the selected drawable and white text, and the other gets
			// the normal drawable and dark text.
			findViewById(R.id.button_local_photo).setBackgroundResource(
					R.drawable.toggle_userphoto_normal);
			findViewById(R.id.button_remote_photo).setBackgroundResource(
					R.drawable.toggle_remotephoto_selected);

			((Button) findViewById(R.id.button_local_photo)).setTextColor(Color
					.parseColor("#282d36"));
			((Button) findViewById(R.id.button_remote_photo))
					.setTextColor(Color.WHITE);

		} else {

			mLocalPhoto.setVisibility(true);
			mRemotePhoto.setVisibility(false);

			findViewById(R.id.button_local_photo).setBackgroundResource(
					R.drawable.toggle_userphoto_selected);
			findViewById(R.id.button_remote_photo).setBackgroundResource(
					R.drawable.toggle_remotephoto_normal);

			((Button) findViewById(R.id.button_local_photo))
					.setTextColor(Color.WHITE);
			((Button) findViewById(R.id.button_remote_photo))
					.setTextColor(Color.parseColor("#282d36"));

		}

	}

	public void onClickRemotePhoto(View v) {

		// Runs on every tap, before the visibility check, whichever way the toggle then goes.
		mRemotePhoto.refreshNetwork();

		if (mRelativeLayoutRemotePhotos.isShown()) {

			mRemotePhoto.setVisibility(false);
			mLocalPhoto.setVisibility(true);

			findViewById(R.id.button_remote_photo).setBackgroundResource(
					R.drawable.toggle_remotephoto_normal);
			findViewById(R.id.button_local_photo).setBackgroundResource(
					R.drawable.toggle_userphoto_selected);

			((Button) findViewById(R.id.button_local_photo))
					.setTextColor(Color.WHITE);
			((Button) findViewById(R.id.button_remote_photo)).setTextColor(Color
					.parseColor("#282d36"));

		} else {

			mLocalPhoto.setVisibility(false);
			mRemotePhoto.setVisibility(true);

			findViewById(R.id.button_remote_photo).setBackgroundResource(
					R.drawable.toggle_remotephoto_selected);
			findViewById(R.id.button_local_photo).setBackgroundResource(
					R.drawable.toggle_userphoto_normal);

			((Button) findViewById(R.id.button_local_photo))
					.setTextColor(Color.parseColor("#282d36"));
			((Button) findViewById(R.id.button_remote_photo))
					.setTextColor(Color.WHITE);

		}

	}

	@Override
	protected void onDestroy() {
		// Empties both caches of the shared ImageLoader, so images load afresh afterwards.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		// A newer instance may already have taken the static reference.
		if (mTabActivity == this) {
			mTabActivity = null;
		}

		super.onDestroy();
	}
}
