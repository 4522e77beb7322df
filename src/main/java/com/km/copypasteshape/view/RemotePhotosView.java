/*
 * Shows a grid of images listed by a remote service and starts SetPhotoActivity with the full URL
 * of the tapped one. The constructor wires the grid click, then calls refreshNetwork, which runs
 * ReadImageFromServerTask only while mWebPicture is empty. The task fetches an ImageResponse off
 * the main thread through a Retrofit client with a Gson converter, and onPostExecute either fills
 * the grid through a WebImageAdapter or shows a message. Creating that adapter stores the
 * response's base in mBase, which both thumbnail loading and the click handler put before image
 * paths.
 */
package com.km.copypasteshape.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.km.copypasteshape.R;
import com.km.copypasteshape.SetPhotoActivity;
import com.km.copypasteshape.TabActivity;
import com.km.copypasteshape.bean.ImageAPI;
import com.km.copypasteshape.bean.ImageResponse;
import com.km.copypasteshape.bean.NetworkUtils;
import com.km.copypasteshape.bean.WebPictures;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RemotePhotosView{
	private GridView mGridViewWebImages;
	private TextView mTextViewMsg;
	/**
	 * Starts empty so the first refreshNetwork fetches; replaced by the fetched list on success.
	 */
	private ArrayList<WebPictures> mWebPicture = new ArrayList<WebPictures>();
	/**
	 * URL prefix from the last successful response; null until a WebImageAdapter has been created.
	 */
	private String mBase;

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private Context mContext;
	private RelativeLayout mView;
	private String cutImageUrl;
	private boolean mIsFromCut;

	public RemotePhotosView(Context context, RelativeLayout view){

		mContext = context;
		mView = view;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loader)
		.showImageForEmptyUri(R.drawable.loader).cacheInMemory(true)
		.cacheOnDisk(true).build();

		mImageLoader = ImageLoader.getInstance();

		mGridViewWebImages = (GridView)mView.findViewById(R.id.gridview_web_images);
		mTextViewMsg = (TextView)mView.findViewById(R.id.textview_msg);

		mGridViewWebImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Connectivity is checked at tap time; the full URL joins mBase with the entry's
				// image path, while the grid cells use its thumbnail path.
				if(isNetworkAvailable()){
					String completeURL=mBase+mWebPicture.get(position).image;

					Intent intent = new Intent(mContext,SetPhotoActivity.class);
					intent.putExtra("editimagepath",cutImageUrl); 
					intent.putExtra("isFromCut", mIsFromCut);
					intent.putExtra("galleryPath", completeURL);
					intent.putExtra("isGallery", false);
					mContext.startActivity(intent);
					TabActivity.mTabActivity.finish();
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.lable_check_internet), Toast.LENGTH_SHORT).show();
				}
			}

		});

		refreshNetwork();

	}
	public void refreshNetwork(){
		// Once a list is loaded further calls do nothing; after a failed fetch the list is still
		// empty, so a call retries.
		if(mWebPicture.size()<1){
			new ReadImageFromServerTask().execute();	
		}
	}
	private class ReadImageFromServerTask extends AsyncTask<Void, Void, ImageResponse>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ImageResponse doInBackground(Void... params) {
			// Stays null when not connected, when the reachability check fails or when the call
			// throws; onPostExecute treats null as failure.
			ImageResponse imageResp = null;
			if (NetworkUtils.isConnected(mContext)) {
				if (NetworkUtils.connectionReachable()) {

					// LOWER_CASE_WITH_UNDERSCORES maps each Java field to its lowercase
					// underscored JSON key, and Date fields go through DateTypeAdapter.
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
							.registerTypeAdapter( Date.class, new DateTypeAdapter())
							.create();
					final RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint("http://apps.example")
					.setConverter(new GsonConverter(gson))
					.build();

					restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);					
					try {
						ImageAPI apiMethods = restAdapter.create(ImageAPI.class);
						imageResp = apiMethods.getImageList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return imageResp;
		}
		@Override
		protected void onPostExecute(ImageResponse result) {
			// Success needs a response with a non-null base and at least one image; anything else
			// hides the grid and shows a message in its place.
			if(result!=null&&result.base!=null && result.images!=null&& result.images.size()>0){

				String base = result.base;
				mWebPicture = result.images;
				WebImageAdapter adapter = new WebImageAdapter(mContext,base,mWebPicture);
				mGridViewWebImages.setVisibility(View.VISIBLE);
				mTextViewMsg.setVisibility(View.GONE);
				mGridViewWebImages.setAdapter(adapter);

			}else{
				// When the device is online the failure shows the fetching message, otherwise the
				// check-internet message.
				if(isNetworkAvailable()){
					mTextViewMsg.setText(mContext.getString(R.string.lable_fetching_image));		
				}else{
					mTextViewMsg.setText(mContext.getString(R.string.lable_check_internet));	
				}
				mTextViewMsg.setVisibility(View.VISIBLE);
				mGridViewWebImages.setVisibility(View.GONE);
			}

			super.onPostExecute(result);

		}
	}
	public void setCutImageUrl(String filePath) {
		cutImageUrl = filePath;
	}

	public class WebImageAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		ArrayList<WebPictures> mList;

		public WebImageAdapter(Context context,String base, ArrayList<WebPictures> imageList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

			this.mList = imageList;
			// Writes the outer mBase as a side effect, so full URLs can be built only after an
			// adapter exists.
			mBase = base;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public WebPictures getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_web_image, null);

			}
			ImageView  imageView = (ImageView) convertView.findViewById(R.id.imageview_web_image);

			// The thumbnail URL is mBase plus the entry's thumbnail path; R.drawable.loader shows
			// while loading, and the image fades in once loaded.
			mImageLoader.displayImage(
					(mBase+(mList.get(position).thumbnail)),
					imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							Animation anim = AnimationUtils.loadAnimation(
									view.getContext(), R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}
					});

			return convertView;
		}


	}
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
	public void setIsFromCut(boolean isFromCut) {
		mIsFromCut = isFromCut;
	}
	/**
	 * true shows the root layout; false sets it GONE so it takes no space.
	 */
	public void setVisibility(boolean flag) {
		if(flag) {
			mView.setVisibility(View.VISIBLE);
		}
		else {
			mView.setVisibility(View.GONE);
		}
		
	}
}
