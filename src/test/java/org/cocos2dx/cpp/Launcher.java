package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import elviTec.data.KKJAdsAdmob;
import elviTec.data.KKJGameServiceGoogle;
import elviTec.data.KKJPaymentGoogle;
import elviTec.utils.KKJSystemUtils;
import nativeside.NativeSide;

/** Starts the app in a fresh process, as Android does from the manifest's launcher entry. */
public final class Launcher {

    private Launcher() {
    }

    public static Activity launch() throws ClassNotFoundException {
        // Robolectric keeps classes loaded from one test to the next: a new process starts with none of their state.
        KKJAdsAdmob.destroyAll();
        KKJPaymentGoogle.destroyAll();
        KKJGameServiceGoogle.destroyAll();
        KKJSystemUtils.isEnableLog = false;
        KKJSystemUtils.isEnableTestMode = false;
        KKJSystemUtils.isAlertIconCaution = false;
        NativeSide.calls.clear();

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ActivityInfo entry = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(entry.packageName, entry.name);
        return Robolectric.buildActivity(Class.forName(entry.name).asSubclass(Activity.class), launch).setup().get();
    }

    /** Lets the main thread run what falls due within the next ms milliseconds. */
    public static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
