/*
 * On success the response is cast to PlayerGrade and stored on the plugin, replacing any earlier
 * grade. On failure it only logs, so any earlier grade stays.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.util.LogUtil;

/** Keeps the logged-in player's grade. */
final class PlayerGradeCallback implements RequestCallback {

    final UserLoginPlugin plugin;

    PlayerGradeCallback(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(Object response) {
        plugin.grade = (UserLoginPlugin.PlayerGrade) response;
    }

    @Override
    public void onFail(ServerError error) {
        LogUtil.warn("UserLoginPlugin", "no player grade: " + error);
    }
}
