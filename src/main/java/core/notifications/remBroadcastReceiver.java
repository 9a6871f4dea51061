/*
 * Receives the alarm broadcasts scheduled by LocalNotificationAdapter and shows each one as a
 * notification. It copies the title, text, id and type extras onto an intent for AppActivity, so
 * tapping the notification opens the app with the same data.
 */
package core.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.technobears.oilrush.AppActivity;
import com.technobears.oilrush.R;

import core.Utils;

public class remBroadcastReceiver extends BroadcastReceiver
{
		@Override
	    public void onReceive(Context context,Intent paramIntent) 
	    {
            Utils.Log("remBroadcastReceiver.onReceive");
			createInfoNotification(paramIntent.getStringExtra("notify.title"),paramIntent.getStringExtra("notify.text"),context,paramIntent);
	    }
	    
	    public void createInfoNotification(String title, String message, Context context, Intent paramIntent) 
	    {
	 	    // The bundled icon is scaled to 64 dp square, so density 1.5 gives 96 by 96 pixels.
	 	    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
	 	    float density = context.getResources().getDisplayMetrics().density;
	 	    float dpSize = 64f; 
	 	    int pxSize = (int)(dpSize * density);
	 	    icon = Bitmap.createScaledBitmap(icon, pxSize, pxSize, true);
	 	    
	        NotificationManager manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
	        Intent in=new Intent(context,AppActivity.class);   	
	        // These extras are copied straight from the alarm intent, so missing values arrive as
	        // null.
	        in.putExtra("notify.title",paramIntent.getStringExtra("notify.title"));
	        in.putExtra("notify.text",paramIntent.getStringExtra("notify.text"));
	        in.putExtra("notify.id",paramIntent.getStringExtra("notify.id"));
	        in.putExtra("notify.type",paramIntent.getStringExtra("notify.type"));	        	        
            
            NotificationCompat.Builder nb=new NotificationCompat.Builder(context)
	               .setSmallIcon(R.drawable.notify_icon)
	               .setAutoCancel(true) 
	               .setTicker(message)
	               .setContentText(message)
	               .setContentIntent(PendingIntent.getActivity(context,0,in,Intent.FLAG_ACTIVITY_NEW_TASK))
	               .setWhen(System.currentTimeMillis())
	               .setContentTitle(title)
	               .setLargeIcon(icon)
	               .setDefaults(Notification.DEFAULT_ALL);
	        
	        // The fixed id 0 makes each local notification replace the one before it, and it is
	        // separate from the push id 1 used by gcmIntentService.
	        int notification_id = 0;
	        Notification notification = nb.getNotification();
	        manager.notify(notification_id,notification); 
	    }

	}
