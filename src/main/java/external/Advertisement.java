/*
 * Wraps the Unity Ads SDK in a single shared instance. Init stores the activity and starts the SDK
 * with this object as its listener. Show later displays an ad on that activity, but only when
 * Config.showAds is on and the SDK reports an ad ready. The listener callbacks do nothing.
 */
package external;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import core.Config;
import core.Utils;

public class Advertisement implements IUnityAdsListener {

    /**
     * Set by Init and passed to UnityAds.show, so Init has to run before Show.
     */
    private static Activity _activity;
    private static Advertisement instance = new  Advertisement();

    private static String UNITY_ADS_ID = "YOUR_UNITY_ADS_GAME_ID";

    public static Advertisement GetInstance() { return instance; }

    public void Init(Activity activity) {

        _activity = activity;
        UnityAds.initialize(_activity, UNITY_ADS_ID, this);
    }

    public void OnResume() {

    }

    public void Show() {

        Utils.Log("AD:PRESAGE.Show");

        // The config switch is checked before readiness, so when ads are off the SDK is never
        // queried.
        if (!Config.showAds) {
            Utils.Log("Advertisement.Off");
        } else if (UnityAds.isReady()) {
            Utils.Log("Advertisement.Ready");

            UnityAds.show(_activity);

        } else {
            Utils.Log("Advertisement.NOT_Ready");
        }
    }

    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }
}
