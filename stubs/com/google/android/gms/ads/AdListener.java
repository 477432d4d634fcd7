package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (ad service, not served here). */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
