package com.google.android.ump;

import android.content.Context;

/**
 * Stand-in for Google's User Messaging Platform, the consent service, which isn't here (see
 * ConsentInformation).
 */
public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }
}
