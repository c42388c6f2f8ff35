/*
 * Lets a plugin keep its own SQLite file by supplying only its create and upgrade steps. Android
 * calls onCreate on first open and onUpgrade when the version rises. On upgrade the plugin's hook
 * runs first and the create hook after it, so creation must cope with tables that still exist,
 * e.g. through IF NOT EXISTS, or the upgrade hook must drop them.
 */
package com.s1.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** A plugin's own SQLite database: the plugin creates its tables, and on an upgrade they are made again after it. */
public abstract class PluginDatabaseHelper extends SQLiteOpenHelper {

    protected PluginDatabaseHelper(Context context, String name, int version) {
        // Passing a null factory gives the default cursor factory.
        super(context, name, null, version);
    }

    protected abstract void onPluginDbCreate(SQLiteDatabase db);

    protected abstract void onPluginDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    @Override
    public void onCreate(SQLiteDatabase db) {
        onPluginDbCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onPluginDbUpgrade(db, oldVersion, newVersion);
        onPluginDbCreate(db);
    }
}
