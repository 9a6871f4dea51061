/*
 * Tests the splash popup over the game page. Pausing saves state and sends blur while the splash
 * shows, and resuming sends focus and restores state before the splash hides. Back is passed on to
 * the page, and the loader bar and its localized label show loading progress.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.technobears.oilrush.AppTest;
import com.technobears.oilrush.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real bitmap pixels, which Bar reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest extends AppTest {

    private static PopupWindow Splash() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // Alpha of the loader bar's pixel at percent of its width
    private static int Bar(int percent) {
        Bitmap bar = ((BitmapDrawable) SplashView.loadingBar.getDrawable()).getBitmap();
        // The alpha is the top byte of the ARGB pixel, so 0 means nothing is drawn there; for a
        // bar 200 pixels wide, 100 percent gives column 200, clamped to 199.
        return bar.getPixel(Math.min(bar.getWidth() - 1, bar.getWidth() * percent / 100), bar.getHeight() / 2) >>> 24;
    }

    // pause saves and blurs under the splash, resume focuses, restores and hides it, back goes to the page
    @Test
    public void PauseResumeAndBack() {
        StartGame(null);
        controller.pause();
        Idle(100);
        assertTrue(LastIndex("Game.saveState(true);") >= 0);
        // The state must be saved before the blur event.
        assertTrue(LastIndex("Game.saveState(true);") < LastIndex("initEvent('blur'"));
        assertTrue(Splash().isShowing());

        controller.resume();
        assertTrue(LastIndex("initEvent('focus'") >= 0);
        // The focus event must come before the restore.
        assertTrue(LastIndex("initEvent('focus'") < LastIndex("Game.restoreState();"));
        Idle(2000);
        assertFalse(Splash().isShowing());

        // Back is handed to the page, and the activity must not finish.
        activity.onBackPressed();
        assertTrue(loaded.contains(Js("Game.androidGoBack();")));
        assertFalse(activity.isFinishing());
    }

    // the loader bar shows its percentage under an English label
    @Test
    public void LoaderBarAndLabel() {
        Launch(null);
        assertEquals("Loading...", ((TextView) Splash().getContentView().findViewById(R.id.labelLoading)).getText().toString());
        // After 2600 ms the bar is drawn at 1 percent but not yet at the middle; once the page
        // finishes, it is drawn to its end.
        Idle(2600);
        assertEquals(0, Bar(50));
        assertTrue(Bar(1) > 0);

        WaitFor("file:///");
        PageFinished(LastLoaded("file:///"));
        assertTrue(Bar(100) > 0);
    }

    // the label in Russian
    @Test
    @Config(qualifiers = "ru")
    public void LabelInRussian() {
        Launch(null);
        assertEquals("Загрузка...", ((TextView) Splash().getContentView().findViewById(R.id.labelLoading)).getText().toString());
    }
}
