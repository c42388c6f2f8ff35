/*
 * Runs the "user" plugin inside Robolectric against the server and waitFor that TestEnv provides.
 * Each test drives actions through the plugin, then checks the calls the server recorded, the
 * state of the plugin and SdkContext, and the analytics lines collected in DsStateV2API.events.
 * startPlugin runs first: it stores the consumer key and secret, sets up SdkConfig, and only then
 * fetches the plugin. Server call counts are compared with a baseline taken before the action, so
 * calls recorded earlier do not skew them.
 */
package com.dorribex.android.noui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.dorribex.android.noui.db.GuestAccountDB;
import com.dorribex.android.noui.db.UsersDB;
import com.dsstate.v2.DsStateV2API;
import com.google.gson.JsonObject;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.entity.UserInfo;
import com.ixlavik.stub.server.AccountRoutes;
import com.ixlavik.stub.server.StubServer;
import com.ixlavik.test.TestEnv;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The "user" plugin's logins and its other account actions, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginPluginTest extends TestEnv {

    /** Keeps what a handler hears. */
    public static final class Results implements PluginResultHandler {
        /**
         * A copy-on-write list, because results can arrive from request threads while the test
         * thread reads the size.
         */
        public final List<PluginResult> got = new CopyOnWriteArrayList<PluginResult>();

        @Override
        public void onHandlePluginResult(PluginResult result) {
            got.add(result);
        }

        /**
         * Blocks through waitFor until at least count results have arrived, then returns the
         * count-th, counting from one: await(2) returns got.get(1).
         */
        public PluginResult await(final int count) throws Exception {
            waitFor(() -> got.size() >= count);
            return got.get(count - 1);
        }
    }

    UserLoginPlugin plugin;
    Context app;

    @Before
    public void startPlugin() {
        app = RuntimeEnvironment.getApplication();
        SdkContext store = SdkContext.getInstance(app);
        store.setConfigValue("consumer_key", "example-key");
        store.setConfigValue("consumer_secret", "example-secret");
        SdkConfig.setup(app);
        plugin = PluginManager.getInstance(null).getPlugin("user");
        // The events are cleared so that each test reads positions 0, 1 and onward as its own
        // events.
        DsStateV2API.events.clear();
    }

    public static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Arguments alternate key and value, so map("type", 2, "username", "a") holds two entries.
        // Keys must be Strings, and an odd count fails on the last key's missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    PluginResult post(String action, Object... pairs) throws Exception {
        Results results = new Results();
        // A fresh Results per call means only this action's answers are seen, and only the first
        // one is returned.
        plugin.post(action, map(pairs), results);
        return results.await(1);
    }

    JsonObject login(String name) throws Exception {
        // The player is created once, with password "pw-" plus the name, so a second login for the
        // same name logs that existing player in again.
        if (server.accounts.player(name) == null) {
            server.accounts.addPlayer(name, "pw-" + name);
        }
        // Type 2 carries a username and password; if the status is not OK, the result's message is
        // shown.
        PluginResult result = post("login", "type", 2, "username", name, "password", "pw-" + name);
        assertEquals(result.getMessage(), PluginResult.Status.OK, result.getStatus());
        return (JsonObject) result.getData();
    }

    StubServer.Call last(String path) {
        List<StubServer.Call> calls = server.callsTo(path);
        // Returns the most recent call to the path, and throws if the path was never called.
        return calls.get(calls.size() - 1);
    }

    // ---- the logins

    @Test
    public void passwordLoginChecksTheGameUidAndEndsInTheUser() throws Exception {
        // One password login must tie together the server's player id, the uid sent to the
        // game-uid check, the stored gameUid, the token used by verify_credentials, the OPEN_ID
        // extend value and the token saved in UsersDB.
        JsonObject user = login("alice");

        AccountRoutes.Player alice = server.accounts.player("alice");
        assertEquals(alice.id, user.get("userID").getAsString());
        assertEquals(alice.id, last("account/getPlayerId").param("uid"));
        assertNotNull(plugin.gameUid);
        assertEquals(plugin.gameUid, user.get("gameUid").getAsString());
        assertEquals(plugin.getUserHelper().getToken(), last("account/verify_credentials").oauth("oauth_token"));
        assertEquals(user.get("open_id").getAsString(), plugin.getExtendValue("OPEN_ID"));
        assertEquals(plugin.getUserHelper().getToken(), UsersDB.getInstance().getAccount(app, "alice").token);
    }

    @Test
    public void refusedLoginsAndBadParamsAreErrors() throws Exception {
        server.accounts.addPlayer("amy", "right");
        // The server's refusal reason reaches the result message, while a missing type and an
        // unknown type 9 are rejected with errors.
        PluginResult wrong = post("login", "type", 2, "username", "amy", "password", "wrong");
        assertEquals(PluginResult.Status.ERROR, wrong.getStatus());
        assertTrue(wrong.getMessage().contains("wrong name or password"));
        assertEquals("params error!", post("login", "username", "amy").getMessage());
        assertEquals(PluginResult.Status.ERROR, post("login", "type", 9).getStatus());
    }

    @Test
    public void skippingTheGameUidCheckFetchesGroupPrivacyAndGrade() throws Exception {
        // With skip_game_uid set, getPlayerId is not called. Privacy info and grade arrive in the
        // background, hence the wait, and the payment group is fetched exactly once more.
        SdkContext.getInstance().setConfigValue("skip_game_uid", "true");
        int checks = server.callsTo("account/getPlayerId").size();
        int groups = server.callsTo("get_player_payment_group").size();
        login("bob");

        waitFor(() -> plugin.getPrivacyInfo() != null && plugin.grade != null);
        assertEquals(checks, server.callsTo("account/getPlayerId").size());
        assertEquals("1", plugin.getPrivacyInfo().version);
        assertEquals(1, plugin.getExtendValue("GRADE_ID"));
        assertEquals(groups + 1, server.callsTo("get_player_payment_group").size());
    }

    @Test
    public void guestLoginMakesAGuestOnceThenReusesIt() throws Exception {
        int guests = server.callsTo("account/guest").size();
        // Type 4 creates a guest and saves its token in GuestAccountDB. The second guest login
        // reuses that token for verify_credentials instead of asking account/guest again, so the
        // count rises by one in all and both logins return the same userID.
        PluginResult first = post("login", "type", 4);
        String token = GuestAccountDB.getInstance(app).getAccount("guest").get("token");

        Results again = new Results();
        plugin.guestLogin(again);
        PluginResult second = again.await(1);
        assertEquals(guests + 1, server.callsTo("account/guest").size());
        assertEquals(token, last("account/verify_credentials").oauth("oauth_token"));
        assertEquals(((JsonObject) first.getData()).get("userID"), ((JsonObject) second.getData()).get("userID"));
        try {
            // A null handler makes guestLogin throw a RuntimeException.
            plugin.guestLogin(null);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void whaleGuestLoginLogsInInTheBackground() throws Exception {
        int guests = server.callsTo("account/guest").size();
        // Whale.guestLogin needs a fully set-up activity and returns before the login finishes.
        // The test therefore waits for exactly two events: the casualGuestLogin custom event, then
        // PlayerLogin for the new player.
        Whale.guestLogin(Robolectric.buildActivity(Activity.class).setup().get());

        waitFor(() -> DsStateV2API.events.size() == 2);
        assertTrue(plugin.accountRetrieved);
        assertTrue(DsStateV2API.events.get(0).startsWith("CustomEvent casualGuestLogin"));
        assertTrue(DsStateV2API.events.get(1).startsWith("PlayerLogin user=" + plugin.account.player.id));
        assertEquals(guests + 1, server.callsTo("account/guest").size());
        assertEquals(plugin.getUserHelper().getToken(), GuestAccountDB.getInstance(app).getAccount("guest").get("token"));
        // No broadcast receivers may stay registered once the background login has finished.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void backgroundFailuresRetryWithDoublingDelaysUnlessTheServerSaysStop() {
        Results results = new Results();
        plugin.resultHandler = results;
        // resetLogin runs first so that the delay sequence starts from its first value.
        plugin.resetLogin();
        BackgroundLoginCallback callback = new BackgroundLoginCallback(plugin);
        // The expected delays are in seconds: each failure with result code 0 doubles the previous
        // delay, and a cap holds it at 3600, since 1920 doubled would be 3840.
        long[] delays = {60, 120, 240, 480, 960, 1920, 3600, 3600};
        for (long delay : delays) {
            callback.onError(new ServerError(500, "{\"result\":{\"code\":0}}"));
            // nextDelay turns the last task scheduled on the main looper into milliseconds from
            // now, so 60 becomes 60000.
            assertEquals(delay * 1000, nextDelay());
        }
        long scheduled = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis();
        // A result code of 1 schedules no retry, and neither does the network error after it; the
        // handler gets a single ERROR result.
        callback.onError(new ServerError(500, "{\"result\":{\"code\":1}}"));
        callback.onError(new ServerError(-1, "no network"));
        assertEquals(scheduled, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
        assertEquals(1, results.got.size());
        assertEquals(PluginResult.Status.ERROR, results.got.get(0).getStatus());
    }

    private long nextDelay() {
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void savedAccountsLogInByTokenOrByOAuthAndUnknownNamesAreErrors() throws Exception {
        SdkContext.getInstance().setConfigValue("ledou_account", "true");
        // With ledou_account on, type 1 logs in and returns a username, and type 3 with that name
        // logs in again through account/oauth_login.
        String guest = ((JsonObject) post("login", "type", 1).getData()).get("username").getAsString();
        int oauthLogins = server.callsTo("account/oauth_login").size();
        PluginResult byOAuth = post("login", "type", 3, "username", guest);
        assertEquals(byOAuth.getMessage(), PluginResult.Status.OK, byOAuth.getStatus());
        assertEquals(oauthLogins + 1, server.callsTo("account/oauth_login").size());

        login("carol");
        int logins = server.callsTo("account/login").size();
        // For a saved password account, type 3 logs in with the stored token, so account/login is
        // not called again. A name with no saved account is an error.
        JsonObject byToken = (JsonObject) post("login", "type", 3, "username", "carol").getData();
        assertEquals(server.accounts.player("carol").id, byToken.get("userID").getAsString());
        assertEquals(logins, server.callsTo("account/login").size());

        assertEquals(PluginResult.Status.ERROR, post("login", "type", 3, "username", "nobody").getStatus());
    }

    @Test
    public void channelLoginsEndInAUserInfo() throws Exception {
        // Type 5 posts to the given loginUrl and answers with a UserInfo rather than a JsonObject,
        // with loginStatus 6. The server names channel players as platform, underscore, openid, so
        // qq and A1 give qq_A1.
        PluginResult viaPost = post("login", "type", 5, "loginUrl", "account/channel_login", "login_type", "2",
                "platform", "qq", "openid", "A1");
        UserInfo info = (UserInfo) viaPost.getData();
        assertEquals(server.accounts.player("qq_A1").id, info.userId);
        assertEquals(6, info.loginStatus);

        Results results = new Results();
        // UserChannelLogin is also used directly here: its login runs the game-uid check with the
        // new player id, gets a session id and logs a PlayerLogin event.
        new UserChannelLogin().login(map("openid", "W1", "openkey", "k", "access_token", "k", "uid", "W1",
                "platform", "wx", "appid", "wx-app", "channel_id", "1001", "imei", ""), results);
        UserInfo ysdk = (UserInfo) results.await(1).getData();
        assertEquals(server.accounts.player("wx_W1").id, ysdk.userId);
        assertEquals(ysdk.userId, last("account/getPlayerId").param("uid"));
        assertNotNull(ysdk.sessionId);
        assertTrue(DsStateV2API.events.get(DsStateV2API.events.size() - 1).startsWith("PlayerLogin user=" + ysdk.userId));

        Results expired = new Results();
        // An expired token and secret make requestUserInfo answer with an error.
        new UserChannelLogin().requestUserInfo("expired-token", "expired-secret", expired);
        assertEquals(PluginResult.Status.ERROR, expired.await(1).getStatus());
    }

    @Test
    public void registerLogsTheNewPlayerInAndARefusalIsAnError() throws Exception {
        // Register logs the new player in with loginStatus 3, stores the password on the server
        // and logs PlayerRegister. Registering the same name again is refused with the server's
        // reason.
        PluginResult result = post("register", "username", "dave", "password", "pw", "type", "1");
        JsonObject user = (JsonObject) result.getData();
        assertEquals("dave", user.get("username").getAsString());
        assertEquals(3, user.get("loginStatus").getAsInt());
        assertEquals("pw", server.accounts.player("dave").password);
        assertTrue(DsStateV2API.events.get(0).startsWith("PlayerRegister user=" + user.get("userID").getAsString()));

        PluginResult taken = post("register", "username", "dave", "password", "pw", "type", "1");
        assertEquals(PluginResult.Status.ERROR, taken.getStatus());
        assertTrue(taken.getMessage().contains("name taken"));
    }

    @Test
    public void requestUserInfoAndCheckGameUidArePublicAndLoginsAreTracked() throws Exception {
        String erin = login("erin").get("userID").getAsString();
        String erinGameUid = plugin.gameUid;
        String token = plugin.getUserHelper().getToken();
        String secret = plugin.getUserHelper().getSecret();
        String fred = login("fred").get("userID").getAsString();
        // The logins run erin, fred, then fred again, and each later login first logs out the user
        // before it. So positions 0 and 1 are erin's login and logout, and positions 3 and 4 are
        // fred's.
        login("fred");

        Results results = new Results();
        // requestUserInfo works with erin's saved token and secret even though fred is now logged
        // in.
        plugin.requestUserInfo(token, secret, results);
        assertEquals(erin, ((JsonObject) results.await(1).getData()).get("userID").getAsString());
        List<String> events = new ArrayList<String>(DsStateV2API.events);
        assertEquals(6, events.size());
        assertTrue(events.get(0).startsWith("PlayerLogin user=" + erin));
        // The PlayerLogin line ends with the gameUid found at login.
        assertTrue(events.get(0).endsWith("gameUid=" + erinGameUid));
        assertTrue(events.get(1).startsWith("PlayerLogout user=" + erin));
        assertTrue(events.get(3).startsWith("PlayerLogin user=" + fred));
        assertTrue(events.get(4).startsWith("PlayerLogout user=" + fred));

        Results check = new Results();
        plugin.checkGameUid(erin, check);
        // checkGameUid answers with raw JSON text in the message, and its result.player_id is
        // erin's gameUid.
        assertEquals(erinGameUid, new JSONObject(check.await(1).getMessage()).getJSONObject("result").getString("player_id"));
    }

    // ---- the other account actions

    @Test
    public void getCodeSendsACodeAndVerifyPictureIsForThisDevice() throws Exception {
        // Codes for login and for phone binding both succeed and log different custom events, in
        // the order they were requested.
        assertEquals(PluginResult.Status.OK, post("getCode", "phone", "13800000001", "type", "login").getStatus());
        assertEquals(PluginResult.Status.OK, post("getCode", "phone", "13800000001", "type", "bindPhone").getStatus());
        assertNotNull(server.accounts.codeFor("13800000001"));
        assertTrue(DsStateV2API.events.get(0).startsWith("CustomEvent casualGetLoginCode"));
        assertTrue(DsStateV2API.events.get(1).startsWith("CustomEvent casualGetBindCode"));

        Results picture = new Results();
        plugin.getVerifyCode(picture);
        JSONObject answer = (JSONObject) picture.await(1).getData();
        // The picture code is tied to the device: its verifyid equals the nudid, and the request
        // goes to its own host.
        assertEquals(SdkContext.getInstance().getNudid(), answer.getJSONObject("result").getString("verifyid"));
        assertEquals("vcode.sdk.example", last("getpic").host);

        // Making getpic fail shows that the handler gets the ServerError itself, with code 500.
        // The finally removes the failure so that later tests are unaffected.
        server.accounts.failing.put("getpic", "busy");
        try {
            Results failed = new Results();
            plugin.getVerifyCode(failed);
            assertEquals(500, ((ServerError) failed.await(1).getData()).err_code);
        } finally {
            server.accounts.failing.remove("getpic");
        }
    }

    @Test
    public void accountActionsUpdateThePlayer() throws Exception {
        login("gina");
        assertEquals(PluginResult.Status.OK, post("realnameauth", "realname", "Gina", "idcard", "1").getStatus());
        // Account updates reach plugin.account in the background, so each change is awaited before
        // the server's copy is checked.
        waitFor(() -> plugin.account.player.is_auth == 1);
        assertEquals(1, server.accounts.player("gina").isAuth);

        post("getCode", "phone", "13900000002", "type", "bindPhone");
        // A wrong code is refused, and only the code the server issued binds the phone.
        assertEquals(PluginResult.Status.ERROR, post("bindphone", "mobile", "13900000002", "code", "x").getStatus());
        post("bindphone", "mobile", "13900000002", "code", server.accounts.codeFor("13900000002"));
        waitFor(() -> "13900000002".equals(plugin.account.player.phone));

        post("binduserinfo", "bind_type", "qq");
        waitFor(() -> "qq".equals(plugin.account.player.bind_type));
        assertEquals("qq", server.accounts.player("gina").bindType);

        post("getCode", "phone", "13900000003", "type", "login");
        // Phone login makes a player named by the phone number, with loginStatus 4. A type 3 login
        // then switches back to gina's saved account.
        JsonObject byPhone = (JsonObject) post("loginbyphone", "phone", "13900000003",
                "code", server.accounts.codeFor("13900000003")).getData();
        assertEquals(server.accounts.player("13900000003").id, byPhone.get("userID").getAsString());
        assertEquals(4, byPhone.get("loginStatus").getAsInt());
        JsonObject picked = (JsonObject) post("login", "type", 3, "username", "gina").getData();
        assertEquals(server.accounts.player("gina").id, picked.get("userID").getAsString());
    }

    @Test
    public void otherActionsGoThroughRequestManager() throws Exception {
        login("hank");
        // The open_id and platform stored in SdkContext are sent in place of the open_id in the
        // params.
        SdkContext.getInstance().putValue("open_id", "QQ9");
        SdkContext.getInstance().putValue("platform", "qq");
        HashMap<String, Object> params = map("open_id", "mine", "noui_form", "noui_form");
        Results results = new Results();
        // An action the plugin does not handle itself goes to the server as a request on that
        // path; this one is sent as a POST.
        plugin.post("accounts/accountBind", params, results);
        assertTrue(results.await(1).getMessage().contains(server.accounts.player("hank").id));
        StubServer.Call bind = last("accounts/accountBind");
        assertEquals("POST", bind.method);
        assertEquals("QQ9", bind.param("open_id"));
        // The plugin adds channel_id 1001 to the caller's own map, and the request carries the
        // device's nudid.
        assertEquals("1001", params.get("channel_id"));
        assertEquals(SdkContext.getInstance().getNudid(), bind.param("nudid"));

        Results missing = new Results();
        plugin.get("account/none", map(), missing);
        // For an unknown path, the server's 404 JSON comes back word for word as the message.
        assertEquals("{\"error_code\":404,\"error\":\"no such path\"}", missing.await(1).getMessage());
        assertEquals("GET", last("account/none").method);
    }

    @Test
    public void logoutClearsTheLoginOnlyWhenTheServerAgrees() throws Exception {
        login("ivan");
        String token = plugin.getUserHelper().getToken();
        // While oauth/unauthenticate fails, logout reports ERROR and keeps the token.
        server.accounts.failing.put("oauth/unauthenticate", "down");
        Results refused = new Results();
        try {
            plugin.ledouNoUiAccountLogout(refused);
            assertEquals(PluginResult.Status.ERROR, refused.await(1).getStatus());
        } finally {
            server.accounts.failing.remove("oauth/unauthenticate");
        }
        assertEquals(token, plugin.getUserHelper().getToken());

        Results done = new Results();
        plugin.ledouNoUiAccountLogout(done);
        assertEquals(PluginResult.Status.OK, done.await(1).getStatus());
        assertEquals("ts.sdk.example", last("oauth/unauthenticate").host);
        // Once the server agrees, the token is gone, the token key is empty and is_token_ready is
        // false.
        assertNull(plugin.getUserHelper().getToken());
        assertEquals("", SdkContext.getInstance().getTokenKey());
        assertEquals(false, SdkContext.getInstance().getValue("is_token_ready"));
    }

    @Test
    public void accountListAndExtendValuesDescribeTheLogin() throws Exception {
        // Before any login there is no account list; afterwards it holds just the logged-in name.
        assertNull(plugin.getAccountList());
        JsonObject user = login("jill");
        assertEquals(Collections.singletonList("jill"), plugin.getAccountList());
        assertEquals(user.get("game_id").getAsString(), plugin.getExtendValue("GID"));
        assertEquals(user.get("userID").getAsString(), plugin.getExtendValue("PID"));
        assertEquals(user.get("userID").getAsString(), plugin.getExtendValue("LAST_LOGIN_USER_ID"));
        assertEquals(user.get("gameUid").getAsString(), plugin.getExtendValue("GAME_UID"));
        assertEquals("jill", plugin.getExtendValue("NICK_NAME"));
        assertEquals("jill", plugin.getExtendValue("LAST_LOGIN_NICK_NAME"));
        assertEquals("1", plugin.getExtendValue("PLAYER_PAYMENT_GROUP"));
        // A player without a phone reports an empty string, while GRADE_ID and unknown keys are
        // null.
        assertEquals("", plugin.getExtendValue("PLAYER_PHONE_NUMBER"));
        assertEquals(user.get("open_id").getAsString(), plugin.getExtendValue("OPEN_ID"));
        assertNull(plugin.getExtendValue("GRADE_ID"));
        assertNull(plugin.getExtendValue("NO_SUCH_KEY"));
    }

    /** Keeps what a request callback hears. */
    static final class Answers implements RequestCallback {
        /**
         * Successes and ServerErrors share one list in arrival order, so index 1 is the second
         * answer of either kind.
         */
        final List<Object> got = new CopyOnWriteArrayList<Object>();

        @Override
        public void onSuccess(Object response) {
            got.add(response);
        }

        @Override
        public void onFail(ServerError error) {
            got.add(error);
        }
    }

    @Test
    public void requestOauthSignsTheRequestAndKeepsTheNickname() throws Exception {
        Answers answers = new Answers();
        // A relative path goes to the api host and is signed with the consumer key set in
        // startPlugin. The answer carries token_key, and the nick name becomes qq_R1.
        plugin.requestOauth("GET", "sns/msdkLogin?openid=R1&platform=qq", new HashMap<String, Object>(), answers);
        waitFor(() -> answers.got.size() == 1);
        assertTrue(answers.got.get(0).toString().contains("token_key"));
        assertEquals("qq_R1", SdkContext.getInstance().getValue("nick_name"));
        StubServer.Call call = last("sns/msdkLogin");
        assertEquals("api.sdk.example", call.host);
        assertEquals("example-key", call.oauth("oauth_consumer_key"));

        // A full URL is sent to its own host as given, and here the callback hears a ServerError
        // with code 1004.
        plugin.requestOauth("GET", "http://other.sdk.example/sns/msdkLogin", new HashMap<String, Object>(), answers);
        waitFor(() -> answers.got.size() == 2);
        assertEquals(1004, ((ServerError) answers.got.get(1)).err_code);
        assertEquals("other.sdk.example", last("sns/msdkLogin").host);
    }

    @Test
    public void socialLoginWithoutItsSdkFailsAndABoundLoginEndsInTheUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // socialInit gets an empty map, so neither social SDK is set up.
        plugin.socialInit(activity, new HashMap<String, Object>());
        Results wechat = new Results();
        plugin.socialLogin(activity, 1, map(), wechat);
        // Type 1 fails with the plugin's sdkinit_fail string, and type 2 fails with its own fixed
        // message.
        assertEquals(plugin.getString("sdkinit_fail"), wechat.await(1).getMessage());
        Results sina = new Results();
        plugin.socialLogin(activity, 2, map(), sina);
        assertEquals("第三方登录初始化失败", sina.await(1).getMessage());

        // The type 2 handler stays attached: a later OK result carrying a login path, passed
        // through SocialLoginResultHandler, logs the qq_S1 player in and reaches sina as its
        // second answer.
        new SocialLoginResultHandler(plugin).onHandlePluginResult(
                new PluginResult(PluginResult.Status.OK, "sns/msdkLogin?openid=S1&platform=qq"));
        JsonObject user = (JsonObject) sina.await(2).getData();
        assertEquals(server.accounts.player("qq_S1").id, user.get("userID").getAsString());
    }
}
