/*
 * Drives the app updater end to end under Robolectric by answering its dialogs and checking what
 * it leaves behind. Each test sets the update notice that the test server puts in the init answer,
 * starts an activity, initializes Whale, and then answers the dialogs through start, await and
 * click. The checks cover the downloaded apk file, the number of download requests the server saw,
 * the "update put off" log line, and whether the activity finished and the process was killed.
 * Every check on the file goes through the shared apk path.
 */
package com.dorribex.impl;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.ixlavik.single.pack.Whale;
import com.ixlavik.test.TestEnv;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest extends TestEnv {
    /**
     * OFFER is the desc sent in the notice, so it is the message of the first dialog. PROMPT is
     * the message the tests expect on the install dialog once the download ends.
     */
    static final String OFFER = "v2", PROMPT = "新版本已下载完成，是否安装？";

    Activity activity;
    /**
     * Tests that seed or inspect the download all use this file in the app's external files dir,
     * so it must be where the updater saves the apk.
     */
    final File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "game.apk");

    /** Starts the game with an update notice in the init answer, and takes the offer when asked. */
    private void start(boolean force, boolean install, String file, boolean take) throws Exception {
        // The last path segment of the url picks what the server serves: game.apk has content, and
        // none.apk drives the failed-download test. is_force decides whether declining ends the
        // game.
        server.init.update = new JSONObject().put("url", "http://download.sdk.example/update/" + file)
                .put("desc", OFFER).put("is_force", force).put("is_install", install);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Whale.initialize(activity);
        // Blocks until the offer dialog shows, then presses positive to take the update or
        // negative to decline it.
        click(await(OFFER), take ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
    }

    /** Waits for the dialog that says text to show. */
    private static AlertDialog await(String text) throws Exception {
        // Polls until the newest dialog is showing and its message equals text exactly. An older
        // dialog that is still open does not satisfy the wait.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing()
                    && text.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the updater has reacted before
        // the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean putOff() {
        // A put-off counts only when the "AppUpdater" tag carries this exact message.
        return ShadowLog.getLogsForTag("AppUpdater").stream().anyMatch(l -> l.msg.equals("update put off"));
    }

    private boolean exited() {
        // Both conditions must hold: a declined forced update finishes the activity and kills the
        // process, while a voluntary one does neither.
        return activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void updateNoticeDownloadsTheApkAndTheInstallPromptOpensIt() throws Exception {
        start(false, true, "game.apk", true);
        click(await(PROMPT), BUTTON_POSITIVE);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must point, as a file Uri, at the same file the download wrote.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertArrayEquals(server.update.apk, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void anEarlierApkOfTheServersSizeIsInstalledAnotherIsDownloadedAgain() throws Exception {
        // Seeds a file with exactly the server's bytes before the updater runs.
        Files.write(apk.toPath(), server.update.apk);
        int calls = server.callsTo("update/game.apk").size();
        start(false, false, "game.apk", true);
        click(await(PROMPT), BUTTON_NEGATIVE);
        assertEquals(calls + 1, server.callsTo("update/game.apk").size());

        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        start(false, true, "game.apk", true);
        await(PROMPT);
        // Worked count: the matching file cost one request (calls + 1). The three-byte file costs
        // two more (calls + 3), and afterwards the file holds the server's bytes again.
        assertEquals(calls + 3, server.callsTo("update/game.apk").size());
        assertArrayEquals(server.update.apk, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void decliningAForcedUpdateExitsTheGameAVoluntaryOneOnlyCloses() throws Exception {
        start(false, true, "game.apk", false);
        // Declining a voluntary offer only logs the put-off and leaves the activity and the
        // process alive.
        assertTrue(putOff());
        assertFalse(exited());

        start(true, true, "game.apk", false);
        assertTrue(exited());
    }

    @Test
    public void withoutTheGamesActivityTheUpdaterTellsItsCallback() throws Exception {
        server.init.update = new JSONObject().put("url", "http://download.sdk.example/update/game.apk")
                .put("desc", OFFER).put("is_install", true);
        int calls = server.callsTo("update/game.apk").size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Whale.initialize(activity);
        AlertDialog offer = await(OFFER);
        // Finishing the activity before the offer is taken leaves the updater without the game's
        // activity. The test expects it to report a put-off instead of downloading.
        activity.finish();
        click(offer, BUTTON_POSITIVE);

        assertTrue(putOff());
        assertFalse(apk.exists());
        // An unchanged request count proves no download started at all, not merely that no file
        // remained.
        assertEquals(calls, server.callsTo("update/game.apk").size());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndEndsAsPutOffOrWithOnlyExitLeft() throws Exception {
        start(false, true, "none.apk", true);
        // With a voluntary offer, a failed download ends quietly: only the put-off log appears and
        // no dialog stays open.
        waitFor(AppUpdaterTest::putOff);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        start(true, true, "none.apk", true);
        // A forced offer instead shows a failure dialog whose negative button exits, and the
        // partly fetched none.apk must not stay beside game.apk.
        click(await("下载失败"), BUTTON_NEGATIVE);
        assertTrue(exited());
        assertFalse(new File(apk.getParent(), "none.apk").exists());
    }

    @Test
    public void decliningTheInstallOfAForcedUpdateExitsTheGame() throws Exception {
        start(true, true, "game.apk", true);
        // Declining at the install step rather than at the offer still exits when the update is
        // forced.
        click(await(PROMPT), BUTTON_NEGATIVE);
        assertTrue(exited());
    }
}
