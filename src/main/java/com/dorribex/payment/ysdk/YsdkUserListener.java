/*
 * Handles the SDK's wakeup, relation and login callbacks, sharing state through static fields of
 * Ysdk and writing to the Ysdk instance given at construction. Wakeup flags decide whether the
 * static logout runs. A relation result stores the first person's profile as JSON in SdkContext
 * and copies the name and picture into the shared user info. A login result with flag 0 records
 * the platform and app id, builds a parameter map and hands it to channelYsdkLogin along with the
 * static login listener. Other login flags log out and report a fixed failure message.
 */
package com.dorribex.payment.ysdk;

import com.ixlavik.single.pack.notifier.LoginListener;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.util.DeviceUtil;
import com.s1.lib.util.LogUtil;
import com.google.gson.JsonObject;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;

final class YsdkUserListener implements UserListener {
    final Ysdk ysdk;

    YsdkUserListener(Ysdk ysdk) {
        this.ysdk = ysdk;
    }

    @Override
    public final void OnWakeupNotify(WakeupRet ret) {
        LogUtil.debug("acmeYSDK", "called");
        LogUtil.debug("acmeYSDK", "flag:" + ret.flag);
        // 3302 needs no action; every other flag ends in a logout
        if (3302 != ret.flag) {
            // Flag 3303 only logs, while 3301 and any flag other than 3302 and 3303 call the
            // static logout.
            if (ret.flag == 3303) {
                LogUtil.debug("acmeYSDK", "diff account");
            } else if (ret.flag == 3301) {
                LogUtil.debug("acmeYSDK", "need login");
                Ysdk.ySdkLogout();
            } else {
                LogUtil.debug("acmeYSDK", "logout");
                Ysdk.ySdkLogout();
            }
        }
    }

    @Override
    public final void OnRelationNotify(UserRelationRet ret) {
        LogUtil.debug("acmeYSDK", "OnRelationNotify");
        JsonObject json = new JsonObject();
        // Only the first person of the relation result is used. A null or empty list stores a
        // placeholder text under userProperty instead of JSON, and no listener is called.
        if (ret.persons != null && ret.persons.size() > 0) {
            PersonInfo info = ret.persons.firstElement();
            json.addProperty("nick_name", info.nickName);
            json.addProperty("open_id", info.openId);
            json.addProperty("userId", info.userId);
            json.addProperty("gender", info.gender);
            json.addProperty("picture_small", info.pictureSmall);
            json.addProperty("picture_middle", info.pictureMiddle);
            json.addProperty("picture_large", info.pictureLarge);
            json.addProperty("province", info.province);
            json.addProperty("city", info.city);
            json.addProperty("country", info.country);
            // save() follows each putValue, on both branches, so the stored userProperty value is
            // committed.
            SdkContext.getInstance().putValue("userProperty", json.toString());
            SdkContext.getInstance().save();
            // The nickname and middle-size picture go into the shared static userInfo, which is
            // then reported through onSuccess whenever a static login listener is set, separately
            // from the login flow below.
            Ysdk.userInfo.nickname = info.nickName;
            Ysdk.userInfo.head = info.pictureMiddle;
            if (Ysdk.loginListener != null) {
                Ysdk.loginListener.onSuccess(Ysdk.userInfo);
            }
            LogUtil.debug("acmeYSDK", "OnRelationNotify jsonStr:" + json.toString());
        } else {
            SdkContext.getInstance().putValue("userProperty", "relationRet.persons is bad");
            SdkContext.getInstance().save();
        }
        LogUtil.debug("acmeYSDK", "OnRelationNotify");
    }

