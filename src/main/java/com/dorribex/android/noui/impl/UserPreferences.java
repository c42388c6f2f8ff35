/*
 * Stores the last user's login data in the private "user" SharedPreferences. The token and secret
 * are kept encrypted with StringCipher under two keys built at class load. Alongside them are the
 * last user name, uid, phone and game uid, the login type, and quick-login fields. Each setter
 * writes through an editor and commits. Getters decrypt on read: getToken turns a decryption
 * failure into null, while getSecret and getQuickPassword do not catch errors from decrypt.
 */
package com.dorribex.android.noui.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.s1.lib.util.LogUtil;
import com.s1.lib.util.StringCipher;

/**
 * 类UserPreferences的功能说明：用户登录数据的保存和获取
 *
 */
public final class UserPreferences {

    private static final String LOG_TAG = "UserHelper";
    /**
     * Both keys are assigned once in the static block. TOKEN_CIPHER_KEY encrypts only the token,
     * while SECRET_CIPHER_KEY is shared by the secret and the quick-login password.
     */
    private static final String TOKEN_CIPHER_KEY;
    private static final String SECRET_CIPHER_KEY;
    /**
     * Several methods repeat these names as literals, such as "se", "is_quick", "quick_p" and
     * "last_login_type". Renaming only a constant would split reads from writes.
     */
    static final String TOKEN_KEY = "tk";
    static final String SECRET_KEY = "se";
    static final String LAST_UNAME_KEY = "last_uname";
    static final String LAST_UID_KEY = "last_uid";
    static final String LAST_LOGIN_TYPE_KEY = "last_login_type";
    static final String IS_QUICK_KEY = "is_quick";
    static final String QUICK_PASSWORD_KEY = "quick_p";
    static final String GAME_UID_KEY = "game_uid"; //游戏id
    static final String QUICKLY_LOGIN_NAME_KEY = "quickly_login_name"; //快速登录的用户名
    static final String UPGRADE_ACCOUNT_KEY = "upgrade_account"; //升级帐号
    static final String PLAYER_PHONE_KEY = "player_phone";

    private SharedPreferences preferences;

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("a");
        sb.append('c');
        sb.append('c');
        sb.append('t');
        sb.append('0');
        sb.append('k');
        sb.append('e');
        sb.append("n");
        TOKEN_CIPHER_KEY = sb.toString();
        // Resetting the length lets the builder be reused, so the second key does not begin with
        // the first key's characters.
        sb.setLength(0);
        SECRET_CIPHER_KEY = sb.append("a").append('c').append('5').append('e').append('c').append('r').append('e').append("T").toString();
    }

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private int getLoginType() {
        // Returns 1 when no login type has been saved.
        return this.preferences.getInt("last_login_type", 1);
    }

    private String getQuickLoginName() {
        String quickName = null;
        boolean isQuick = this.preferences.getBoolean("is_quick", false);
        // The name is returned only while is_quick is true. A name written by saveQuickLoginName
        // alone does not set is_quick, so it reads back as null.
        if (isQuick) {
            quickName = this.preferences.getString("quickly_login_name", null);
        }
        return quickName;
    }

    public final String getLastUserName() {
        return preferences.getString(LAST_UNAME_KEY, null);
    }

    private String getQuickPassword() {
        String pwd = null;
        boolean isQuick = this.preferences.getBoolean("is_quick", false);
        if (isQuick) {
            String encryptedPwd = this.preferences.getString("quick_p", null);
            StringCipher descryptor = new StringCipher(SECRET_CIPHER_KEY);
            // This decrypts with SECRET_CIPHER_KEY, the same key saveQuickLogin used to encrypt
            // the password.
            pwd = descryptor.decrypt(encryptedPwd);
        }
        return pwd;
    }

    public final String getLastUid() {
        return preferences.getString(LAST_UID_KEY, null);
    }

    private boolean isUpgradeAccount() {
        // Returns true when the flag has never been saved.
        return preferences.getBoolean(UPGRADE_ACCOUNT_KEY, true);
    }

    public final String getPlayerPhone() {
        return preferences.getString(PLAYER_PHONE_KEY, null);
    }

    public final String getToken() {
        String token = preferences.getString(TOKEN_KEY, null);
        // Only a stored token is decrypted. Any exception from decrypt yields null, so a value
        // that cannot be decrypted looks the same as a missing token.
        if (token != null) {
            try {
                StringCipher descryptor = new StringCipher(TOKEN_CIPHER_KEY);
                token = descryptor.decrypt(token);
            } catch (Exception e) {
                token = null;
            }
        }
        return token;
    }

    public final String getSecret() {
        String secret = preferences.getString("se", null);
        if (secret != null) {
            StringCipher descryptor = new StringCipher(SECRET_CIPHER_KEY);
            secret = descryptor.decrypt(secret);
        }
        return secret;
    }

    private void saveLoginType(int lastType) {
        LogUtil.debug("UserHelp", "当前登录类型为" + lastType);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LAST_LOGIN_TYPE_KEY, lastType);
        editor.commit();
    }

    private void saveQuickLogin(String userName, boolean isQuickLogin, String password) {
        SharedPreferences.Editor editor = preferences.edit();
        // When isQuickLogin is false, all three quick-login entries are removed in one commit, so
        // both quick-login getters return null afterwards.
        if (isQuickLogin) {
            editor.putString(QUICKLY_LOGIN_NAME_KEY, userName);
            editor.putBoolean(IS_QUICK_KEY, isQuickLogin);
            StringCipher encryptor = new StringCipher(SECRET_CIPHER_KEY);
            String encodedPassword = encryptor.encrypt(password);
            editor.putString("quick_p", encodedPassword);
        } else {
            editor.remove(QUICKLY_LOGIN_NAME_KEY);
            editor.remove(IS_QUICK_KEY);
            editor.remove("quick_p");
        }
        editor.commit();
    }

    private void saveQuickLoginName(String loginName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(QUICKLY_LOGIN_NAME_KEY, loginName);
        editor.commit();
    }

    private void saveUpgradeAccount(boolean upgradeAccount) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(UPGRADE_ACCOUNT_KEY, upgradeAccount);
        editor.commit();
    }

    /**
     * Token and secret are encrypted with different keys and written in a single commit. getToken
     * and getSecret use the matching keys to read them back.
     */
    public final void saveToken(String token, String secret) {
        StringCipher encryptor = new StringCipher(TOKEN_CIPHER_KEY);
        StringCipher secretEncryptor = new StringCipher(SECRET_CIPHER_KEY);
        String encodedToken = encryptor.encrypt(token);
        String encodedSecret = secretEncryptor.encrypt(secret);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOKEN_KEY, encodedToken);
        editor.putString(SECRET_KEY, encodedSecret);
        editor.commit();
    }

    public final void saveUser(String userName, String playerPhone, String userId, String gameUid) {
        LogUtil.debug(LOG_TAG, "saveUser userId:" + userId + ",gameUid:" + gameUid);
        SharedPreferences.Editor editor = preferences.edit();
        // All four user entries are written together in one commit, so they are replaced as a set.
        editor.putString(LAST_UNAME_KEY, userName);
        editor.putString(PLAYER_PHONE_KEY, playerPhone);
        editor.putString(LAST_UID_KEY, userId);
        editor.putString(GAME_UID_KEY, gameUid); //保存游戏专属id
        editor.commit();
    }

    //清除本地数据
    public final void clearUser() {
        // Clearing removes every entry in this preferences file, including the encrypted token,
        // the secret and the quick-login data.
        preferences.edit().clear().commit();
    }
}
