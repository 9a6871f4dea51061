/*
 * Shows a full-screen splash popup and, when asked, fades in a loader after a configured delay,
 * logs in, initializes and starts the game, then fades everything out once the game confirms it
 * started. Init must be called before Show, and Show must run before any other method, because it
 * fills the static view and bitmap fields the rest read. Progress moves 5, 40, 90, then 100 as
 * login and game start report back through callbacks installed here.
 */
package views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.technobears.oilrush.R;

import core.Config;
import core.Utils;

import managers.GameMng;
import managers.GameMngCallback;
import managers.LoginMng;
import managers.LoginMngCallback;
import managers.UpdateMng;

public class SplashView {

	/**
	 * Created eagerly, so every caller shares these static fields.
	 */
	private static SplashView instance = new SplashView();

	public static SplashView GetInstance() {
		return instance;
	}

	public SplashCallback callback;

	public void Init(Activity activity) {
		_activity = activity;
	}

	private static Activity _activity;

	// ATTRIBUTES
	static int splashShowingTime = (int) (Config.GetSplashShowTime() * 1000);
	static PopupWindow splashWindowNormal = null;
	static FrameLayout viewLoader = null;
	static LinearLayout viewSplash = null;
	/**
	 * Kept as the unfilled source image so each progress redraw starts from it instead of the last
	 * partly cleared result.
	 */
	static Bitmap bitmapLoader = null;
	static ImageView loadingBar = null;

	// FUNCTIONS
	public void Show(final boolean withLoading) {
		LayoutInflater layoutInflater = (LayoutInflater) _activity.getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		final View popupView = layoutInflater.inflate(R.layout.splash, null);

		viewLoader = (FrameLayout) popupView.findViewById(R.id.layoutLoader);
		viewSplash = (LinearLayout) popupView.findViewById(R.id.layoutSplash);

		loadingBar = (ImageView) viewLoader.findViewById(R.id.imageLoaderFill);
		// Read before any setImageBitmap call replaces this drawable.
		bitmapLoader = ((BitmapDrawable) loadingBar.getDrawable()).getBitmap();

		UpdateLabelsLocales();

		splashWindowNormal = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		splashWindowNormal.setOutsideTouchable(false);

		// Posting to the content view delays showing until it is laid out; a failed showAtLocation
		// is swallowed, and the loader is still scheduled.
		_activity.getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable() {
			@Override
			public void run() {
				try {
					splashWindowNormal.showAtLocation(
							(View) _activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0,
							0);
				} catch (Exception ex) {

				}

				if (withLoading) {
					// Created inside a posted runnable, so ShowLoader runs on the main thread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ShowLoader();
						}
					}, splashShowingTime);
				}
			}
		});
	}

	private void UpdateLabelsLocales() {
		TextView loadingLabel = (TextView) viewLoader.findViewById(R.id.labelLoading);
		// Locale code 2 gets the English label; every other code gets the Russian one.
		if (Utils.GetLocale() == 2) {
			loadingLabel.setText("Loading...");
		} else {
			loadingLabel.setText("Загрузка...");
		}
	}

	private void ShowLoader() {
		// Set before the fade-in so the bar already shows 5% when it appears.
		SetLoadingPercentage(5);

		viewLoader.setAlpha(0);
		viewLoader.setVisibility(View.VISIBLE);

		viewLoader.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The splash is hidden only once the loader is fully opaque, so nothing behind
				// shows through.
				viewSplash.setVisibility(View.GONE);

				StartLoading();
			}
		});
	}

	private void StartGame() {
		// One-time initialization; marking the internal version actual afterwards should stop the
		// check from requesting it again.
		if (UpdateMng.GetInstance().CheckNeedToInitializeGame()) {
			UpdateMng.GetInstance().InitialiseGame();
			Utils.Log("### GAME INITIALIZED");
			Config.SetInternalVersionActual();
		}

		// SetLoadingPercentage changes a view, so it is posted to the UI thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SetLoadingPercentage(90);
			}
		});

		// Installed before StartGame so both game events reach this splash; confirmation hides it.
		GameMng.GetInstance().callback = new GameMngCallback() {
			@Override
			public void gameStartedConfirmedJS() {
				Utils.Log("SplashView.gameStartedConfirmedJS");

				Hide();
			}

			@Override
			public void gameStarted() {
				SetLoadingPercentage(100);
			}
		};

		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameMng.GetInstance().StartGame();
			}
		});
	}

	private void StartLoading() {
		SetLoadingPercentage(5);

		// Assigned before Login so no result is missed; a success code other than OK leaves the
		// bar at 5%.
		LoginMng.GetInstance().callback = new LoginMngCallback() {
			@Override
			public void loginFailed() {
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SetLoadingPercentage(40);
					}
				});

				// A failed login still starts the game. Only success with result code OK also does.
				StartGame();
			}

			@Override
			public void loginSucceded(int result) {
				// only result code OK continues loading the game
				if (result == LoginMngCallback.OK) {
					_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SetLoadingPercentage(40);
						}
					});

					StartGame();
				}
			}
		};
		LoginMng.GetInstance().Login();
	}

	private void SetLoadingPercentage(int percantage) {
		// Clamped so the clear rectangle stays inside the bitmap.
		if (percantage < 0) {
			percantage = 0;
		}

		if (percantage > 100) {
			percantage = 100;
		}

		// For 40 on a 200-pixel-wide bar, per is 0.4 and pixels 80 to 200 are cleared, leaving the
		// left 40% visible.
		float per = percantage * 0.01f;

		// A new bitmap each call keeps the source bitmap unchanged.
		Bitmap bmOverlay = Bitmap.createBitmap(bitmapLoader.getWidth(), bitmapLoader.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		Canvas c = new Canvas(bmOverlay);
		c.drawBitmap(bitmapLoader, 0, 0, null);
		c.drawRect(bitmapLoader.getWidth() * per, 0, bitmapLoader.getWidth(), bitmapLoader.getHeight(), p);

		loadingBar.setImageBitmap(bmOverlay);
	}

	public void Hide() {
		// Waits 700 ms before starting the fade-out.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				HideView();
			}
		}, 700);
	}

	private void HideView() {
		_activity.getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable() {
			@Override
			public void run() {
				// Skips the fade when the popup never appeared or was already dismissed.
				if (splashWindowNormal.isShowing()) {
					viewLoader.setAlpha(1);

					viewLoader.animate().alpha(0).setDuration(700).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							splashWindowNormal.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * Shows the splash without the loader, so it stays until Hide is called.
	 */
	public void ShowPausedState() {
		Show(false);
	}
}
