package com.belrolia.settings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belrolia.settings.R;
import com.belrolia.settings.util.BitmapUtil;

import java.util.ArrayList;

/**
 * Thumbnails of the wallpaper image files for the Gallery, one per path of the caller's list.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<String> mPaths;
	private final int mSize;

	public ImageAdapter(Context context, ArrayList<String> paths) {
		mContext = context;
		mPaths = paths;
		mSize = context.getResources().getDimensionPixelSize(R.dimen.item_iv_size);
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		image.setLayoutParams(new Gallery.LayoutParams(mSize, mSize));
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setImageBitmap(decodeThumbnail(mPaths.get(position)));
		return image;
	}

	/**
	 * Decodes at a reduced sample size, so a large photo doesn't fill the memory. Null when the
	 * file can't be read.
	 */
	private Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / mSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : BitmapUtil.resizeBitmap(bitmap, mSize, mSize);
	}
}
