/*
 * Robolectric tests of KKJSystemUtils: alerts, vibration, device and app facts, the app language
 * and opening a Facebook page. showAlert passes results::add as the callback, so the code of each
 * pressed button is collected in order, and each alert is expected to add lockScene and
 * unlockScene to NativeSide.calls. Other tests read back the vibrator's last duration, the default
 * time zone and locale, the resource configuration and the intents started from the activity.
 */
package elviTec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nativeside.NativeSide;

import org.cocos2dx.cpp.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KKJSystemUtilsTest {

    private Activity activity;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
    }

    private AlertDialog showAlert(String negative, String positive, String neutral) {
        // The callback receives the pressed button's code, and results keeps the codes in click
        // order.
        KKJSystemUtils.showAlert("Title", "Message", negative, positive, neutral, results::add);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean shown(AlertDialog dialog, int button) {
        return dialog.getButton(button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void alertShowsItsButtonsAndReportsThePressedOne() {
        AlertDialog dialog = showAlert("No", "Yes", "Later");

        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The window background is replaced by a GradientDrawable.
        assertTrue(shadowOf(dialog.getWindow()).getBackgroundDrawable() instanceof GradientDrawable);
        // Showing the alert locks the scene before any button is pressed.
        assertEquals(Arrays.asList("KKJSystemUtils.lockScene()"), NativeSide.calls);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.idle(0);
        // The dialog closes at the click, but the result arrives only after a further delay, which
        // 50 ms covers.
        assertFalse(dialog.isShowing());
        assertTrue(results.isEmpty());
        Launcher.idle(50);
        assertEquals(Arrays.asList(KKJSystemUtils.SHOW_ALERT_BTTON_ACCESS), results);
        assertEquals("KKJSystemUtils.unlockScene()", NativeSide.calls.get(1));
    }

    @Test
    public void emptyButtonsAreLeftOutAndEachButtonGivesItsCode() {
        // An empty label leaves that button out.
        AlertDialog dialog = showAlert("", "OK", "");
        assertFalse(shown(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertFalse(shown(dialog, AlertDialog.BUTTON_NEUTRAL));

        // The neutral button gives OTHER and the negative gives CANCEL. Both alerts are answered
        // before idling, and the codes arrive in click order.
        showAlert("No", "", "Later").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        showAlert("No", "", "").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Launcher.idle(100);
        assertEquals(Arrays.asList(KKJSystemUtils.SHOW_ALERT_BTTON_OTHER, KKJSystemUtils.SHOW_ALERT_BTTON_CANCEL), results);
    }

    @Test
    public void nativeCallbackGetsTheButtonCode() {
        KKJSystemUtils.showAlertWithNativeCallback("", "Quit?", "No", "Yes", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Launcher.idle(100);

        // Index 2 skips the lock and unlock entries, and the code passed for the negative button
        // is -2.
        assertEquals("KKJSystemUtils.showAlertNativeCallback(-2)", NativeSide.calls.get(2));
    }

    @Test
    public void backClosesTheAlertOnlyAfter600ms() {
        AlertDialog dialog = showAlert("", "OK", "");
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // A back release 500 ms after showing is ignored. At 600 ms a release closes the alert,
        // but a key-down alone does not.
        Launcher.idle(500);
        dialog.dispatchKeyEvent(backUp);
        assertTrue(dialog.isShowing());

        Launcher.idle(100);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(backUp);
        assertFalse(dialog.isShowing());
        Launcher.idle(50);
        // Back closes the alert as a cancel: alertBackKeyRelease is reported between lock and
        // unlock, and the callback gets CANCEL.
        assertEquals(Arrays.asList("KKJSystemUtils.lockScene()", "KKJSystemUtils.alertBackKeyRelease()", "KKJSystemUtils.unlockScene()"), NativeSide.calls);
        assertEquals(Arrays.asList(KKJSystemUtils.SHOW_ALERT_BTTON_CANCEL), results);
    }

    @Test
    public void cautionIconShowsOnTheNextAlertOnly() {
        // The flag shows the icon on one alert and is reset once used.
        KKJSystemUtils.isAlertIconCaution = true;
        assertEquals(View.VISIBLE, showAlert("", "OK", "").findViewById(android.R.id.icon).getVisibility());
        assertEquals(View.GONE, showAlert("", "OK", "").findViewById(android.R.id.icon).getVisibility());
    }

    @Test
    public void withoutALiveActivityNothingShowsAndDeviceFactsFallBack() {
        // With the activity finished, alerts return null and record nothing, the path and versions
        // read empty or 0, and language and country fall back to en and US.
        activity.finish();

        assertNull(showAlert("", "OK", ""));
        assertTrue(NativeSide.calls.isEmpty());
        assertEquals("", KKJSystemUtils.getAppDocumentPath());
        assertEquals("", KKJSystemUtils.getBuildVersion());
        assertEquals(0, KKJSystemUtils.getBuildVersionCode());
        assertEquals("en", KKJSystemUtils.getSystemLanguageCode());
        assertEquals("US", KKJSystemUtils.getSystemCountryCode());
    }

    @Test
    public void vibrationsLastTheirLength() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        KKJSystemUtils.playDeviceVibrate();
        // Each vibration kind has a fixed length: 350, 10, 25 and 50 ms.
        assertEquals(350, shadowOf(vibrator).getMilliseconds());
        KKJSystemUtils.playDeviceVibratePeek();
        assertEquals(10, shadowOf(vibrator).getMilliseconds());
        KKJSystemUtils.playDeviceVibratePop();
        assertEquals(25, shadowOf(vibrator).getMilliseconds());
        KKJSystemUtils.playDeviceVibrateCancelled();
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void deviceAndAppFacts() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        // Seoul is UTC+9 with no daylight saving, so the offset is 9 × 3600 = 32400 seconds.
        assertEquals(9 * 3600, KKJSystemUtils.getLocalGMT());
        // The clock is set 42 s past 978307200 s of Unix time and the result is 42, so the time is
        // counted in whole seconds from that point.
        SystemClock.setCurrentTimeMillis(978307200_000L + 42_000L);
        assertEquals(42, KKJSystemUtils.getGlobalAbsoluteTime());

        assertEquals(activity.getFilesDir().getPath(), KKJSystemUtils.getAppDocumentPath());
        assertEquals("1.0", KKJSystemUtils.getBuildVersion());
        assertEquals(1, KKJSystemUtils.getBuildVersionCode());
        assertEquals(Build.VERSION.SDK_INT, KKJSystemUtils.getSystemVersion(), 0);
        assertEquals("en", KKJSystemUtils.getSystemLanguageCode());
        assertEquals("US", KKJSystemUtils.getSystemCountryCode());
    }

    @Test
    public void appLanguageMapsTheGameCodes() {
        // Game codes map to Java locales: id becomes in, zh-SC and zh-TC become zh with CN and TW,
        // pt-BR splits at the hyphen, and ko stays without a country.
        String[][] cases = {{"id", "in", ""}, {"zh-SC", "zh", "CN"}, {"zh-TC", "zh", "TW"}, {"pt-BR", "pt", "BR"}, {"ko", "ko", ""}};
        for (String[] languageCase : cases) {
            KKJSystemUtils.setSystemLanguageCode(languageCase[0]);
            Locale expected = new Locale(languageCase[1], languageCase[2]);
            assertEquals(expected, Locale.getDefault());
            // The default locale and the activity's resource configuration are both updated.
            assertEquals(expected, activity.getResources().getConfiguration().getLocales().get(0));
        }

        // After an empty code, the system language and country still read en and US.
        KKJSystemUtils.setSystemLanguageCode("");
        assertEquals("en", KKJSystemUtils.getSystemLanguageCode());
        assertEquals("US", KKJSystemUtils.getSystemCountryCode());
    }

    @Test
    public void facebookPageOpensInTheAppOrElseInTheBrowser() {
        KKJSystemUtils.linkFacebookPage("123", "bighunter");
        assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browse");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);

        KKJSystemUtils.linkFacebookPage("123", "bighunter");
        assertEquals("https://www.facebook.com/bighunter", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
