/*
 * Inherits every answer from UserInfoListener unchanged and passes it to the handler it was built
 * with.
 */
package com.dorribex.tencent.qq;

import com.s1.lib.plugin.PluginResultHandler;

/** The user info answer at the end of getQQUserInfoAutoLogin; it reaches the handler as getQQUserInfo's does. */
final class UserInfoCallback extends UserInfoListener {

    UserInfoCallback(TencentUserPlugin plugin, PluginResultHandler handler) {
        super(plugin, handler);
    }
}
