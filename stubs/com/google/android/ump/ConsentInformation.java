package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the User Messaging Platform's consent information: whether privacy options are
 * required is UNKNOWN until setPrivacyOptionsRequirementStatus sets it, which only a test calls.
 * It is kept in the app's storage (the preferences file "ump").
 */
public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    private final SharedPreferences storage;

    ConsentInformation(Context context) {
        storage = context.getSharedPreferences("ump", Context.MODE_PRIVATE);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(storage.getString("privacy_options", PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }

    /**
     * This is not in the UMP SDK, where the status comes from requestConsentInfoUpdate.
     */
    public void setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus status) {
        storage.edit().putString("privacy_options", status.name()).apply();
    }
}
