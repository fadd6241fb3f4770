package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.cocos2dx.lib.Cocos2dx;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchToastTest {

    private Activity activity;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
    }

    /** A configuration: prefix, then Base64 of "x;calls;toasts;text". */
    private static String config(int calls, int toasts, String text) {
        return "abc" + Base64.getEncoder().encodeToString(("x;" + calls + ";" + toasts + ";" + text).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void getHashToastsFromTheCallThatReachesTheCountAtMostTheGivenTimes() {
        String hash = config(3, 2, "Thanks for playing");
        int[] toastsAfterEachCall = {0, 0, 1, 2, 2};
        for (int expected : toastsAfterEachCall) {
            Main.getHash(activity, hash);
            assertEquals(expected, ShadowToast.shownToastCount());
        }
        assertEquals("Thanks for playing", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void startCountsApartAndCentresItsToast() {
        Main.getHash(activity, config(1, 1, "first"));
        Cocos2dx.Start(activity, config(2, 1, "centred"));
        assertEquals("first", ShadowToast.getTextOfLatestToast());

        Cocos2dx.Start(activity, config(2, 1, "centred"));
        assertEquals("centred", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void aZeroCountToastsFromTheFirstCall() {
        Main.getHash(activity, config(0, 1, "now"));
        assertEquals("now", ShadowToast.getTextOfLatestToast());
        Cocos2dx.Start(activity, config(1, 0, "never"));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
