/*
 * Lists every profile and offers a new button, a tap to open details, and a long-press menu to
 * edit, change name and icon, or delete. The list is reloaded from DataHelper with a new adapter
 * on each resume. A new profile's result is passed on to ProfileDetailActivity together with its
 * load-current-settings flag. Deleting updates the database, the shown list and the stored
 * notification profile ids.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belrolia.settings.R;
import com.belrolia.settings.adapter.ProfileAdapter;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.Data;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;

public class ProfilesManagingActivity extends Activity {

    private ArrayList<Profile> mData;
    private ProfileAdapter mAdapter;
    private DataHelper mHelper;
    private ListView mProfileList;
    private Button mNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        mHelper = DataHelper.getInstance(getApplicationContext());
        setupView();
    }

    @Override
    protected void onResume() {
        fillData();
        super.onResume();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int index = info.position;
        // The profile under the long-pressed row, found by its list position.
        Profile p = (Profile) mProfileList.getItemAtPosition(index);
        switch (item.getItemId()) {
        case Shared.CONTEXT_MENU_EDIT_PROFILE:
            Intent intent = new Intent(this, ProfileDetailActivity.class);
            intent.putExtra("profile", p);
            startActivity(intent);
            break;
        case Shared.CONTEXT_MENU_CHANGE_PROFILE:
            Intent in = new Intent(this, NewProfileActivity.class);
            in.putExtra("profile", p);
            startActivity(in);
            break;
        case Shared.CONTEXT_MENU_DELETE_PROFILE:
            // Auto-saved profiles are never deleted; the user gets a short toast instead.
            if (p.isAutoSaved()) {
                ToastUtil.showToast(getApplicationContext(),
                        R.string.can_not_delete, Gravity.NO_GRAVITY, Toast.LENGTH_SHORT);
            } else {
                // A profile in use first starts ChangePhoneAttributesActivity with its id and two
                // false flags.
                if (p.getUsingState()) {
                    ChangePhoneAttributesActivity.start(this, p.getID(),
                            false, false);
                }
                int count = mHelper.deleteProfile(p);
                // The list and the notification ids change only when the delete reports at least
                // one row removed.
                if (count != 0) {
                    mData.remove(index);
                    mAdapter.notifyDataSetChanged();
                    if (AppConfiguration.getInstance(getApplicationContext())
                            .getNotificationVisibility()) {
                        String ids = mHelper.getAppConfig(
                                Data.CONFIG.KEY_NOTIFICATION_PROFILE_ID, "");
                        // The profile's "/id/" is removed from the stored notification id string
                        // and the toolbar is rebuilt. Example: stored "/3//5/" with profile 5
                        // deleted becomes "/3/".
                        if (!TextUtils.isEmpty(ids)
                                && ids.contains("/" + p.getID() + "/")) {
                            ids = ids.replace("/" + p.getID() + "/", "");
                            AppConfiguration.getInstance(getApplicationContext())
                                    .setChosenProfileForNotification(ids);
                            Util.showNotificationToolBar(getApplicationContext());
                        }
                    }
                }
            }
            break;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // These item ids are the ones that onContextItemSelected switches on; the last number
        // fixes menu order.
        menu.add(0, Shared.CONTEXT_MENU_EDIT_PROFILE, 0, R.string.edit);
        menu.add(0, Shared.CONTEXT_MENU_CHANGE_PROFILE, 1, R.string.change_profile_name_icon);
        menu.add(0, Shared.CONTEXT_MENU_DELETE_PROFILE, 2, R.string.delete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case Shared.NEW_PROFILE_REQUEST_CODE:
                Profile p = data.getParcelableExtra("profile");
                boolean checked = data.getBooleanExtra(
                        "load_current_settings", false);
                if (p != null) {
                    // The flag from NewProfileActivity goes to ProfileDetailActivity with the new
                    // profile.
                    ProfileDetailActivity.start(this, p,
                            checked);
                }
                break;
            }
        }
    }

    private void setupView() {
        findViewById(R.id.llNew).setVisibility(View.VISIBLE);
        mProfileList = (ListView) findViewById(R.id.listview);
        mProfileList.setEmptyView(findViewById(R.id.tvNoData));
        mProfileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Skips position -1 before reading the row's profile.
                if (position != -1) {
                    Intent intent = new Intent(ProfilesManagingActivity.this,
                            ProfileDetailActivity.class);
                    intent.putExtra("profile",
                            (Profile) parent.getItemAtPosition(position));
                    // No onActivityResult case handles this request code; the list refresh comes
                    // from onResume.
                    startActivityForResult(intent, Shared.PROFILE_DETAIL_REQUEST_CODE);
                }
            }
        });
        mNew = (Button) findViewById(R.id.btNew);
        mNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Free ad builds block creation once more than seven profiles exist. Example: with
                // 8 profiles a notice shows, and with 7 an eighth may be made.
                if (Util.isFree(ProfilesManagingActivity.this) && Util.isAdVersion(ProfilesManagingActivity.this) && mData != null && mData.size() > 7) {
                    Toast.makeText(ProfilesManagingActivity.this, R.string.buy_pro_notice, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(
                            getApplicationContext(), NewProfileActivity.class);
                    startActivityForResult(intent, Shared.NEW_PROFILE_REQUEST_CODE);
                }
            }
        });
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(mProfileList);
    }

    private void fillData() {
        // A new adapter over freshly loaded profiles replaces the old one on each resume.
        mData = mHelper.getAllProfiles();
        mAdapter = new ProfileAdapter(this, mData);
        mProfileList.setAdapter(mAdapter);
    }
}
