/*
 * Shows the device's images in one grid, first as a list of albums and then as the images of a
 * chosen album, and starts SetPhotoActivity with the image the user taps. The constructor queries
 * MediaStore once to build one Album per bucket id and shows them through AlbumAdapter. A tap in
 * album mode clears isAlbumView and runs fillGallery, which loads that bucket's image paths newest
 * first and swaps in an ImageAdapter; onBackPressed swaps back or, already in album mode, finishes
 * the tab activity. The values given to setCutImageUrl and setIsFromCut are read at tap time and
 * forwarded to the started activity.
 */
package com.km.copypasteshape.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.km.copypasteshape.R;
import com.km.copypasteshape.SetPhotoActivity;
import com.km.copypasteshape.TabActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;

public class LocalPhotosView {

	private GridView gridView;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RelativeLayout mView;

	private ImageAdapter imageAdapter;
	private AlbumAdapter albumAdapter;

	/**
	 * isAlbumView is true while the grid shows albums; the item click and back handlers branch on
	 * it to switch the grid between the two adapters.
	 */
	private boolean isCollage, isAlbumView;
	private boolean iscut;

	ArrayList<String> selectedItems;
	private ArrayList<String> imageUrls;
	private ArrayList<Album> mAlbumsList;
	/**
	 * Passed unchanged to SetPhotoActivity as isFromCut and editimagepath when an image is picked.
	 */
	private boolean mIsFromCut;
	private String cutImageUrl;

	public void onDone(View view) {
		// imageAdapter stays null until fillGallery has run for a first album, so this branch
		// means no album has been opened yet.
		if (imageAdapter == null) {
			Toast.makeText(mView.getContext(),
					"Select Photos from a Album first.", Toast.LENGTH_LONG).show();
			return;
		}
	}

	public void onDoneAlbum(View v) {
		if (imageAdapter == null) {
			Toast.makeText(mView.getContext(),
					"Select Photos from a Album first.", Toast.LENGTH_LONG).show();
			return;
		} else {
			selectedItems = imageAdapter.getCheckedItems();
			Intent data = new Intent();
			data.putExtra("list", selectedItems);
		}
	}

