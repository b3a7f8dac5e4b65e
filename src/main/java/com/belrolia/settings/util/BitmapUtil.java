/*
 * Converts between Bitmaps and PNG byte arrays, and loads Bitmaps from app resources or through an
 * AssetManager. It also has one helper that shrinks a bitmap to fit a box while keeping its aspect
 * ratio. The byte-array and asset loaders return null instead of passing on read or decode
 * failures.
 */
package com.belrolia.settings.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil
{
	/**
	 * Returns null for a null or empty array, and also when decoding fails. Any Throwable from
	 * decodeByteArray is caught, including out-of-memory errors.
	 */
	public static Bitmap fromByte(byte[] byteArray)
	{
		Bitmap resultBitmap = null;
		if ((byteArray == null) || (byteArray.length == 0))
		{
			resultBitmap = null;
		}
		else
		{
			try
			{
				resultBitmap = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length);
			}
			catch (Throwable e)
			{
				resultBitmap = null;
			}
		}
		return resultBitmap;
	}

	public static byte[] toByte(Bitmap bitmap)
	{
		byte[] buffer = null;
		if (bitmap == null)
		{
			buffer = null;
		}
		else
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 100 has no effect, and fromByte can decode
			// the result back.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			buffer = baos.toByteArray();
		}
		return buffer;
	}

	/**
	 * The bitmap must be non-null. Example: fitting 400x200 into 100x100 gives factors 4 and 2.
	 * The larger one, 4, divides both sides, so the result is 100x50 and fits both bounds.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, float width, float height)
	{
		// A bitmap is returned as is only when it is strictly smaller on both sides. One equal to
		// a bound still goes through createScaledBitmap.
		if (width > bitmap.getWidth() && height > bitmap.getHeight())
		{
			// already fits, keep the original bitmap
		}
		else
		{
			float factorWidth = (float) bitmap.getWidth() / width;
			float factorHeight = (float) bitmap.getHeight() / height;
			if (factorHeight <= factorWidth)
				factorHeight = factorWidth;
			int resizeWidth = (int) (bitmap.getWidth() / factorHeight);
			int resizeHeight = (int) (bitmap.getHeight() / factorHeight);
			bitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth,
					resizeHeight, false);
		}
		return bitmap;
	}

	public static String ASSET_ICON_FOLDER = "icons";

	/**
	 * Ignores its argument and returns whatever ASSET_ICON_FOLDER currently holds; that field is
	 * not final.
	 */
	public static String getResourceDir(Activity ctx)
	{
		return ASSET_ICON_FOLDER;
	}

	public static Bitmap fromResource(Context context, int iconID)
	{
		Resources res = context.getResources();
		Bitmap resultBitmap = BitmapFactory.decodeResource(res, iconID);
		return resultBitmap;
	}

	public static Bitmap fromAssets(AssetManager assetManager, String fileName)
	{
		Bitmap resultBitmap = null;
		try
		{
			InputStream iconStream = assetManager.open(fileName);
			resultBitmap = BitmapFactory.decodeStream(iconStream);
			iconStream.close();
		}
		catch (IOException iox)
		{
			resultBitmap = null;
		}
		return resultBitmap;
	}

	/**
	 * Decodes the resource and re-encodes it as PNG. A null decode result gives null bytes.
	 */
	public static byte[] toByte(Context context, int iconID)
	{
		Bitmap iconBitmap = null;
		Resources res = context.getResources();
		iconBitmap = BitmapFactory.decodeResource(res, iconID);

		return BitmapUtil.toByte(iconBitmap);
	}
}
