package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's SDK, an ad service that isn't here: keeps the user's consent in the
 * app's storage (the preferences file "applovin_privacy", key "has_user_consent").
 */
public final class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("has_user_consent", hasUserConsent).apply();
    }
}
