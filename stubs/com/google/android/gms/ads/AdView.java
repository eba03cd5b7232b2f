/*
 * Stand-in for Google Mobile Ads' AdView (ad service, not rebuilt here): a banner whose request
 * never fills, so it stays empty and takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }
}
