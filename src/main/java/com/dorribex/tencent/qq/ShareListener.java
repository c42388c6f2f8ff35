/*
 * Deletes the temporary image before every answer (OK, error or cancel) by overriding answer
 * instead of each callback.
 */
package com.dorribex.tencent.qq;

import com.s1.lib.plugin.PluginResult;

/**
 * QQ's answer to a share, for the callback of the last share that gave one: the temporary copy of
 * the image is deleted first.
 */
final class ShareListener extends UserInfoListener {

    ShareListener(TencentUserPlugin plugin) {
        // The handler is read from pendingCallback when this listener is built, not when QQ
        // answers.
        super(plugin, TencentUserPlugin.pendingCallback);
    }

    @Override
    void answer(PluginResult result) {
        plugin.deleteImageFile(TencentUserPlugin.tempImagePath);
        super.answer(result);
    }
}
