/*
 * Registers the device with Google Cloud Messaging on a background AsyncTask and stores the token
 * in Config.remoteNotificationToken. Init reads the sender id before building the instance, and
 * the constructor starts registration, so that order matters.
 */
package core.notifications;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import core.Config;
import core.Utils;

import java.io.IOException;

public class RemoteNotification
{
	private static GoogleCloudMessaging gcm;
	private static String SENDER_ID = "";
	public static RemoteNotification remoteNotificationInstance = null;
	private static Activity mActivity;

	private static String token;
	
	public static void Init(Activity context)
	{
		SENDER_ID = Config.GetRemoteNotificationSenderId();
		remoteNotificationInstance = new RemoteNotification(context);
	}
	
	public RemoteNotification(Activity context) 
	{
		mActivity = context;
		registerInBackground();		
	}
	
	
	
	private void registerInBackground() 
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params) 
			{
				String msg = "";
				try 
				{
					// The instance is static and created once, then reused by later Init calls.
					if (gcm == null) 
					{
						gcm = GoogleCloudMessaging.getInstance(mActivity);					
					}					
					
					token = gcm.register(SENDER_ID);
					Config.remoteNotificationToken = token;
					
					Utils.Log("Device registered");
					
				} catch (IOException ex) 
				{
					// On an IOException no token is stored and the failure is only logged; the
					// returned message is always empty.
					Log.v("AndroidLog", "push remote fail " + ex.getMessage());
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg)
			{
			}

		}.execute(null, null, null);
	}

	
}
