/*
 * Registered under ContactsContract.AUTHORITY by register, this provider answers the test's
 * resolver in place of the phone's. add fills its in-memory table, and query chooses a lookup from
 * the URI's path segments. insert, update and delete change nothing.
 */
package com.jalveza.etk.Views;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (ContactsContract), for the screens that pick a
 * contact or look up a contact's name. One SQLite table of phone rows (_id, contact_id,
 * display_name, data1 = number, data15 = photo) answers the three queries the screens make:
 * data/phones with their own projection and selection, data/<id> (the picker's answer) and
 * contacts/<id>/photo. Like the real provider it refuses lookups without READ_CONTACTS, while
 * the picked row stays readable (the picker grants its URI to the caller).
 */
public class ContactsProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Robolectric creates the provider and calls onCreate here, so db exists before any add.
     */
    public static ContactsProviderStandIn register() {
        return Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    /** Adds a phone row of a new contact and returns the URI the contact picker hands back. */
    public Uri add(String name, String number, byte[] photo) {
        ContentValues row = new ContentValues();
        row.put("display_name", name);
        row.put("data1", number);
        row.put("data15", photo);
        // The first insert gets _id 1 and contact_id is then set to 1, so each contact has exactly
        // one phone row. The returned URI ends in data/1.
        long id = db.insert("data", null, row);
        db.execSQL("UPDATE data SET contact_id = _id WHERE _id = ?", new Object[]{id});
        return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which lives only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data15 BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        // Every lookup except data/<id> needs READ_CONTACTS, including data/phones and
        // contacts/<id>/photo. Every URI is expected to have at least two path segments.
        if (!path.get(0).equals("data") || path.get(1).equals("phones")) {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("READ_CONTACTS");
            }
        }
        if (path.get(0).equals("contacts")) {
            // contacts/<id>/photo selects rows by contact_id and ignores the third segment; the
            // caller's projection picks the column, such as data15.
            return db.query("data", projection, "contact_id = ?", new String[]{path.get(1)}, null, null, null);
        }
        if (path.get(1).equals("phones")) {
            // data/phones passes the caller's selection, arguments and order straight to SQLite,
            // so any column names they use must be this table's.
            return db.query("data", projection, selection, args, null, null, order);
        }
        // Any other data/<id>, such as the data/1 that add returns, reads one row by _id.
        return db.query("data", projection, "_id = ?", new String[]{path.get(1)}, null, null, null);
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
