/*
 * Shows a saved creation from the file path in the "imgPath" extra and lets the user share it as a
 * PNG or delete it after confirming. That one path drives the display, the shared stream and the
 * delete. An interstitial ad shows on entry, and again on back when one is ready.
 */
package com.km.copypasteshape;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.copypasteshape.utils.BitmapUtil;

import java.io.File;

public class ImageDisplayScreen extends Activity {
	private static final String TAG = "KM";
	private ImageView imageView;
	String imagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_display_screen);
		imageView = (ImageView)findViewById(R.id.imageview_showimage);
		imagePath = getIntent().getStringExtra("imgPath");
		
		imageView.setImageBitmap(BitmapUtil.getImageFromSDCard(imagePath));
		imageView.invalidate();
		
		// Get tracker.
		Tracker t = ((ApplicationController)getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("ImageDisplayScreen");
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
	 * Sends the file as a stream through a chooser; any failure to build or start it is only
	 * logged.
	 */
	public void onShare(View v){
		try {
		    Intent share = new Intent(android.content.Intent.ACTION_SEND);
		    share.setType("image/png");
		    Uri uri = Uri.fromFile(new File(imagePath));
		    share.putExtra(Intent.EXTRA_STREAM, uri);
		    startActivity(Intent.createChooser(share, "My Photo"));

		} catch(Exception e) {
		    Log.v(TAG, "Error sharing photo");
		}
	}
	
	/**
	 * After confirmation the screen finishes whether or not the file was removed; the toast
	 * appears only when the delete succeeded.
	 */
	public void onDelete(View v){
		AlertDialog.Builder altdial = new AlertDialog.Builder(this);
		 
        altdial.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete File ?")
        .setMessage("Are you sure you want to delete Your Creation?. You will lose it permanently.")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	
        	File file = new File(imagePath); 
        	boolean deleted = file.delete();
        	if(deleted){
        		Toast.makeText(ImageDisplayScreen.this, "Creation deleted.", Toast.LENGTH_SHORT).show();
        	}
        	finish();
        	
        	}
        }
        	).setNegativeButton("No", null).show();
	}
}
