/*
 * Static helpers that each make one Android platform call. Most of them construct an ad-services
 * or accessibility object or builder from their arguments and return it as is. One assigns MIME
 * types to an EditorInfo, and two do nothing. They hold no state, so they can be called in any
 * order, but callers need a platform level that provides the referenced classes.
 */
package androidx.emoji2.text.flatbuffer;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;
import android.adservices.common.AdData;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.adservices.customaudience.LeaveCustomAudienceRequest;
import android.adservices.customaudience.TrustedBiddingData;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;
import android.view.accessibility.AccessibilityNodeInfo;

public final class Utf8Old$$ExternalSyntheticApiModelOutline0 {
    public static android.adservices.adselection.AdSelectionConfig.Builder m() {
        return new AdSelectionConfig.Builder();
    }

    /**
     * The id and config go straight to the constructor, and nothing is checked here.
     */
    public static android.adservices.adselection.ReportImpressionRequest m(long adSelectionId, AdSelectionConfig adSelectionConfig) {
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }

    public static android.adservices.common.AdData.Builder m_2() {
        return new AdData.Builder();
    }

    public static android.adservices.customaudience.CustomAudience.Builder m_3() {
        return new CustomAudience.Builder();
    }

    public static android.adservices.customaudience.JoinCustomAudienceRequest.Builder m_4() {
        return new JoinCustomAudienceRequest.Builder();
    }

    public static android.adservices.customaudience.LeaveCustomAudienceRequest.Builder m_5() {
        return new LeaveCustomAudienceRequest.Builder();
    }

    public static android.adservices.customaudience.TrustedBiddingData.Builder m_6() {
        return new TrustedBiddingData.Builder();
    }

    /**
     * The list and URI are handed to the builder constructor unchanged, so any rules on their
     * contents are left to the platform builder.
     */
    public static android.adservices.measurement.WebSourceRegistrationRequest.Builder m(java.util.List list, Uri uri) {
        return new WebSourceRegistrationRequest.Builder(list, uri);
    }

    public static android.adservices.measurement.WebTriggerParams.Builder m(Uri uri) {
        return new WebTriggerParams.Builder(uri);
    }

    /**
     * The given map is wrapped as touch-delegate info without being inspected.
     */
    public static android.view.accessibility.AccessibilityNodeInfo.TouchDelegateInfo m(java.util.Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    public static void m_7() {
    }

    /**
     * Any MIME types already on editorInfo are replaced, and passing null leaves the field null. A
     * null editorInfo throws NullPointerException.
     */
    public static void m(android.view.inputmethod.EditorInfo editorInfo, java.lang.String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void m$1() {
    }
}
