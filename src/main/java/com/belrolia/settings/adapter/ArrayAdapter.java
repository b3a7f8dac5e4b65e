package com.belrolia.settings.adapter;

import android.content.Context;

import java.util.List;

/**
 * List adapter over the caller's own list (no copy), so changes to that list show after
 * notifyDataSetChanged. Subclasses build the rows in getView.
 */
public abstract class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, List<T> objects) {
		super(context, 0, objects);
	}
}
