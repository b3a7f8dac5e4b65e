/*
 * Lists the stored log entries, each with a formatted time and its text, and clears them on a
 * button press. onResume reloads mData from DataHelper and sets a new LogAdapter, which reads
 * mData directly. The clear button deletes the stored log and swaps in an empty list, so the empty
 * view shows.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.settings.R;
import com.belrolia.settings.data.model._Log;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class ShowLogActivity extends Activity implements View.OnClickListener {

	private DataHelper mHelper;
	private ListView mListView;
	private Button mButtonClear;
	/**
	 * Shared with LogAdapter. It is replaced rather than changed in place, and a new adapter is
	 * set each time it is replaced.
	 */
	private ArrayList<_Log> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_log_layout);

		Util.setupAd(this);

		mHelper = DataHelper.getInstance(getApplicationContext());

		mListView = (ListView) findViewById(R.id.lvLog);
		mListView.setEmptyView(findViewById(R.id.tvEmpty));

		mButtonClear = (Button) findViewById(R.id.btClear);

		mButtonClear.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mData = mHelper.getLog();
		mListView.setAdapter(new LogAdapter());
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mButtonClear)) {
			mHelper.deleteLog();
			// An empty list makes getCount return 0, so the ListView shows its empty view.
			mData = new ArrayList<_Log>();
			mListView.setAdapter(new LogAdapter());
		}
	}

	private class LogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the rows are built only from getView
			// reading mData.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when none is passed in.
			if (convertView == null)
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.log_item, null);
			TextView time = (TextView) convertView.findViewById(R.id.tvTime);
			TextView content = (TextView) convertView.findViewById(R.id.tvContent);

			_Log l = mData.get(position);
			time.setText(getTime(l._time));
			content.setText(l._content);
			return convertView;
		}

	}

	private String getTime(long time) {
		// Formats in the default locale as short weekday, short month and unpadded day, then on a
		// second line the 12-hour padded hour, the minute and an upper-case AM/PM marker.
		return String.format("%1$ta, %1$tb %1$te\n%1$tI:%1$tM %1$Tp", new Date(time));
	}
}
