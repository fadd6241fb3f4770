/*
 * Robolectric tests of KKJGameServiceGoogle, the static bridge to Play Games sign-in,
 * leaderboards, achievements and saved games. Each test launches the activity. The connect helper
 * signs a player in through the Play Games sign-in client first, so the bridge's connect succeeds
 * without an alert. While disconnected, some calls answer default values at once and others show
 * an alert, which latestAlert checks by its message string resource. Results are checked against
 * NativeSide.calls after Launcher.idle has let queued work run.
 */
package elviTec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.obterex.bighunter.R;

import java.util.Arrays;

import nativeside.NativeSide;

import org.cocos2dx.cpp.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KKJGameServiceGoogleTest {

    private Activity activity;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
    }

    /** The player signed in on an earlier run; this run connects. */
    private void connect() {
        PlayGames.getGamesSignInClient(activity).signIn();
        KKJGameServiceGoogle.connect();
        Launcher.idle(0);
        assertTrue(KKJGameServiceGoogle.getIsConnected());
        // Clearing here keeps the connect's own calls out of each test's expected list.
        NativeSide.calls.clear();
    }

    private static AlertDialog latestAlert(int messageId) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // Compares the alert's message with the given string resource, resolved through the
        // alert's own context.
        assertEquals(alert.getContext().getString(messageId), shadowOf(alert).getMessage().toString());
        return alert;
    }

    @Test
    public void freshInstallSignsInFromTheFailedAlert() {
        // Two connect calls in a row still lead to one failed alert, as the single lockScene in
        // the expected calls shows.
        KKJGameServiceGoogle.connect();
        KKJGameServiceGoogle.connect();
        Launcher.idle(0);
        assertFalse(KKJGameServiceGoogle.getIsConnected());
        AlertDialog alert = latestAlert(R.string.gameService_signinCanceled_msg);
        assertEquals(activity.getString(R.string.btn_Cancel), alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // The positive button retries sign-in. The alert's unlockScene comes before
        // connectCallback, and connectCanceled(false) follows it.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.idle(100);
        assertTrue(KKJGameServiceGoogle.getIsConnected());
        assertEquals(Arrays.asList("KKJSystemUtils.lockScene()", "KKJSystemUtils.unlockScene()",
                "KKJGameServiceGoogle.connectCallback()", "KKJGameServiceGoogle.connectCanceled(false)"), NativeSide.calls);
    }

    @Test
    public void cancelEndsTheSignInWithoutConnecting() {
        KKJGameServiceGoogle.connect();
        Launcher.idle(0);
        // The negative button ends the attempt, so no connectCallback is reported and the bridge
        // stays disconnected.
        latestAlert(R.string.gameService_signinCanceled_msg).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Launcher.idle(100);

        assertFalse(KKJGameServiceGoogle.getIsConnected());
        assertFalse(NativeSide.calls.contains("KKJGameServiceGoogle.connectCallback()"));

        // The next try prompts the player, who dismisses the prompt.
        GamesSignInClient.dismissPrompts(activity);
        KKJGameServiceGoogle.connect();
        Launcher.idle(100);
        assertFalse(KKJGameServiceGoogle.getIsConnected());
        assertFalse(NativeSide.calls.contains("KKJGameServiceGoogle.connectCallback()"));
    }

    @Test
    public void signedInPlayerConnectsWithoutAnAlert() {
        connect();
        // No alert has been shown at all, so the latest-alert lookup returns null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leaderboardKeepsTheBestScoreAndItsRank() {
        connect();
        // Saving 120 and then 80 keeps the best score, 120, which ranks 1. A board given only a
        // score of 0 answers -1 for both score and rank.
        KKJGameServiceGoogle.saveScore(120, "board");
        KKJGameServiceGoogle.saveScore(80, "board");
        KKJGameServiceGoogle.saveScore(0, "empty");
        KKJGameServiceGoogle.loadScore("board");
        KKJGameServiceGoogle.loadRank("board");
        KKJGameServiceGoogle.loadScore("empty");
        KKJGameServiceGoogle.loadRank("empty");
        Launcher.idle(0);

        assertEquals(Arrays.asList("KKJGameServiceGoogle.loadScoreCallback(120)", "KKJGameServiceGoogle.loadRankCallback(1)",
                "KKJGameServiceGoogle.loadScoreCallback(-1)", "KKJGameServiceGoogle.loadRankCallback(-1)"), NativeSide.calls);
    }

    @Test
    public void disconnectedScoresAnswerTheirDefaults() {
        // While disconnected, loads answer at once with no idle: score -1 and rank 0.
        KKJGameServiceGoogle.saveScore(120, "board");
        KKJGameServiceGoogle.loadScore("board");
        KKJGameServiceGoogle.loadRank("board");
        assertEquals(Arrays.asList("KKJGameServiceGoogle.loadScoreCallback(-1)", "KKJGameServiceGoogle.loadRankCallback(0)"), NativeSide.calls);

        connect();
        // The score saved while disconnected was not kept, so after connecting the load still
        // gives -1.
        KKJGameServiceGoogle.loadScore("board");
        Launcher.idle(0);
        assertEquals(Arrays.asList("KKJGameServiceGoogle.loadScoreCallback(-1)"), NativeSide.calls);
    }

    @Test
    public void screensOpenWhenConnectedAndOtherwiseAlert() {
        // While disconnected, showLeaderboard shows the connect-error alert instead of opening a
        // screen.
        KKJGameServiceGoogle.showLeaderboard();
        latestAlert(R.string.gameData_connectError_msg);

        connect();
        ShadowActivity shadow = shadowOf(activity);
        KKJGameServiceGoogle.showLeaderboard();
        Launcher.idle(0);
        ShadowActivity.IntentForResult leaderboards = shadow.getNextStartedActivityForResult();
        // Leaderboards start for a result with request code 13001 and the no-animation flag;
        // achievements use 13002.
        assertEquals(13001, leaderboards.requestCode);
        assertTrue((leaderboards.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);

        KKJGameServiceGoogle.showAchievement();
        Launcher.idle(0);
        assertEquals(13002, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void achievementsReportTheirProgressAndMoveOnlyForward() {
        AchievementsClient.define(activity, "hunter", true, 20);
        AchievementsClient.define(activity, "first", false, 0);
        connect();
        KKJGameServiceGoogle.saveAchievement(50, "first");
        KKJGameServiceGoogle.loadAchievement();
        Launcher.idle(0);
        // Each achievement is reported with its id and progress as a float percent, followed by
        // one finish call.
        assertEquals(Arrays.asList("KKJGameServiceGoogle.loadAchievementCallback(first, 0.0)", "KKJGameServiceGoogle.loadAchievementCallback(hunter, 0.0)",
                "KKJGameServiceGoogle.loadAchievementCallbackFinish()"), NativeSide.calls);

        // hunter, saved at 37 and then at 30, reports 35.0, so the later, lower value does not
        // move it back.
        KKJGameServiceGoogle.saveAchievement(37, "hunter");
        KKJGameServiceGoogle.saveAchievement(30, "hunter");
        KKJGameServiceGoogle.saveAchievement(50, "first");
        NativeSide.calls.clear();
        KKJGameServiceGoogle.loadAchievement();
        Launcher.idle(0);
        assertEquals(Arrays.asList("KKJGameServiceGoogle.loadAchievementCallback(first, 100.0)", "KKJGameServiceGoogle.loadAchievementCallback(hunter, 35.0)",
                "KKJGameServiceGoogle.loadAchievementCallbackFinish()"), NativeSide.calls);
    }

    @Test
    public void disconnectedAchievementLoadOnlyFinishes() {
        // While disconnected, loadAchievement reports only the finish call, and showAchievement
        // shows an alert (the lockScene entry) instead of a screen.
        KKJGameServiceGoogle.loadAchievement();
        KKJGameServiceGoogle.showAchievement();
        assertEquals(Arrays.asList("KKJGameServiceGoogle.loadAchievementCallbackFinish()", "KKJSystemUtils.lockScene()"), NativeSide.calls);
    }

    @Test
    public void savedGameIsLoadedBackAndDeleted() {
        connect();
        // A first load with nothing saved answers an empty string. Each save and each load is
        // bracketed by startProcess and stopProcess.
        KKJGameServiceGoogle.loadGameData();
        Launcher.idle(100);
        KKJGameServiceGoogle.saveGameData("level=3;gold=120");
        Launcher.idle(100);
        KKJGameServiceGoogle.loadGameData();
        Launcher.idle(100);
        KKJGameServiceGoogle.saveGameData("level=4");
        Launcher.idle(100);
        // Delete adds no entry of its own between the second save's stop and the last load's
        // start, and the last load comes back empty.
        KKJGameServiceGoogle.deleteGameData();
        Launcher.idle(0);
        KKJGameServiceGoogle.loadGameData();
        Launcher.idle(100);

        String[] expected = {"startProcess()", "loadGameDataCallback()", "stopProcess()",
                "startProcess()", "saveGameDataCallback(true)", "stopProcess()",
                "startProcess()", "loadGameDataCallback(level=3;gold=120)", "stopProcess()",
                "startProcess()", "saveGameDataCallback(true)", "stopProcess()",
                "startProcess()", "loadGameDataCallback()", "stopProcess()"};
        for (int i = 0; i < expected.length; i++) {
            expected[i] = "KKJGameServiceGoogle." + expected[i];
        }
        assertEquals(Arrays.asList(expected), NativeSide.calls);
    }

    @Test
    public void disconnectedSaveAndLoadShowTheirFailedAlert() {
        KKJGameServiceGoogle.saveGameData("level=3");
        // Save and load each show their own failure title over the same connect-error message, and
        // neither one starts a process.
        assertEquals(activity.getString(R.string.gameData_saveFaild_title), shadowOf(latestAlert(R.string.gameData_connectError_msg)).getTitle().toString());
        KKJGameServiceGoogle.loadGameData();
        assertEquals(activity.getString(R.string.gameData_loadFaild_title), shadowOf(latestAlert(R.string.gameData_connectError_msg)).getTitle().toString());
        assertFalse(NativeSide.calls.contains("KKJGameServiceGoogle.startProcess()"));
    }
}
