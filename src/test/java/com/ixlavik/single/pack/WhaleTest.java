/*
 * Tests Whale, the SDK's static entry point: app start loading plugins, initialize on server
 * success, refusal, missing config and denied permission, login and logout without a channel, the
 * debug pay dialog, and BasePlugin.invoke. Whale keeps its listeners and flags in static fields,
 * which TestEnv puts back after each test. Each test registers a listener, calls Whale, and then
 * runs the main looper with waitFor until the listener hears something or a dialog appears.
 * InitResult turns each init callback into a string, so one assertEquals checks both the code and
 * the message.
 */
package com.ixlavik.single.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.dorribex.channel.api.PayApi;
import com.dorribex.jo.channel.JointOperate;
import com.dorribex.jo.util.JoUtils;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.ixlavik.stub.server.StubServer;
import com.ixlavik.test.TestEnv;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.BasePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WhaleTest extends TestEnv {

    /** Records what the init listener hears. */
    static final class InitResult extends Whale.WhaleCallBack {
        /**
         * Callbacks in the order they arrived; a success shows as "ok " plus its message, a
         * failure as its code and message.
         */
        final List<String> heard = new ArrayList<String>();

        @Override
        public void onSucceeded(String message) {
            heard.add("ok " + message);
        }

        @Override
        public void onFailed(int code, String message) {
            heard.add(code + " " + message);
        }

        /**
         * Becomes true at the first callback, so waitFor does not wait for any later ones.
         */
        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !heard.isEmpty();
                }
            };
        }
    }

    private Activity activity() {
        // A fresh activity taken through its lifecycle by setup, so each call gives a resumed
        // activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void skipPermissionStep() {
        // Only the missing-config test calls this, before it calls initialize.
        setMeta("isCheckPermission", "false");
    }

    private void setMeta(String key, String value) {
        // Robolectric's mutable package info is where the app's applicationInfo.metaData is held,
        // so the SDK reads the value written here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString(key, value);
        SdkContext.getInstance().getMetaValue(key);
    }

    @Test
    public void appStartLoadsTheChannelAndThePayPluginWhenTheBuildHasIt() {
        PluginManager manager = PluginManager.getInstance(null);
        // App start loads exactly one JointOperate plugin.
        assertEquals(1, manager.getPlugins(JointOperate.class).size());
        // A PayApi plugin is loaded only when JoUtils.isPayEnabled is true for this build.
        assertEquals(JoUtils.isPayEnabled(RuntimeEnvironment.getApplication()),
                !manager.getPlugins(PayApi.class).isEmpty());
        assertEquals("example-key", SdkContext.getInstance().getConfigValue("app_key"));
    }

    @Test
    public void initializeAsksTheServerAndReportsSuccess() throws Exception {
        InitResult result = new InitResult();
        Whale.setInitListener(result);
        Whale.initialize(activity());
        waitFor(result.done());

        assertEquals("ok succ", result.heard.get(0));
        // The latest init call, since the log may hold calls from earlier tests.
        StubServer.Call call = server.callsTo("game/init").get(server.callsTo("game/init").size() - 1);
        assertEquals("example-key", call.oauth("oauth_consumer_key"));
        assertEquals("example-key", SdkContext.getInstance().getConfigValue("consumer_key"));
        // A successful init sets the environment to 2; TestEnv puts it back to 1 after the test.
        assertEquals(2, SdkConfig.environment);
        assertTrue(Whale.sHasInitializingDone);
    }

    @Test
    public void refusedInitOffersRetryAndCancelReportsFailure() throws Exception {
        // TestEnv sets this to 1, the success value, before every test; 0 makes the stub refuse.
        server.init.code = 0;
        InitResult result = new InitResult();
        Whale.setInitListener(result);
        Whale.initialize(activity());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // While the dialog is up, nothing is reported to the listener.
        assertTrue(result.heard.isEmpty());
        // Cancelling the dialog is what reports the failure with -1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(result.done());
        assertEquals("-1 init failed", result.heard.get(0));
    }

    @Test
    public void missingKeyOrSecretFailsWithoutAskingTheServer() throws Exception {
        // Baseline, so the last assertion can show that no init request was sent.
        int calls = server.callsTo("game/init").size();
        InitResult result = new InitResult();
        Whale.setInitListener(result);
        // This activity's assets lack whale/config, so the key and secret cannot be read from
        // them.
        Activity noConfig = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
        skipPermissionStep();
        Whale.initialize(noConfig);
        waitFor(result.done());
        assertEquals("-1 key or secret is null", result.heard.get(0));
        assertEquals(calls, server.callsTo("game/init").size());
    }

    /** A game whose assets hold no whale/config. */
    public static class NoConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    @Test
    public void deniedPermissionsSendThePlayerToSettingsBeforeInit() throws Exception {
        // TestEnv grants this permission before each test; denying it here takes initialize down
        // the permission path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        InitResult result = new InitResult();
        Whale.setInitListener(result);
        Activity activity = activity();
        Whale.initialize(activity);

        // There is no waitFor, so initialize shows this dialog before it returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, which starts the settings screen and sets
        // isSettingPer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Whale.isSettingPer);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Init is not reported while the player is sent to settings.
        assertTrue(result.heard.isEmpty());
    }

    @Test
    public void loginAndLogoutWithoutAChannelReachTheGame() throws Exception {
        // the game's config names a channel: this app's plugins are made afresh without one
        SdkContext.getInstance().setConfigValue("channel_class", "");
        java.lang.reflect.Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the instance nulled, the next getInstance builds the plugins from the emptied
        // channel_class; TestEnv nulls it again after the test.
        instance.set(null, null);
        final List<String> heard = new ArrayList<String>();
        Whale.setWhaleLoginListener(new Whale.WhaleLoginListener() {
            public void onLoginOut() {
                heard.add("out");
            }

            public void onLoginSuccess(Whale.UserInfo info) {
                heard.add("ok");
            }

            public void onLoginFailed(int code, String err) {
                heard.add(code + " " + err);
            }

            public void onCancel() {
                heard.add("cancel");
            }
        });
        Activity activity = activity();
        Whale.login(activity);
        Whale.logout(activity);
        // Both answers come back before the calls return: login fails with -1 "no channel", and
        // logout still reports out.
        assertEquals("[-1 no channel, out]", heard.toString());
        assertFalse(((JointOperate) PluginManager.getInstance(null).getPlugin("jo")).isChannelEnable(activity));
    }

    @Test
    public void debugModePayOpensADialogWhoseAnswerReachesTheListener() throws Exception {
        // TestEnv resets this flag to false after the test.
        Whale.isDebug = true;
        final List<PayResult> paid = new ArrayList<PayResult>();
        Whale.dskyPay(activity(), "gold_60", new PayResultListener() {
            @Override
            public void onPayNotify(PayResult result) {
                paid.add(result);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so that the result the click posted reaches the listener before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, paid.get(0).code);
        assertEquals("gold_60", paid.get(0).identifier);
    }

    /** A plugin whose methods record how invoke reached them. */
    public static class Probe implements BasePlugin {
        final List<String> calls = new ArrayList<String>();

        public void onRestart(Context context) {
            calls.add("onRestart");
        }

        public void onExit() {
            calls.add("onExit");
        }
    }

    @Test
    public void invokeFindsMethodsByNameAndAssignableTypes() {
        Probe probe = new Probe();
        // Activity is declared while onRestart takes Context, so invoke matches assignable
        // parameter types, not only exact ones.
        probe.invoke("onRestart", new Class[]{Activity.class}, new Object[]{activity()});
        // Null types and arguments select the method with no parameters.
        probe.invoke("onExit", null, null);
        // Probe has no onCreate, so invoke returns null and records nothing.
        assertNull(probe.invoke("onCreate", new Class[]{Activity.class, android.os.Bundle.class}, new Object[2]));
        assertEquals("[onRestart, onExit]", probe.calls.toString());
    }
}
