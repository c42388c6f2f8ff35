/*
 * Stores the PrivacyInfo answer on the plugin, replacing any earlier one. A failure is only
 * logged, together with the player's id, and leaves privacyInfo as it was.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Player;
import com.dorribex.android.noui.bean.PrivacyInfo;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.util.LogUtil;

/** Keeps the privacy terms the server gives for the logged-in player. */
final class PrivacyCallback implements RequestCallback {

    final UserLoginPlugin plugin;
    final Player player;

    PrivacyCallback(UserLoginPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    @Override
    public void onSuccess(Object response) {
        plugin.privacyInfo = (PrivacyInfo) response;
    }

    @Override
    public void onFail(ServerError error) {
        // player must be non-null, since its id is read here, and only on failure.
        LogUtil.warn("UserLoginPlugin", "no privacy terms for player " + player.id + ": " + error);
    }
}
