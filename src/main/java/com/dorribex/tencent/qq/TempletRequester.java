/*
 * Builds a one-parameter GET to the share template endpoint; the request is signed and is asked to
 * parse its answer as QQTemplet before the callback, such as TempletCallback, sees it.
 */
package com.dorribex.tencent.qq;

import com.dorribex.tencent.qq.bean.QQTemplet;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;

import java.util.HashMap;

/** Asks the SDK server for the share template with this identifier; the callback gets a {@link QQTemplet}. */
final class TempletRequester {

    private TempletRequester() {
    }

    static void requestTemplet(String identifier, RequestCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("identifier", identifier);
        RequestHelper.request("GET", "sns/shareTemplet", params, HttpHelper.FLAG_SIGN, QQTemplet.class, callback);
    }
}
