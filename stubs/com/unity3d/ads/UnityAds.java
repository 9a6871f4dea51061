// Stand-in for Unity Ads: ready once initialized; showing draws nothing and reports a completed ad.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    // The stand-in never fails, so it reports no errors.
    public enum UnityAdsError { }

    private static final String PLACEMENT = "video";

    private static IUnityAdsListener listener;
    private static boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        ready = true;
        if (listener != null) {
            listener.onUnityAdsReady(PLACEMENT);
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        if (!ready || listener == null) {
            return;
        }
        listener.onUnityAdsStart(PLACEMENT);
        listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
    }
}
