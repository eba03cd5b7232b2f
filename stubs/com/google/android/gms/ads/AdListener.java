/*
 * Stand-in for Google Mobile Ads' AdListener (ad service, not rebuilt here): the callback an ad
 * would make when it is closed. The stand-in ads never fill, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
