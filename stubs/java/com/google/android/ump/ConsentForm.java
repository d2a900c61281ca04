package com.google.android.ump;

/** Stand-in for the consent platform's (Google UMP) consent form callbacks. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
