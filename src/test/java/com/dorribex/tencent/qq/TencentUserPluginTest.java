/*
 * Tests TencentUserPlugin: QQ login through the user plugin and its cached session, routing of
 * activity results, sharing of messages, images and server templates, user info, and JPEG
 * compression. Before each test, startPlugin writes the consumer key, secret and QQ app id into
 * SdkContext, sets up SdkConfig, and initializes the plugin on a new activity. The tests set and
 * read static fields on Tencent: nextLogin chooses the next login answer, and shared records every
 * Bundle sent, read back through lastShared. Results, from UserLoginPluginTest, gathers callback
 * results, and await is called with the running count of results expected so far.
 */
package com.dorribex.tencent.qq;

import static com.dorribex.android.noui.impl.UserLoginPluginTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.dorribex.android.noui.impl.UserLoginPlugin;
import com.dorribex.android.noui.impl.UserLoginPluginTest.Results;
import com.dsstate.v2.DsStateV2API;
import com.google.gson.JsonObject;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.stub.server.StubServer;
import com.ixlavik.test.TestEnv;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.util.CacheUtil;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

/** The QQ plugin: login through the user plugin, share, user info and image compression. */
@RunWith(RobolectricTestRunner.class)
public class TencentUserPluginTest extends TestEnv {

    Activity activity;
    /**
     * The SdkContext the tests write config and user values into and read open_id from.
     */
    SdkContext store;
    TencentUserPlugin qq = new TencentUserPlugin();

