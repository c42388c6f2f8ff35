/*
 * Supplies crash-report extras to the bugly module. When a crash is reported, it returns a text
 * line stamped with the current local time and adds no binary data.
 */
package com.dorribex.payment.ysdk;

import android.annotation.SuppressLint;

import com.s1.lib.util.LogUtil;
import com.tencent.ysdk.module.bugly.BuglyListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class YsdkBuglyListener implements BuglyListener {
    final Ysdk ysdk;

    YsdkBuglyListener(Ysdk ysdk) {
        this.ysdk = ysdk;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String OnCrashExtMessageNotify() {
        LogUtil.debug("acmeYSDK", String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
        Date nowTime = new Date();
        // The pattern uses hh, a 12-hour clock with no AM/PM marker, so 14:05:09 prints as
        // 02:05:09.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ts = time.format(nowTime);
        return "new Upload extra crashing message for bugly on " + ts;
    }

    @Override
    public byte[] OnCrashExtDataNotify() {

        return null;
    }
}
