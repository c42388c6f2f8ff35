/*
 * Defines the plugin's "user" SQLite database at schema version 1. Creating it makes the token,
 * highscores and achievements tables, and an upgrade drops all three.
 */
package com.dorribex.android.noui.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.s1.lib.util.LogUtil;

/**
 * 类UserDatabaseHelper的功能说明：登录用户数据库管理
 */
public final class UserDatabaseHelper extends com.s1.lib.db.PluginDatabaseHelper {

    private static final String TAG = "UserDatabaseHelper";

    public UserDatabaseHelper(Context context) {
        super(context, "user", 1);
    }

    @Override
    protected final void onPluginDbCreate(SQLiteDatabase db) {
        LogUtil.info("UserDatabaseHelper", "onPluginDbCreate");
        db.execSQL("CREATE TABLE token(_id INTEGER PRIMARY KEY, _token TEXT, _secret TEXT)"); //用户授权登录保存的密钥
        // Every highscores and achievements column except _id is TEXT, including score and date,
        // so values are stored and compared as strings.
        db.execSQL("CREATE TABLE highscores(_id INTEGER PRIMARY KEY, _user_id TEXT, _nickname TEXT, _idf TEXT, _score TEXT, _posted TEXT, _date TEXT)");
        db.execSQL("CREATE TABLE achievements(user_id TEXT, identifier TEXT, percentage TEXT, isposted TEXT)");
    }

    @Override
    protected final void onPluginDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.info("UserDatabaseHelper", "onPluginDbUpgrade from " + oldVersion + " to " + newVersion);
        // An upgrade removes the three tables and the rows they held, so any version change
        // discards stored tokens, scores and achievements.
        db.execSQL("DROP TABLE IF EXISTS token");
        db.execSQL("DROP TABLE IF EXISTS highscores");
        db.execSQL("DROP TABLE IF EXISTS achievements");
    }
}
