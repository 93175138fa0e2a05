/*
 * Holds one Google Mobile Ads AdView built for the given Activity and forwards size, unit id,
 * listener and load calls to it, so callers configure and load a banner through this one object.
 */
package com.privotec.ttplugins.tt_plugins_banners;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewWrapper {
    private AdView mAdView;

    public AdViewWrapper(Activity activity) {
        mAdView = new AdView(activity);
    }

    public AdView getAdView() {
        return mAdView;
    }

    /**
     * Call setAdSize and setAdUnitId first, since the Mobile Ads SDK expects both before a request
     * is loaded.
     */
    public void loadAd(AdRequest adRequest) {
        mAdView.loadAd(adRequest);
    }



    public void setAdSize(AdSize adSize) {
        mAdView.setAdSize(adSize);
    }

    public void setAdUnitId(String adUnitId) {
        mAdView.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        mAdView.setAdListener(adListener);
    }

    public String getMediationAdapterClassName() {
        return mAdView.getMediationAdapterClassName();
    }
}
