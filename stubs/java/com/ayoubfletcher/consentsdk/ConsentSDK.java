// Stand-in for the ConsentSDK helper (GDPR consent for AdMob), which is not served by the
// registries reachable here. The user is always treated as outside the EEA, so callers skip the
// consent form and go straight on; getAdRequest gives the stand-in AdRequest.
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    private final Context context;

    private ConsentSDK(Context context) {
        this.context = context;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return false;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    /**
     * Callers only ask for consent inside the EEA, so this is not reached here. If it is, there
     * is no form to show: the callback runs at once with a blank dialog to dismiss.
     */
    public void checkConsent(ConsentCallback callback) {
        Builder.dialog = new Dialog(context);
        try {
            callback.onResult(false);
        } finally {
            Builder.dialog = null;
        }
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {

        /** The consent form dialog; stays null as no form is ever shown. */
        public static Dialog dialog;

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicyUrl) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context);
        }
    }
}
