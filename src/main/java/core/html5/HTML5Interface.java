/*
 * Acts as both the WebViewClient and the JavaScript bridge for the HTML5 view.
 * shouldOverrideUrlLoading blocks some navigations and records the result in a static flag.
 * onPageFinished reads that flag to decide whether to fire onGameLoaded. The bridge methods
 * forward strings from page script to GameInterface and JNIInterface, and WebView calls them on
 * its own background thread, not the UI thread.
 */
package core.html5;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import core.Config;
import core.Utils;
import core.jni.JNIInterface;

import managers.GameInterface;
import managers.GameMng;

public class HTML5Interface extends WebViewClient {

    public HTML5Callback callback = null;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checked first, so a URL that contains the redirect marker is blocked whether or not the
        // game has started.
        if (url.contains(Config.GetNativeRedirectMarker())) {
            _currentUrlOverrided = true;
            return true;
        }
        else if (url.contains(Config.GetMainGamePage()) && GameMng.GetInstance().GetGameStarted()) {
            // Once the game has started, navigating to the main game page is blocked. Before that,
            // the page loads normally and onPageFinished can report it.
            _currentUrlOverrided = true;
            return true;
        } else {
            _currentUrlOverrided = false;
            // Any other URL is left to the default handling, and the flag is cleared so the
            // finished load can be reported.
            return super.shouldOverrideUrlLoading(view, url);

        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag is static, so it reflects the most recent decision made by any instance.
        if (!_currentUrlOverrided) {
            if (url.contains(Config.GetMainGamePage())) {
                if (callback != null)
                    callback.onGameLoaded();
            }
        }

    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        // Each scale change triggers one zoom-out step.
        view.zoomOut();
    }

    static boolean _currentUrlOverrided = false;

    @JavascriptInterface
    public void sendNative(final String param) {
        GameInterface.HandleCommingCall(param);
    }

    @JavascriptInterface
    public void sendGameData(final String param) {
        JNIInterface.nativeDataUpdated(param);
    }

    @JavascriptInterface
    public void sendPlayAnimation(final String param) {
        JNIInterface.nativePlayAnimation(param);
    }

    @JavascriptInterface
    public void sendPlayTutorial(final String param) {
        Utils.Log("sendPlayTutorial" + param);
        JNIInterface.nativePlayTutorial(param);
        // Also hands the name to HTML5View, which arms its timed touch mode for one specific
        // tutorial.
        HTML5View.OnTutorial(param);
    }


}
