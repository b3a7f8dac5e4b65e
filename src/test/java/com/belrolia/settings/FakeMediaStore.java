/*
 * Serves audio and image rows from an in-memory SQLite database through the ContentProvider query
 * interface, so code under test that resolves media URIs gets real rows back. install registers
 * the provider under the "media" authority and onCreate builds both tables. addTone and addImage
 * insert rows and return the URI that query later decodes from its path segments. Only query reads
 * data; insert, delete, update and getType return null or 0.
 */
package com.belrolia.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The phone's media store, which the host lacks: audio and image rows in memory, queried the way
 * content://media/{internal,external}/{audio,images}/media[/id] are.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Created in onCreate with a null path, so it lives in memory only and each installed provider
     * starts with empty tables.
     */
    private SQLiteDatabase mDb;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, volume TEXT, _data TEXT, title TEXT,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
        mDb.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, volume TEXT, _data TEXT)");
        return true;
    }

    /**
     * Adds an internal tone of the given kind ("is_ringtone", "is_notification" or "is_alarm").
     */
    public Uri addTone(String kind, String title) {
        ContentValues values = new ContentValues();
        values.put("volume", "internal");
        values.put("_data", "/system/media/audio/" + title + ".ogg");
        values.put("title", title);
        values.put(kind, 1);
        long id = mDb.insert("audio", null, values);
        return Uri.parse("content://media/internal/audio/media/" + id);
    }

    public Uri addImage(String path) {
        ContentValues values = new ContentValues();
        values.put("volume", "external");
        values.put("_data", path);
        return Uri.parse("content://media/external/images/media/" + mDb.insert("images", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String where = "volume = '" + segments.get(0) + "'";
        if (segments.size() > 3) {
            where += " AND _id = " + Long.parseLong(segments.get(3));
        }
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
        }
        // Because the second segment names the table, "audio" and "images" are the only tables a
        // URI can reach.
        return mDb.query(segments.get(1), projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
