package elviTec.data;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.cocos2dx.cpp.AppActivity;

/**
 * The user's consent state for ads, as the consent information of the User Messaging Platform
 * reports it.
 */
public class KKJAdsPolicy {

    /**
     * True when the user must be offered privacy options (consent for personalised ads), for
     * example under GDPR; false when they are not required or not known yet.
     */
    public static boolean getIsPrivacyOptionsRequired() {
        // instance stays null until AppActivity.onCreate has run, so this is only meant to be
        // called after that.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(AppActivity.instance);
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
