/*
 * Logs the device in to the game API and stores the returned player settings in Config. Login
 * posts the device id, notification token and platform as JSON to the /login endpoint. A
 * successful response is parsed into the player id, ads flag and stat path, and then loginSucceded
 * is called with OK. An HTTP failure or a missing or mistyped field calls loginFailed instead. The
 * callback must be set before Login so that the outcome is delivered.
 */
package managers;

import android.app.Activity;

import core.Config;
import core.Utils;
import core.http.HTTPAdapter;
import core.http.HTTPCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMng {

	// ------------------------------------------------------------
	// PROPERTIES
	// ------------------------------------------------------------
	private static Activity _activity;
	private static LoginMng instance;
	
	public LoginMngCallback callback;
	
	// -----------------------------------------
	// GET INSTANCE
	// -----------------------------------------
	public static LoginMng GetInstance() {
		return instance;
	}
		
	// -----------------------------------------
	// STATIC INIT
	// -----------------------------------------
	static {
		instance = new LoginMng();
	}
	
	// -----------------------------------------
	// INIT
	// -----------------------------------------
	public void Init(Activity activity) {
		_activity = activity;
	}
	
	public void Login() {		
		String device_id = Utils.GetDeviceId();
		String token = Config.GetRemoteNotificationToken();

		JSONObject game_data = new JSONObject();
		// If a put fails, the error is only printed, and the request is still sent with the fields
		// added so far.
		try {
			game_data.put("device_id", device_id);
			game_data.put("token", token);			
			game_data.put("platform", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		String url = Config.GetGameApiUrl() + "/login";
				
		HTTPAdapter request = new HTTPAdapter(url, "POST", game_data.toString(), true);
		request.callback = new HTTPCallback() {

			@Override
			public void onRequsetSucceded(String responce) {
				// ParseLoginResponce decides between the success and failure callbacks even after
				// the HTTP request itself succeeds.
				ParseLoginResponce(responce);				
			}

			@Override
			public void onRequestFailed() {
				CallbackLoginFailed();
			}
		};
		request.StartRequest();
	}	
	
	void ParseLoginResponce(String responce) {
		Utils.Log("LOGIN: "+ responce);
		try {
			JSONObject data = new JSONObject(responce);
			// The fields are stored one at a time, so if a later field is missing, the player id
			// may already be saved even though loginFailed is reported.
			Config.SetPlayerId(data.getString("player_id"), true);			
			// Only the value 1 turns ads on; for example, 0 or 2 leaves showAds false.
			Config.showAds = data.getInt("show_ads") == 1;
			Config.statPathUrl = data.getString("stat_path");
			
			Utils.Log("Files up-to-date");
			// The result passed on is always OK.
			CallbackLoginSucceded(LoginMngCallback.OK);
		} catch (JSONException e) {
			CallbackLoginFailed();
		}
	}

	void CallbackLoginFailed() {
		// When no listener is set, the outcome is dropped without notice.
		if (callback != null) {
			callback.loginFailed();
		}
	}
	
	void CallbackLoginSucceded(int result) {
		if (callback != null) {
			callback.loginSucceded(result);
		}
	}
}