	public LocalPhotosView(Context context, RelativeLayout view) {
		mView = view;
		imageLoader = ImageLoader.getInstance();
		
		// Must run after mView is set, since it queries through mView's context, and before the
		// AlbumAdapter is built, since it creates mAlbumsList and sets album mode.
		fillAlbums();

		// Stub and empty-uri images are the platform gallery icon; loaded bitmaps are cached in
		// memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.drawable.ic_menu_gallery)
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
				.cacheInMemory().cacheOnDisc().build();
		albumAdapter = new AlbumAdapter(mView.getContext(), mAlbumsList);
		this.gridView = (GridView) mView.findViewById(R.id.gridview_local_photo);
		this.gridView.setAdapter(albumAdapter);
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks only act in album mode, where position indexes mAlbumsList, the list
				// AlbumAdapter shows; picks in image mode go through the toggle button's click
				// listener in ImageAdapter.
				if (isAlbumView) {
					isAlbumView = false;
					fillGallery(mAlbumsList.get(position).albumId);
				}
			}
		});
	}

	public void onBackPressed() {
		// In album mode back leaves the picker by finishing the tab activity; in image mode it
		// restores the album adapter, which still holds the list built at construction.
		if (isAlbumView){
			TabActivity.mTabActivity.finish();
		}
		else {
			isAlbumView = true;
			this.gridView.setAdapter(albumAdapter);
		}
	}

	/**
	 * Replaces imageUrls with the paths of the images whose bucket_id equals albumId, newest
	 * datetaken first, and sets a fresh ImageAdapter, so checks from an earlier album are dropped.
	 */
	private void fillGallery(String albumId) {
		String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		Cursor imagecursor = mView.getContext().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						"bucket_id=?", new String[] { albumId },
						"datetaken DESC");

		imageUrls = new ArrayList<String>();

		for (int i = 0; i < imagecursor.getCount(); i++) {
			imagecursor.moveToPosition(i);
			int dataColumnIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			imageUrls.add(imagecursor.getString(dataColumnIndex));
		}
		imagecursor.close();

		imageAdapter = new ImageAdapter(mView.getContext(), imageUrls);
		gridView.setAdapter(imageAdapter);
	}

	/**
	 * Builds mAlbumsList from one unsorted query over all external images. Example: rows in
	 * buckets A, B, A, C give three albums A, B, C, each with the name and path of the first row
	 * seen, because hset.add returns false for the second A.
	 */
	private void fillAlbums() {
		isAlbumView = true;
		mAlbumsList = new ArrayList<Album>();
		String[] columns = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID };
		Cursor imagecursor = mView.getContext().getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
						null, null);
		// Album ids already listed; only the first image of each album is kept
		HashSet<String> hset = new HashSet<String>();

		for (int i = 0; i < imagecursor.getCount(); i++) {
			Album album = new Album();
			imagecursor.moveToPosition(i);
			int dataColumnIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			int albumColumnIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int albumIdColumnIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			String albumName = imagecursor.getString(albumColumnIndex);
			album.setAlbumName(albumName);
			album.setImageUrl(imagecursor.getString(dataColumnIndex));
			album.albumId = imagecursor.getString(albumIdColumnIndex);
			if (hset.add(album.albumId)) {
				mAlbumsList.add(album);
			}
		}
		imagecursor.close();
	}

	/**
	 * Grid adapter for one album's image paths; mSparseBooleanArray maps a position to whether it
	 * has been checked, and a position never put reads as false.
	 */
	public class ImageAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;
		SparseBooleanArray mSparseBooleanArray;
		ArrayList<String> mList;

		public ImageAdapter(Context context, ArrayList<String> imageList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
			this.mList = imageList;

		}

		/**
		 * Returns checked paths in grid order: with five paths and positions 1 and 3 checked, it
		 * returns the second and fourth paths.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> mTempArry = new ArrayList<String>();

			for (int i = 0; i < mList.size(); i++) {
				if (mSparseBooleanArray.get(i)) {
					mTempArry.add(mList.get(i));
				}
			}

			return mTempArry;
		}

		@Override
		public int getCount() {
			// Counts the outer imageUrls field, the same list fillGallery passed in as mList.
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Cells are reused when convertView is given, so the image, tag and toggle state below
			// are set again for every position.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.row_multiphoto_item, null);
			}

			ToggleButton mButton = (ToggleButton) convertView.findViewById(R.id.toggleButton1);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			imageLoader.displayImage("file://" + imageUrls.get(position), imageView,
					options, new SimpleImageLoadingListener() {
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

			// The tag carries the position to the click listener, because a reused button may
			// later stand for a different position.
			mButton.setTag(position);
			mButton.setChecked(mSparseBooleanArray.get(position));
			mButton.setOnCheckedChangeListener(mCheckedChangeListener);

			mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A click marks this position checked, then starts SetPhotoActivity with the
					// lowest checked position's path as galleryPath and isGallery true, and
					// finishes the tab activity.
					mSparseBooleanArray.put((Integer) v.getTag(), true);

					ArrayList<String> selectedItems = imageAdapter.getCheckedItems();
					if (selectedItems.size() > 0){
						Intent intent = new Intent(mView.getContext(),SetPhotoActivity.class);
						intent.putExtra("editimagepath",cutImageUrl); 
						intent.putExtra("isFromCut", mIsFromCut);
						intent.putExtra("galleryPath", selectedItems.get(0));
						intent.putExtra("isGallery", true);
						mContext.startActivity(intent);
						TabActivity.mTabActivity.finish();
					}
				}
			});

			return convertView;
		}

		CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		};
	}

	/**
	 * Shows each Album as the thumbnail of its cover image with the bucket name under it.
	 */
	public class AlbumAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;
		ArrayList<Album> mList;

		public AlbumAdapter(Context context, ArrayList<Album> imageList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.mList = imageList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Album getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_album_item,
						null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView textview = (TextView) convertView.findViewById(R.id.albumName);

			imageLoader.displayImage("file://" + mList.get(position).imageUrl, imageView,
					options, new SimpleImageLoadingListener() {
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
			textview.setText(mList.get(position).albumName);
			return convertView;
		}

	}

	/**
	 * One MediaStore bucket: its display name, the path of the image used as its cover, and the
	 * bucket id that fillGallery filters on.
	 */
	public class Album {
		private String albumName;
		private String imageUrl;
		public String albumId;

		public void setAlbumName(String albumName) {
			this.albumName = albumName;
		}

		public String getAlbumName() {
			return albumName;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}

	public void setCutImageUrl(String filePath) {
		cutImageUrl = filePath;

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
