/*
 * Loads an HTML5 game page into the engine's web view and passes start-up settings and lifecycle
 * events to its JavaScript. StartGame loads the main page from the app's files directory, and the
 * callback installed by Init reacts when the page reports it has loaded by running JSStartGame
 * once. JSStartGame pushes native settings and then the init calls, guarded by the shared
 * _gameStarted flag. After the page confirms the start, onJsGameStartedConfirmed flushes
 * GameInterface's queued requests. Init must run before StartGame, because StartGame reads the
 * stored activity.
 */
package managers;

import android.app.Activity;

import core.Config;
import core.Utils;
import core.html5.HTML5Callback;
import core.html5.HTML5Engine;

import java.io.File;

/**
 * The single instance is built in the static initializer, and all state fields are static, so
 * every caller shares one game state.
 */
public class GameMng {
	static final int GAME_STATE_UNDEF = -1;
	static final int GAME_STATE_PAUSED = 0;
	static final int GAME_STATE_RESUMED = 1;
	
	static final int JS_STATE_UNDEF = -1;
	static final int JS_STATE_PASSIVE = 0;
	static final int JS_STATE_ACTIVE = 1;
	
	// ------------------------------------------------------------
	// PROPERTIES
	// ------------------------------------------------------------
	private static Activity _activity;
	private static GameMng instance;
	
	/**
	 * Stays undefined until the first PauseGame or ResumeGame call.
	 */
	static int _gameState = GAME_STATE_UNDEF;

	/**
	 * Stays undefined until one of the setters runs; GetJsIsActive treats undefined the same as
	 * passive.
	 */
	static int _jsState = JS_STATE_UNDEF;
	
	public GameMngCallback callback;
	/**
	 * StartGame sets this to false and JSStartGame sets it to true, so the start-up sequence runs
	 * once per page load even if onGameLoaded fires again.
	 */
	private static boolean _gameStarted = false;

	// -----------------------------------------
	// GET INSTANCE
	// -----------------------------------------
	public static GameMng GetInstance() {
		return instance;
	}

	// -----------------------------------------
	// STATIC INIT
	// -----------------------------------------
	static {
		instance = new GameMng();
	}

	// -----------------------------------------
	// INIT
	// -----------------------------------------
	public void Init(Activity activity) {
		_activity = activity;

		// Assigning the callback replaces any earlier one on the engine interface, so only the
		// most recent Init's listener receives page-load events.
		HTML5Engine.GetInstance().GetInrerface().callback = new HTML5Callback() {

			@Override
			public void onGameLoaded() {
				Utils.Log("GameMng.onGameLoaded");
				if (!_gameStarted) {
					// JSStartGame sets the flag before the listener is told, so gameStarted
					// observers already see GetGameStarted return true.
					GameMng.this.JSStartGame();
					if (callback != null) {
						callback.gameStarted();
					}
				}
			}
		};
	}

	public void onJsGameStartedConfirmed() {
		if (callback != null) {
			callback.gameStartedConfirmedJS();
		}
		// Queued requests are sent only after the JavaScript confirms the start; the plain queue
		// is flushed before the delayed one.
		GameInterface.HandleQueueRequest();
		GameInterface.HandleQueueDelayedRequest();
	}

	private void JSStartGame() {
		_gameStarted = true;
		
		// The settings are assigned before the init calls below, so the scripts can read them
		// during init. String values are wrapped in single quotes, while appVersion is inserted
		// unquoted as a number; for example, a platform name of X produces Native.platform = 'X';.
		GameInterface.SendRequestCurrentThread("Native.enabled = true;");
		GameInterface.SendRequestCurrentThread("Native.version = 3;");
		GameInterface.SendRequestCurrentThread("Native.platform = '"+ Config.GetPlatformName() +"';");
		GameInterface.SendRequestCurrentThread("Native.appVersion = "+ Config.GetGameVersion() +";");
		GameInterface.SendRequestCurrentThread("Player.id = '"+ Config.GetPlayerId() +"';");
		GameInterface.SendRequestCurrentThread("Api.apiUrl = '"+ Config.GetGameApiUrl() +"/';");
		GameInterface.SendRequestCurrentThread("Player.notifPerm = '1';");
		GameInterface.SendRequestCurrentThread("Player.deviceId = '"+ Utils.GetDeviceId() +"';");
			
		// The order is Scene, then Player, then Game, and the saved state is restored last, after
		// the game is initialised.
		GameInterface.SendRequestCurrentThread("Scene.init();");
		GameInterface.SendRequestCurrentThread("Player.init();");
		GameInterface.SendRequestCurrentThread("Game.init();");
		GameInterface.SendRequestCurrentThread("Game.restoreState();");
	}

	public void StartGame() {
		// Clearing the flag first lets the next onGameLoaded run the start-up sequence again for
		// the reloaded page.
		_gameStarted = false;
		// The page path is the files directory joined with the configured main page name, which is
		// where the unzipped game lives.
		File path = new File(_activity.getFilesDir() + "/" + Config.GetMainGamePage());
		HTML5Engine.GetInstance().GetWebView().loadUrl("file:///" + path, null);
	}
	
	public static boolean GetGameStarted() {
		return _gameStarted;
	}
	
	// ------------------------------------------------------------
	// JS STATE
	// ------------------------------------------------------------
	public static boolean GetJsIsActive() {
		// Returns true only after SetJsIsActive; both the undefined and passive states give false.
		return _jsState == JS_STATE_ACTIVE;
	}
	
	public static void SetJsIsActive() {
		Utils.Log("JSSTATE:SetJsIsActive");
		_jsState = JS_STATE_ACTIVE;
	}
	
	public static void SetJsIsPassive() {
		Utils.Log("JSSTATE:SetJsIsPassive");
		_jsState = JS_STATE_PASSIVE;
	}
	
	
	public void PauseGame() {
		// The game is saved before the blur message is sent.
		_gameState = GAME_STATE_PAUSED;

		GameInterface.SendSaveGame();
		GameInterface.SendGameOnBlur();
	}

	public void ResumeGame() {
		// The focus message is sent first, and the restore request follows it.
		_gameState = GAME_STATE_RESUMED;

		GameInterface.SendGameOnFocus();
		GameInterface.SendRequest("Game.restoreState();");
	}
}
