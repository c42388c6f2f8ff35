/*
 * Stores and reads guest token pairs in the token table, through a lazily created singleton that
 * owns one UserDatabaseHelper. A row's _id is the key's hashCode, so saveAccount and getAccount
 * called with the same key meet on the same row, and saving again replaces that row.
 */
package com.dorribex.android.noui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorribex.android.noui.impl.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/** Guest accounts made on this device, in the token table of the user database: one row per key. */
public final class GuestAccountDB {

    private static GuestAccountDB instance;
    private final UserDatabaseHelper helper;

    private GuestAccountDB(Context context) {
        helper = new UserDatabaseHelper(context);
    }

    /**
     * synchronized so that two first calls cannot make two helpers; the context of the first call
     * is the one kept.
     */
    public static synchronized GuestAccountDB getInstance(Context context) {
        if (instance == null) {
            instance = new GuestAccountDB(context);
        }
        return instance;
    }

    /** The "token" and "secret" saved under key, or null when there are none. */
    public Map<String, String> getAccount(String key) {
        // A null key throws NullPointerException from hashCode before any query runs.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT _token, _secret FROM token WHERE _id = ?",
                new String[]{String.valueOf(key.hashCode())});
        // The finally block closes the cursor on both the empty path and the found path.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, String> account = new HashMap<String, String>();
            account.put("token", cursor.getString(0));
            account.put("secret", cursor.getString(1));
            return account;
        } finally {
            cursor.close();
        }
    }

    public void saveAccount(String key, String token, String secret) {
        ContentValues values = new ContentValues();
        values.put("_id", key.hashCode());
        values.put("_token", token);
        values.put("_secret", secret);
        // With CONFLICT_REPLACE, a row that clashes on a unique constraint is deleted and this one
        // is inserted in its place, instead of the insert failing.
        helper.getWritableDatabase().insertWithOnConflict("token", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
