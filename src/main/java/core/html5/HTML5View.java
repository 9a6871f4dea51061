/*
 * Provides a WebView that decides where each touch goes: to the page, to native code, or to a
 * tutorial mode. If GameMng reports JS as active, the page gets the touch. Otherwise native code
 * gets the touch first, and the page receives it only when native code declines it. OnTutorial is
 * called from the JS bridge thread and arms the tutorial mode through two volatile static fields,
 * which are shared by all instances and read on the touch thread.
 */
package core.html5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import core.Utils;
import core.jni.JNIInterface;

import managers.GameInterface;
import managers.GameMng;

public class HTML5View extends WebView {

    private Context _context;

    /**
     * Volatile because OnTutorial writes these fields on the bridge thread while onTouchEvent
     * reads them on the UI thread.
     */
    static volatile boolean tutorialHack = false;
    static volatile long tutorialHackTime = 0;

    public HTML5View(Context context) {
        super(context);
        Utils.Log("HTML5View.1" + context);
        _context = context;
    }

    public HTML5View(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.Log("HTML5View.2" + context);
        _context = context;
    }

    public HTML5View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Utils.Log("HTML5View.3" + context);
        _context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // During the speed-up tutorial touches are swallowed; after 3 seconds one touch presses the native button
        if (tutorialHack){
            Utils.Log("onTouchEvent tutor hack");
            // The comparison uses whole seconds and needs more than 3. If the mode is armed at
            // 100, a touch at 103 is still swallowed, while a touch at 104 presses native button 1
            // and disarms the mode.
            if (GetUnixTime() - tutorialHackTime > 3) {
                Utils.Log("onTouchEvent tutor hack 2");
                GameInterface.SendNativeButtonPressed(1);
                tutorialHack = false;
            }
            // Returning false without calling super means the page never sees touches while the
            // mode is armed.
            return false;
        }
        else if (GameMng.GetJsIsActive()) {
            return super.onTouchEvent(event);
        } else {
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();
            // Raw screen coordinates go to native code. If it claims the touch, control falls
            // through to return false and the page gets nothing.
            if (!JNIInterface.nativeTryTouch(x, y)) {
                return super.onTouchEvent(event);
            }
        }
        return false;
    }

    static public void OnTutorial(String animation) {
        Utils.Log("OnTutorial: " + animation);
        // Only this one tutorial name arms the mode. A null name would throw here.
        if (animation.equals("tutorial_buyspeedup")) {
            Utils.Log("OnTutorial hack");
            tutorialHackTime = GetUnixTime();
            tutorialHack = true;
        }
    }

    static long GetUnixTime() {
        // Truncates to whole seconds, which is the unit the 3-second check in onTouchEvent uses.
        return System.currentTimeMillis() / 1000L;
    }
}
