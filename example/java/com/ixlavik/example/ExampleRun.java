/*
 * Drives the example game end to end in a Robolectric JVM test. It starts the stub server, grants
 * the two permissions and takes GameActivity through its lifecycle. It then repeatedly pumps the
 * main looper, clicks the positive button of any dialog that is showing, and echoes each new log
 * line under the game's tag, until three seconds pass with no new line.
 */
package com.ixlavik.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixlavik.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Starts the example game under Robolectric against the stand-in server, as a player would:
 * the permissions are granted, the game's Activity is opened and its exit dialog confirmed. Prints
 * what each Whale listener received, as the game logged it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(GameActivity.class).setup();
        int printed = 0;
        long quietSince = System.currentTimeMillis();
        // The window restarts on every new log line, so the loop ends after three quiet seconds
        // rather than three seconds in all; a game that keeps logging keeps the test running.
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            if (exit != null && exit.isShowing() && exit.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(GameActivity.TAG);
            // printed carries over between passes, so each entry is echoed once even though
            // getLogsForTag returns the whole list every time.
            for (; printed < logs.size(); printed++) {
                System.out.println("[game] " + logs.get(printed).msg);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
