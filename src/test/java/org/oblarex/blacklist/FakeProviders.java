/*
 * Serves the contacts, call log, SMS, MMS and carriers authorities from one in-memory SQLite
 * database, so tests can seed rows and read back what the app writes. register builds the
 * provider, and its onCreate creates the SCHEMA tables; tests seed rows with add or addContact and
 * inspect them with rows. Every ContentProvider call maps its URI to a table through table, and
 * query, update and delete also narrow the rows to one parent through where. Each register call
 * yields a new provider with its own empty database.
 */
package org.oblarex.blacklist;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for Android's contacts, call log, SMS, MMS and carriers providers, one in-memory
 * table a path: content://com.android.contacts/data/phones is the table phones, content://sms
 * the table sms. A number in the path before the table (content://mms/5/addr) selects the rows
 * whose parent_id is that number.
 */
public class FakeProviders extends ContentProvider {
    /**
     * Android splits a semicolon-separated authority string into several authorities, so this one
     * provider answers for all five.
     */
    public static final String AUTHORITIES = "com.android.contacts;call_log;sms;mms;telephony";

    /**
     * The DEFAULTs matter: a contact or phone row added without those columns counts as visible
     * and as having a number, and send_to_voicemail stays 0 until the app sets it.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 1,"
                    + " in_visible_group INTEGER DEFAULT 1, send_to_voicemail INTEGER DEFAULT 0, contact_status TEXT,"
                    + " contact_presence INTEGER, photo_id INTEGER, lookup TEXT)",
            "CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT,"
                    + " in_visible_group INTEGER DEFAULT 1)",
            "CREATE TABLE photo (_id INTEGER PRIMARY KEY, parent_id INTEGER, data15 BLOB)",
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
                    + " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)",
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, body TEXT)",
            "CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, seen INTEGER, body TEXT)",
            "CREATE TABLE mms (_id INTEGER PRIMARY KEY, date INTEGER)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY, parent_id INTEGER, address TEXT, type INTEGER)",
            "CREATE TABLE carriers (_id INTEGER PRIMARY KEY, type TEXT, mmsc TEXT, mmsproxy TEXT, mmsport TEXT)",
    };

    private SQLiteDatabase db;

    /** Registers the stand-in for all five authorities and returns it. */
    public static FakeProviders register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITIES;
        return Robolectric.buildContentProvider(FakeProviders.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts as long as this provider.
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    /** Adds a row to a table and returns its id. */
    public long add(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come as column, value pairs. Each value is stored as its text, and SQLite's
        // INTEGER affinity turns numeric text such as "0" back into a number.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return db.insert(table, null, values);
    }

    /** Adds a contact with one number. */
    public long addContact(String name, String number) {
        long id = add("contacts", "display_name", name);
        // The phones row repeats the name and links back to the contact through contact_id.
        add("phones", "contact_id", id, "display_name", name, "data1", number);
        return id;
    }

    public Cursor rows(String table) {
        return db.query(table, null, null, null, null, null, "_id");
    }

    private String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        for (int i = path.size() - 1; i >= 0; i--) {
            if (!TextUtils.isDigitsOnly(path.get(i))) {
                return path.get(i);
            }
        }
        return uri.getAuthority();
    }

    private String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        for (int i = path.size() - 2; i >= 0; i--) {
            if (TextUtils.isDigitsOnly(path.get(i))) {
                String parent = "parent_id = " + path.get(i);
                return selection == null ? parent : "(" + selection + ") AND " + parent;
            }
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
