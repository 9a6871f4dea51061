/*
 * Keeps one engine object whose Init connects the activity's htmlframe HTML5View to a new
 * HTML5Interface, which serves as both the page client and the JavaScript bridge, and then fixes
 * the viewport scale to fit an 800 px page. All state is in static fields. Init must run before
 * ExecureJS, GetWebView or GetInrerface, which otherwise return or use null. Calling Init again
 * replaces the shared view and interface.
 */
package core.html5;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.technobears.oilrush.R;

public class HTML5Engine {

    private static Activity _activity;
    private static HTML5View _webView = null;
    private static HTML5Interface _resourceClient;
    private static HTML5Engine instance = new HTML5Engine();

    public static HTML5Engine GetInstance() {
        return instance;
    }

    public void Init(Activity activity) {
        _activity = activity;
        _resourceClient = new HTML5Interface();
        _webView = (HTML5View) _activity.findViewById(R.id.htmlframe);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setSaveFormData(true);
        _webView.setWebViewClient(_resourceClient);
        // Page scripts reach the @JavascriptInterface methods of this HTML5Interface under the
        // global name JSInterface, so the page must use exactly this name.
        _webView.addJavascriptInterface(_resourceClient, "JSInterface");
        _webView.setBackgroundColor(Color.TRANSPARENT);
        _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        _webView.getSettings().setDisplayZoomControls(false);
        // SetupFixedViewport below turns support zoom and the built-in zoom controls off again, so
        // its settings are the ones in effect.
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setSupportZoom(false);
        SetupFixedViewport();
        // setWebContentsDebuggingEnabled exists from KitKat on, and it is turned on only for
        // builds marked debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (_activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public void ExecureJS(String command) {
        // Passes the string unchanged to loadUrl with no extra headers, so a javascript: URL runs
        // its script in the current page.
        _webView.loadUrl(command, null);
    }

    public HTML5View GetWebView() {
        return _webView;
    }

    public HTML5Interface GetInrerface() {
        return
                _resourceClient;
    }

    public static void OnResume() {
    }

    public static void OnPause() {
    }

    // Scale in percent so that a page 800 px wide fills the display width
    private int GetScale() {
        Display display = ((WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // Pixel width divided by 800, then multiplied by 100 and truncated. For example, 1080 px
        // gives 135 and 720 px gives 90.
        return (int) (width / 800d * 100d);
    }

    private void SetupFixedViewport() {
        // Does nothing if no view is held yet.
        if (_webView != null) {
            WebSettings settings = _webView.getSettings();
            settings.setLoadWithOverviewMode(false);
            // Wide viewport support is set only on Honeycomb and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            _webView.setPadding(0, 0, 0, 0);
            int percentScale = GetScale();
            // setInitialScale takes a percentage, so 135 shows the page at 1.35 times its size.
            _webView.setInitialScale(percentScale);
        }
    }

}
