/*
 * Holds a ringtone's id, title and path and derives a media content Uri from them. When no Uri has
 * been set and the id is not -1, setPath and getUri append "/" plus the id to a bare audio media
 * collection Uri so that it points at a single item.
 */
package com.belrolia.settings.data.model;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class RingtoneUri {
	
	private int mId = -1;
	private String mTitle;
	private String mPath = "";
	private Uri mUri = null;
	
	public void setId(int id)
	{
		mId = id;
	}
	public int getId()
	{
		return mId;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
	public String getTitle()
	{
		return mTitle;
	}
	
	/**
	 * Null or empty paths are ignored. setId must run before setPath, because with the id still at
	 * -1 no Uri is built.
	 */
	public void setPath(String path)
	{
		if (!TextUtils.isEmpty(path))
		{		
			mPath = path;
			if (mUri == null && mId != -1) 
			{				
				Uri u = MediaStore.Audio.Media.getContentUriForPath(path);
				String temp = u.toString();
				// Only a collection Uri with no item segment is extended: for id 42,
				// ".../external/audio/media" becomes ".../external/audio/media/42".
				if ((temp.contains("internal/audio/media") && !temp.contains("internal/audio/media/")) 
						|| (temp.contains("external/audio/media") && !temp.contains("external/audio/media/")))
				{
					temp += "/" + mId;
					u = Uri.parse(temp);
					mUri = u;
				}
			}
		}
	}
	public String getPath()
	{
		return mPath;
	}
	
	public void setUri(Uri uri)
	{
		if (uri != null)
		{
			mUri = uri;
		}
	}
	public Uri getUri()
	{
		if (mUri == null && !TextUtils.isEmpty(mPath) && mId != -1) 
		{
			Uri u = Uri.parse(mPath);
			String temp = u.toString();
			// Unlike setPath, this method only handles the internal collection.
			if (temp.contains("internal/audio/media") && !temp.contains("internal/audio/media/")) 
			{				
				temp += "/" + mId;
				u = Uri.parse(temp);			
				mUri = u;
			}
		}
		
		
		
		return mUri;
	}
}
