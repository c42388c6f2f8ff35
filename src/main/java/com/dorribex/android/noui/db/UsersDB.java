/*
 * Keeps two lists of saved login accounts in the SharedPreferences file "users", under the keys
 * "accounts" and "token_accounts". Each list is a JSON array whose items are Gson strings of
 * LedouAccounts. Every public call goes through the synchronized helpers read, save and find,
 * which parse the whole list each time. The OAuth calls pass a null context and fall back to the
 * SDK's stored context.
 */
package com.dorribex.android.noui.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorribex.android.noui.bean.LedouAccounts;
import com.google.gson.Gson;
import com.s1.lib.internal.SdkContext;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The accounts saved on this device for a later login (SharedPreferences "users"): the OAuth
 * accounts (user name, app key, open id, token) and the token accounts (user name, token,
 * secret), each list a JSON array of the accounts' JSON texts. A name saved again replaces its entry.
 */
public final class UsersDB {

    private static final String OAUTH_ACCOUNTS = "accounts";
    private static final String TOKEN_ACCOUNTS = "token_accounts";
    private static final UsersDB INSTANCE = new UsersDB();

    private UsersDB() {
    }

    public static UsersDB getInstance() {
        return INSTANCE;
    }

    public void saveAccount(LedouAccounts account) {
        save(null, OAUTH_ACCOUNTS, account);
    }

    public void saveTokenAccount(Context context, LedouAccounts account) {
        save(context, TOKEN_ACCOUNTS, account);
    }

    /** The token account saved under username, or null. */
    public LedouAccounts getAccount(Context context, String username) {
        return find(context, TOKEN_ACCOUNTS, username);
    }

    /** The OAuth account saved under username, or null. */
    public LedouAccounts getOAuthAccount(String username) {
        return find(null, OAUTH_ACCOUNTS, username);
    }

    /** The OAuth accounts, oldest first, each as its JSON text. */
    public JSONArray getAccountArray() {
        return read(null, OAUTH_ACCOUNTS);
    }

    private synchronized void save(Context context, String list, LedouAccounts account) {
        JSONArray saved = read(context, list);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < saved.length(); i++) {
            // account.username is dereferenced, so a null name throws. The match is dropped and
            // the new entry appended last: saving b over [a, b, c] gives [a, c, b].
            if (!account.username.equals(parse(saved.optString(i)).username)) {
                kept.put(saved.optString(i));
            }
        }
        kept.put(new Gson().toJson(account));
        // commit writes synchronously before save returns, so a read straight after sees the new
        // list.
        prefs(context).edit().putString(list, kept.toString()).commit();
    }

    private synchronized LedouAccounts find(Context context, String list, String username) {
        JSONArray saved = read(context, list);
        for (int i = 0; i < saved.length(); i++) {
            LedouAccounts account = parse(saved.optString(i));
            // The scan runs from the oldest entry, so the first match wins; because save keeps
            // names unique within a list, there is at most one match.
            if (username.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    private synchronized JSONArray read(Context context, String list) {
        try {
            return new JSONArray(prefs(context).getString(list, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static LedouAccounts parse(String json) {
        return new Gson().fromJson(json, LedouAccounts.class);
    }

    private static SharedPreferences prefs(Context context) {
        // Only the OAuth methods pass null here, so they rely on SdkContext already holding a
        // context.
        Context ctx = context != null ? context : SdkContext.getInstance().getContext();
        return ctx.getSharedPreferences("users", Context.MODE_PRIVATE);
    }
}
