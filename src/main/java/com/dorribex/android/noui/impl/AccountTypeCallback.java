/*
 * Reads the account type id from a request result by parsing the result's string form as JSON and
 * taking result.type_id.
 */
package com.dorribex.android.noui.impl;

import android.text.TextUtils;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

/**
 * 类AccountTypeCallback的功能说明：获取帐号类型(type_id)的回调
 */
final class AccountTypeCallback implements RequestCallback
{
    final UserLoginPlugin plugin;

    AccountTypeCallback(UserLoginPlugin userLoginPlugin)
    {
        this.plugin = userLoginPlugin;
    }

    @Override
    public final void onSuccess(Object obj)
    {
        String typeId = "";

        // Any parse failure is caught and printed, such as a body that is not JSON or lacks a
        // "result" object or "type_id" key. In that case typeId stays the empty string.
        try {
            JSONObject object = new JSONObject(String.valueOf(obj));
            typeId = object.getJSONObject("result").getString("type_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextUtils.isEmpty(typeId);
    }

    @Override
    public final void onFail(ServerError serverError)
    {

    }
}