    @Before
    public void startPlugin() {
        Context app = RuntimeEnvironment.getApplication();
        store = SdkContext.getInstance(app);
        store.setConfigValue("consumer_key", "example-key");
        store.setConfigValue("consumer_secret", "example-secret");
        store.setConfigValue("qq_app_id", "1101");
        // SdkConfig.setup runs after the config values are in place, and the plugin is initialized
        // on this test's own activity.
        SdkConfig.setup(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        qq.init(activity, map());
    }

    @Test
    public void qqLoginThroughTheUserPluginEndsInTheGamesLoginAndTheCachedSessionServesTheNext() throws Exception {
        UserLoginPlugin user = PluginManager.getInstance(null).getPlugin("user");
        user.socialInit(activity, map());
        Results first = new Results();
        user.socialLogin(activity, 0, map(), first);
        // The login result's data holds userID. It must be the id the account server gave the
        // player keyed "qq_" plus the openid.
        String userId = ((JsonObject) first.await(1).getData()).get("userID").getAsString();
        StubServer.Call call = lastCall();
        assertEquals("qq", call.param("platform"));
        assertEquals(server.accounts.player("qq_" + call.param("openid")).id, userId);
        assertEquals(call.param("openid"), store.getValue("open_id"));

        // The next QQ login is set to cancel, yet the second login succeeds with the same user and
        // openid, so it must be served from the cached session.
        Tencent.nextLogin = "cancel";
        Results second = new Results();
        user.socialLogin(activity, 0, map(), second);
        assertEquals(userId, ((JsonObject) second.await(1).getData()).get("userID").getAsString());
        assertEquals(call.param("openid"), lastCall().param("openid"));
    }

    @Test
    public void aCachedSessionServesUntilItExpiresThenTencentNeedLoginOpensTheQQLoginAgain() throws Exception {
        UserLoginPlugin user = PluginManager.getInstance(null).getPlugin("user");
        user.socialInit(activity, map());
        // One hour in milliseconds, used to date gotTime into the past.
        long hour = 3600 * 1000L;
        // expires_in is in seconds. 7776000 is 90 days, so a token got 3 hours ago is still valid
        // and the cancel set next is never reached.
        CacheUtil.put("KEY_TENCENT_CACHE", "{\"openid\":\"O3\",\"access_token\":\"T3\",\"expires_in\":\"7776000\",\"pf\":\"qq\","
                + "\"pfkey\":\"K3\",\"pay_token\":\"P3\",\"gotTime\":" + (System.currentTimeMillis() - 3 * hour) + "}");
        Tencent.nextLogin = "cancel";
        Results results = new Results();
        user.socialLogin(activity, 0, map(), results);
        assertEquals(Status.OK, results.await(1).getStatus());
        assertEquals("O3", lastCall().param("openid"));

        // 7200 seconds is 2 hours, less than the 3 hours since gotTime. The cache has expired, so
        // the login falls to QQ, which cancels.
        CacheUtil.put("KEY_TENCENT_CACHE", "{\"openid\":\"O1\",\"access_token\":\"T1\",\"expires_in\":\"7200\",\"gotTime\":"
                + (System.currentTimeMillis() - 3 * hour) + "}");
        user.socialLogin(activity, 0, map(), results);
        assertEquals(Status.CANCEL, results.await(2).getStatus());

        CacheUtil.put("KEY_TENCENT_CACHE", "{\"openid\":\"O1\",\"access_token\":\"T1\",\"expires_in\":\"600000\",\"gotTime\":"
                + System.currentTimeMillis() + "}");
        // The cache is fresh, but tencentNeedLogin forces a QQ login whose refusal message reaches
        // the callback.
        store.putValue("tencentNeedLogin", "true");
        Tencent.nextLogin = "QQ refused";
        user.socialLogin(activity, 0, map(), results);
        assertEquals("QQ refused", results.await(3).getMessage());
    }

    @Test
    public void eachActivityResultReachesTheQQPluginOnce() throws Exception {
        UserLoginPlugin user = PluginManager.getInstance(null).getPlugin("user");
        user.socialInit(activity, map());
        Tencent.nextLogin = "cancel";
        Results results = new Results();
        user.socialLogin(activity, 0, map(), results);
        assertEquals(Status.CANCEL, results.await(1).getStatus());
        int logins = server.callsTo("sns/msdkLogin").size();
        // An answer shaped like QQ's login data. Delivered through Whale.onActivityResult with
        // request code 11101, it gives the earlier login callback a second result, this time OK.
        JSONObject answer = new JSONObject().put("openid", "R1").put("access_token", "T1").put("expires_in", "7776000")
                .put("pay_token", "P1").put("pf", "openmobile_android").put("pfkey", "K1");
        Whale.onActivityResult(activity, 11101, Activity.RESULT_OK, new Intent().putExtra("response", answer.toString()));
        assertEquals(Status.OK, results.await(2).getStatus());

        Results shared = new Results();
        qq.sendQQShareMessage(activity, map("msg_type", 1, "share_to", 1, "title", "Gold", "summary", "Come",
                "targetUrl", "http://game.example/"), shared);
        shared.await(1);
        // Request code 10103 routes the result to the pending share's callback.
        Whale.onActivityResult(activity, 10103, Activity.RESULT_OK, new Intent().putExtra("response", "{}"));
        assertEquals(Status.OK, shared.await(2).getStatus());
        // The sleep lets any duplicate delivery arrive before counting. Two results for each
        // callback and only one new msdkLogin request show that each activity result was handled
        // once.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(2, results.got.size());
        assertEquals(logins + 1, server.callsTo("sns/msdkLogin").size());
        assertEquals(2, shared.got.size());
    }

    @Test
    public void sharesAMessageAnImageAndAServerTemplate() throws Exception {
        File picture = new File(activity.getFilesDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(picture(8, 8));
        out.close();
        Results results = new Results();
        qq.sendQQShareMessage(activity, map("msg_type", 1, "share_to", 1, "title", "Gold", "summary", "Come",
                "targetUrl", "http://game.example/", "iamgeLocalPath", picture.getPath()), results);
        assertEquals(Status.OK, results.await(1).getStatus());
        Bundle sent = lastShared();
        assertEquals("Gold", sent.getString("title"));
        // share_to 1 sends cflag 1, while share_to 0 sends no cflag.
        assertEquals(1, sent.getInt("cflag"));
        // The local image is copied to a temp file under STORAGE_DIR for the share, and that file
        // is gone once the share has ended.
        assertTrue(sent.getString("imageLocalUrl").startsWith(SdkConfig.STORAGE_DIR + "/temp_qq_share_image_"));
        assertFalse(new File(sent.getString("imageLocalUrl")).exists());

        qq.sendQQShareMessage(activity, map("msg_type", 5, "share_to", 0, "image", picture(8, 8)), results);
        assertEquals(Status.OK, results.await(2).getStatus());
        // msg_type 5 with image bytes is sent as req_type 5.
        assertEquals(5, lastShared().getInt("req_type"));
        assertFalse(lastShared().containsKey("cflag"));

        server.share.add("invite", "http://game.example/invite", "Play with #playerId#");
        store.putValue("IsAuthorized", true);
        store.putValue("Userid", "U7");
        store.putValue("Gameid", "G1");
        // In a template share, #playerId# in the summary becomes the signed-in Userid. The link
        // gets playerId, gameId, channelId and sns_source=QQ as query parameters.
        qq.sendQQShareMessage(activity, map("msg_type", 6, "templetIdentifier", "invite", "title", "Invite"), results);
        assertEquals(Status.OK, results.await(3).getStatus());
        assertEquals("Play with U7", lastShared().getString("summary"));
        String link = lastShared().getString("targetUrl");
        assertTrue(link, link.startsWith("http://game.example/invite?"));
        for (String part : new String[]{"playerId=U7", "gameId=G1", "channelId=1001", "sns_source=QQ"}) {
            assertTrue(link, link.contains(part));
        }
        // A game_player_id argument takes the place of Userid in both the summary and the link.
        qq.sendQQShareMessage(activity, map("msg_type", 6, "templetIdentifier", "invite", "title", "Invite",
                "game_player_id", "P9"));
        assertEquals(Status.OK, results.await(4).getStatus());
        assertEquals("Play with P9", lastShared().getString("summary"));
        assertTrue(lastShared().getString("targetUrl").contains("playerId=P9"));
    }

    @Test
    public void shareErrorsReachTheCallback() throws Exception {
        Results results = new Results();
        qq.sendQQShareMessage(activity, map("msg_type", 5, "share_to", 0, "iamgeLocalPath", "/no/such.png"), results);
        // A missing local image first reports share_pic_not_exist, then an ERROR result: two
        // results for one call.
        assertEquals(qq.getString("share_pic_not_exist"), results.await(1).getMessage());
        assertEquals(Status.ERROR, results.await(2).getStatus());
        qq.sendQQShareMessage(activity, map("msg_type", 6, "templetIdentifier", "none"), results);
        assertEquals("no such templet", results.await(3).getMessage());
        // An unusable storage dir makes the image copy fail with the sdcard_error text.
        SdkConfig.STORAGE_DIR = "/no/such/dir";
        qq.sendQQShareMessage(activity, map("msg_type", 5, "share_to", 0, "image", picture(8, 8)), results);
        assertEquals(qq.getString("sdcard_error"), results.await(4).getMessage());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the template request fails with the network_error text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        qq.sendQQShareMessage(activity, map("msg_type", 6, "templetIdentifier", "invite"), results);
        assertEquals(qq.getString("network_error"), results.await(6).getMessage());
    }

    @Test
    public void userInfoNeedsAQQSessionAndTheAutoLoginSignsInFirst() throws Exception {
        assertEquals(5, qq.getLoginType());
        assertTrue(qq.isSupport());
        Results results = new Results();
        qq.getQQUserInfo(results);
        // Without a QQ session, user info fails with login_first.
        assertEquals(qq.getString("login_first"), results.await(1).getMessage());

        // The auto login signs in first and records a DsStateV2API event carrying
        // casualQQAccessToken. After it, plain user info works.
        qq.getQQUserInfoAutoLogin(activity, "", results);
        assertEquals("qq_player", ((JSONObject) results.await(2).getData()).getString("nickname"));
        assertTrue(DsStateV2API.events.toString().contains("casualQQAccessToken"));
        qq.getQQUserInfo(results);
        assertEquals("qq_player", ((JSONObject) results.await(3).getData()).getString("nickname"));

        // A cancelled result for login code 11101 reaches the callback as CANCEL. A cancelled
        // 10103 and the unknown code 7 add nothing, so the count stays 4.
        qq.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertEquals(Status.CANCEL, results.await(4).getStatus());
        qq.onActivityResult(10103, Activity.RESULT_CANCELED, null);
        qq.onActivityResult(7, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        assertEquals(4, results.got.size());

        // An empty qq_app_id makes isSupport false.
        store.setConfigValue("qq_app_id", "");
        assertFalse(qq.isSupport());
    }

    @Test
    public void compressImageScalesByTheLongerSideAndStepsTheQualityDown() throws Exception {
        // Worked sizes: 1000x600 is scaled so that its longer side is 500, giving 500x300, and
        // 600x1500 gives 200x500.
        assertEquals("500x300", sizeOf(qq.compressImage(picture(1000, 600))));
        assertEquals("200x500", sizeOf(qq.compressImage(picture(600, 1500))));
        // Once invalid image data is refused, bytes that are not a picture make compressImage
        // return null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(qq.compressImage("not a picture".getBytes()));
    }

    /** The JPEG's size; it must be under 128 KiB. */
    static String sizeOf(byte[] jpeg) {
        // Checks the size limit and the JPEG start marker 0xFF 0xD8 before measuring.
        assertTrue(jpeg.length < 128 * 1024 && jpeg[0] == (byte) 0xff && jpeg[1] == (byte) 0xd8);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without building a bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        return size.outWidth + "x" + size.outHeight;
    }

    StubServer.Call lastCall() {
        List<StubServer.Call> calls = server.callsTo("sns/msdkLogin");
        return calls.get(calls.size() - 1);
    }

    static Bundle lastShared() {
        return Tencent.shared.get(Tencent.shared.size() - 1);
    }

    /** A picture of noise (which compresses badly), as PNG. */
    static byte[] picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The fixed seed 1 makes the noise, and so the PNG bytes and the compressed sizes,
        // identical on every run.
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // A random 24-bit colour with alpha forced fully opaque.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