    @Override
    public final void OnLoginNotify(final UserLoginRet ret) {
        LogUtil.debug("acmeYSDK", "called");
        LogUtil.debug("acmeYSDK", "----------------111------------------");
        LogUtil.debug("acmeYSDK", ret.toString());
        LogUtil.debug("acmeYSDK", "----------------222------------------");
        LogUtil.debug("acmeYSDK", "-----------------333-----------------");
        LogUtil.debug("acmeYSDK", "-----------------444-----------------");
        LogUtil.debug("acmeYSDK", "-----------------555-----------------");
        LogUtil.debug("acmeYSDK", "token: " + ret.getRegChannel());
        LogUtil.debug("acmeYSDK", "-----------------666-----------------");
        LogUtil.debug("acmeYSDK", "\tret.getUserType(): " + ret.getUserType()
                + "\tret.getLoginType(): " + ret.getLoginType()
                + "\tret.msg: " + ret.msg);

        LogUtil.debug("acmeYSDK", "-----------------777-----------------");
        // The static listener is read once. With none registered the notification is dropped after
        // logging, with no logout and no failure callback.
        LoginListener loginListener = Ysdk.loginListener;
        if (null == loginListener) {
            LogUtil.debug("acmeYSDK", "loginListener==null");
            return;
        }

        // Flag 0 is the only success path. Each listed failure flag and the default case log out
        // of the SDK and then pass a fixed message to onLoginfailed.
        switch (ret.flag) {
            case 0:
                // authorized is set before the platform check, so it stays true even when the
                // guest branch below returns early.
                Ysdk.authorized = true;
                LogUtil.debug("acmeYSDK", "授权成功、调用登陆");
                // This map is the request for channelYsdkLogin. Both openid and uid carry open_id,
                // and both openkey and access_token carry the access token.
                HashMap map = new HashMap<>();
                map.put("openid", ret.open_id);
                map.put("openkey", ret.getAccessToken());
                map.put("access_token", ret.getAccessToken());
                map.put("uid", ret.open_id);
                Ysdk.openId = ret.open_id;
                // Platforms 1 and 2 choose the instance platform and appId from the static QQ or
                // WX app id and record the static name and id. Platform 7 and any other value
                // leave those fields unchanged.
                if (ret.platform == 1) {
                    ysdk.platform = "qq";
                    Ysdk.platformName = "qq";
                    ysdk.appId = Ysdk.qqAppId;
                    Ysdk.platformId = 1;
                } else if (ret.platform == 2) {
                    ysdk.platform = "wx";
                    Ysdk.platformName = "wx";
                    ysdk.appId = Ysdk.wxAppId;
                    Ysdk.platformId = 2;
                } else if (ret.platform == 7) {
                    // guest login goes on only under login plan "5"
                    if(!SdkContext.getInstance().getConfigValue("ysdk_login_plan").equals("5")){
                        // This return sends neither success nor failure to the listener, although
                        // authorized and openId were already set.
                        return;
                    }
                }
                // For a guest or unrecognised platform, platform and appId still hold whatever
                // values the instance already had.
                LogUtil.debug("acmeYSDK", "appid:"+ysdk.appId);
                map.put("platform", ysdk.platform);
                map.put("appid", ysdk.appId);
                map.put("channel_id", SdkContext.getInstance().getChannelId());
                map.put("imei", DeviceUtil.getImei(SdkContext.getInstance().getContext()));
                ysdk.channelYsdkLogin(map, loginListener);
                break;
            case 1002:
                LogUtil.debug("acmeYSDK", "QQ登录失败，请重试");
                // Logout runs before onLoginfailed in every failure case, so the SDK session is
                // cleared before the failure is reported.
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("QQ登录失败，请重试");
                break;
            case 1003:
                LogUtil.debug("acmeYSDK", "QQ登录异常，请重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("QQ登录异常，请重试");
                break;
            case 1001:
                LogUtil.debug("acmeYSDK", "用户取消授权，请重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("用户取消授权，请重试");
                break;
            case 1004:
                LogUtil.debug("acmeYSDK", "手机未安装手Q，请安装后重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("手机未安装手Q，请安装后重试");
                break;
            case 1005:
                LogUtil.debug("acmeYSDK", "手机手Q版本太低，请升级后重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("手机手Q版本太低，请升级后重试");
                break;
            case 2004:
                LogUtil.debug("acmeYSDK", "微信登录失败，请重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("微信登录失败，请重试");
                break;
            case 2000:
                LogUtil.debug("acmeYSDK", "手机未安装微信，请安装后重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("手机未安装微信，请安装后重试");
                break;
            case 2001:
                LogUtil.debug("acmeYSDK", "手机微信版本太低，请升级后重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("手机微信版本太低，请升级后重试");
                break;

            case 2002:
                LogUtil.debug("acmeYSDK", "用户取消授权，请重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("用户取消授权，请重试");
                break;
            case 2003:
                LogUtil.debug("acmeYSDK", "用户拒绝了授权，请重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("用户拒绝了授权，请重试");
                break;


            case 3100:
                LogUtil.debug("acmeYSDK", "您尚未登录或者之前的登录已过期，请重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("您尚未登录或者之前的登录已过期，请重试");
                break;
            case 3101:
                LogUtil.debug("acmeYSDK", "您的账号没有进行实名认证，请实名认证后重试");
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("您的账号没有进行实名认证，请实名认证后重试");
                break;
            // Unlisted flags skip the debug log and report a generic failure message.
            default:
                Ysdk.ySdkLogout();
                ysdk.onLoginfailed("登录失败，请重试");
                break;

        }
    }
}
