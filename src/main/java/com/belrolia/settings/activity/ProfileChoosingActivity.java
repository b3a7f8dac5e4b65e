/*
 * Lets the user pick one profile or "none" and returns the pick's id to the caller under
 * "profile_id". onCreate loads the preselected profile from the incoming id. onResume reloads
 * every profile into a ProfileAdapter, whose row 0 stands for no profile and whose row n shows
 * profile n-1. Row clicks and checkbox clicks both set mChosenProfile and redraw the list, so only
 * the matching row shows a check. The action bar's new button opens NewProfileActivity; its result
 * opens ProfileDetailActivity and makes the new profile the current pick.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.common.actionbar.ActionBar;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;

import java.util.ArrayList;

public class ProfileChoosingActivity extends Activity implements View.OnClickListener {

    private ListView mListView;
    private Button mOKButton, mCancelButton;
    private DataHelper mHelper;
    private ArrayList<Profile> mData;
    private Profile mChosenProfile;
    private ProfileAdapter mAdapter;

    /**
     * context is cast to Activity, so the caller must be an Activity to receive the result; pid
     * chooses the profile checked at first.
     */
    public static void start(Context context, int requestCode, int pid) {
        Intent in = new Intent(context, ProfileChoosingActivity.class);
        in.putExtra("profile_id", pid);
        ((Activity) context).startActivityForResult(in, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which Android otherwise
        // rejects.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full width with wrapped height gives the screen a dialog-like size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.profile_choosing_layout);
        Intent intent = getIntent();
        int id = 0;
        if (intent != null) {
            // Without the extra the id stays 0, and whether "none" starts checked then depends on
            // what getProfile(0) returns.
            id = intent.getIntExtra("profile_id", 0);
        }
        mHelper = DataHelper.getInstance(getApplicationContext());
        mChosenProfile = mHelper.getProfile(id);
        setupView();
    }

    @Override
    protected void onResume() {
        // Profiles are reloaded with a new adapter on each resume, so one created through
        // NewProfileActivity and ProfileDetailActivity shows up on return.
        fillData();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case Shared.NEW_PROFILE_REQUEST_CODE:
                Profile p = data.getParcelableExtra("profile");
                boolean checked = data.getBooleanExtra(
                        "load_current_settings", false);
                if (p != null) {
                    ProfileDetailActivity.start(this, p,
                            checked);
                    // The new profile becomes the pick, and the onResume reload then shows it
                    // checked.
                    mChosenProfile = p;
                }
                break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCancelButton)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.equals(mOKButton)) {
            // 0 means no profile, as returned when "none" is chosen.
            int id = 0;
            if (mChosenProfile != null) {
                id = mChosenProfile.getID();
            }
            Intent intent = new Intent();
            intent.putExtra("profile_id", id);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void fillData() {
        mData = mHelper.getAllProfiles();
        mAdapter = new ProfileAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
    }
    
    private void setupView() {
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mOKButton = (Button) findViewById(R.id.btOK);
        mCancelButton = (Button) findViewById(R.id.btCancel);
        mOKButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        ActionBar actB = (ActionBar) findViewById(R.id.actBar);
        actB.setTitle(R.string.select_profile);
        ActionBar.Action newAction = new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                Intent intent = new Intent(
                        getApplicationContext(), NewProfileActivity.class);
                startActivityForResult(intent, Shared.NEW_PROFILE_REQUEST_CODE);
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_new;
            }
        };
        actB.addAction(newAction);
    }

    private class ProfileAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // One extra row is kept at position 0 for "none".
            return mData.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are mapped by position into mData, so getItem and getItemId are not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is ignored.
            ItemHolder holder = new ItemHolder();
            View itemView = LayoutInflater.from(ProfileChoosingActivity.this.getApplicationContext())
                    .inflate(R.layout.profile_choose_item, null);
            holder.check = (CheckBox) itemView.findViewById(R.id.cbCheck);
            holder.check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final boolean checked = ((CheckBox) v).isChecked();
                    // Tapping a checked box checks it again, so a pick cannot be cleared this way,
                    // only replaced by checking another row.
                    if (checked) {
                        // The tag is the row's profile, or null on the "none" row, so checking
                        // "none" clears the pick.
                        mChosenProfile = (Profile) v.getTag();
                        notifyDataSetChanged();
                    } else {
                        ((CheckBox) v).setChecked(true);
                    }
                }
            });
            holder.icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            holder.name = (TextView) itemView.findViewById(R.id.tvName);
            if (pos > 0) {
                Profile p = mData.get(pos - 1);
                holder.icon.setImageResource(Shared.IconId
                        .getDrawableResId(p.getIconId()));
                holder.name.setText(p.getName());
                
                holder.check.setTag(p);
                // A row counts as chosen only when both id and name match, because mChosenProfile
                // may be a separate object from getProfile or the new-profile result.
                if (mChosenProfile != null && p.getID() == mChosenProfile.getID() && p.getName().equals(mChosenProfile.getName())) {
                    holder.check.setChecked(true);
                }
            } else {
                holder.icon.setImageResource(R.drawable.trans);
                holder.name.setText(R.string.none);
                holder.check.setTag(null);
                // The "none" row is checked exactly when no profile is picked.
                holder.check.setChecked(mChosenProfile == null);
            }
            return itemView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Position 0 is the "none" row; any other position p maps to mData[p - 1].
            if (position == 0) {
                mChosenProfile = null;
            } else {
                mChosenProfile = mData.get(position - 1);
            }
            notifyDataSetChanged();
        }
    }

    private class ItemHolder {
        public CheckBox check;
        public ImageView icon;
        public TextView name;
    }
}
