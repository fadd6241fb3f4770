package org.cocos2dx.cpp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import nativeside.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Test
    public void launcherEntryStartsAppActivity() throws Exception {
        Activity activity = Launcher.launch();

        System.out.println("Running: " + activity.getClass().getName() + ", AppActivity.instance is it: " + (AppActivity.instance == activity)
                + ", the native side received: " + NativeSide.calls);
        assertTrue(activity instanceof AppActivity);
        assertSame(activity, AppActivity.instance);
        assertSame(activity, AppActivity.getContext());
    }
}
