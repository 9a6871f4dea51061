/*
 * Turns an incoming GCM message into a status-bar notification. onHandleIntent checks the message
 * type and passes ordinary messages to sendNotification. sendNotification reads the text, title,
 * image URLs, a data payload and an important flag from the extras, then downloads the images and
 * picks a style from whichever images loaded. It posts the notification only when the app is not
 * in the foreground or the message is important. Tapping the notification opens AppActivity with
 * push extras.
 */
package core.notifications;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.technobears.oilrush.AppActivity;
import com.technobears.oilrush.R;

import core.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class gcmIntentService extends IntentService
{

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	/**
	 * Every push is posted under this single id, so a new push replaces the previous one still
	 * shown.
	 */
	public static final int NOTIFICATION_ID = 1;

	public gcmIntentService()
	{
		super("gcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.v("AndroidLog", "gcmIntentService::onHandleIntent");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Send-error messages, deleted messages and empty extras are only logged, and no
		// notification is shown for them.
		if (!extras.isEmpty()) 
		{
			Log.v("AndroidLog", "gcmIntentService:: ! extras.isEmpty");
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{
				Log.v("AndroidLog", "gcmIntentService:: MESSAGE_TYPE_SEND_ERROR");
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
			{
				Log.v("AndroidLog", "gcmIntentService:: MESSAGE_TYPE_DELETED");
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				Log.v("AndroidLog", "gcmIntentService:: MESSAGE_TYPE_MESSAGE");
				
				// Any exception while building the notification is swallowed so that the wake lock
				// below is still released.
				try {
					sendNotification(extras);
				} catch (Exception ex) {
				}
			}
		}
		// Releases the wake lock that gcmBroadcastReceiver took through startWakefulService; it
		// runs on every path through this method.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}


    private void sendNotification(Bundle extras)
    {
    	

    	Log.v("AndroidLog", "gcmIntentService:: sendNotification" + extras);
    	
    	String msg = extras.getString("message");
    	Log.v("AndroidLog", "gcmIntentService:: msg " + msg);
    	String title = extras.getString("title");
    	Log.v("AndroidLog", "gcmIntentService:: title " + title);
    	String img = extras.getString("img");
    	Log.v("AndroidLog", "gcmIntentService:: img " + img);
    	String avatar = extras.getString("image");
    	Log.v("AndroidLog", "gcmIntentService:: avatar " + avatar);
    	String data = extras.getString("data");
    	Log.v("AndroidLog", "gcmIntentService:: data " + data);
        boolean important = false;
        String strImportant = extras.getString("important");
        // Only the exact string "true" marks a message important, and a missing key leaves it
        // false.
        if (strImportant != null)
        {
            important = strImportant.equals("true");
        }
    	Log.v("AndroidLog", "gcmIntentService:: important " + important);
    	
		String packagename = getApplicationContext().getPackageName();
    	
		String app_name = getResources().getString(R.string.app_name);
		
		Bitmap loadedBitmap = null;
		Bitmap loadedAvatar = null;
		String sTitle = app_name;
		boolean appInForeground = false;
		
		// Images are fetched synchronously on the service's worker thread. A missing or
		// unreachable URL raises an IOException (a null URL gives MalformedURLException, a
		// subclass), which leaves the bitmap null.
		try {
	    	InputStream stream = (InputStream)new URL(img).getContent();
	    	loadedBitmap = BitmapFactory.decodeStream(stream);
	    	stream.close();
		} catch (IOException e) {
	    	Log.v("AndroidLog", "gcmIntentService:: ! loadedBitmap ");
		} 

		try {
			InputStream stream = (InputStream)new URL(avatar).getContent();
			loadedAvatar = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
	    	Log.v("AndroidLog", "gcmIntentService:: ! loadedAvatar ");
		} 

		// Scales the avatar to 64 dp square, so at density 2.0 it becomes 128 by 128 pixels.
		if(loadedAvatar != null){
			float density = getResources().getDisplayMetrics().density;
			float dpSize = 64f; 
			int pxSize = (int)(dpSize * density);
			loadedAvatar = Bitmap.createScaledBitmap(loadedAvatar, pxSize, pxSize, true);
		}
        
        // A null title throws and an empty one fails the check, so in both cases the app name
        // stays as the title.
        try{
            if(title.length()>0) {
                sTitle = title;
            } 
        }
        catch(Exception ex){}
    	Log.v("AndroidLog", "gcmIntentService:: sTitle " + sTitle);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        		.setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(sTitle)
                        .setTicker(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND);

		
        // With both images the notification shows a big picture with the avatar as its expanded
        // icon. With only the picture it shows a big picture alone. With only the avatar it sets
        // the large icon and keeps the big-text style set above, and with neither image it uses
        // big text again.
        if(loadedBitmap != null && loadedAvatar != null){
        	mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedBitmap).setSummaryText(msg).bigLargeIcon(loadedAvatar));
			Log.v("AndroidLog", "Received Push Style #1"); 
		}
		else if(loadedBitmap != null){
        	mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedBitmap).setSummaryText(msg));
			Log.v("AndroidLog", "Received Push Style #2"); 
		}
		else if(loadedAvatar != null){
			mBuilder.setLargeIcon(loadedAvatar);
			Log.v("AndroidLog", "Received Push Style #3"); 
		}
		else{
        	mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
			Log.v("AndroidLog", "Received Push Style #4"); 
		}

        // The app counts as foreground when a running process named after the package reports
        // IMPORTANCE_FOREGROUND.
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo ai : procInfos)
        {
            if(ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && packagename.equals(ai.processName))
            {
                Utils.Log("Notification : app found in foreground process");
                appInForeground = true;
            }
        }

        // Important messages show even while the app is in front; otherwise a foreground app gets
        // no notification.
        if (!appInForeground || important)
        {
        	Intent newApp = new Intent(this,AppActivity.class);

            try {
                // Non-empty data adds fromPushCustom and fromPushData, null data throws and falls
                // back to fromPush, and empty data adds no extra.
                if (data.length() > 0) {
                    newApp.putExtra("fromPushCustom",true);
                    newApp.putExtra("fromPushData",data);
                }
            }
            catch (Exception ex) {
                newApp.putExtra("fromPush", true);
            }
        	
        	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        	// extras with those of this message.
        	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newApp, PendingIntent.FLAG_UPDATE_CURRENT);
        	mBuilder.setContentIntent(contentIntent);


            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            Utils.Log("Notification : app found in foreground process or important");
        }
        Log.v("AndroidLog", "gcmIntentService:: finish");
    }


}
