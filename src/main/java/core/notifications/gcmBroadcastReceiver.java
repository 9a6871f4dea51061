package core.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import core.Utils;

/* Receives GCM messages and hands them to gcmIntentService,
 * which builds and shows the notification. */
public class gcmBroadcastReceiver extends WakefulBroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
       // Explicitly specify that gcmIntentService will handle the intent.
       Utils.Log("gcmBroadcastReceiver onReceive");
       // setComponent retargets the received intent itself, so all GCM extras reach
       // gcmIntentService. The wake lock taken here is released there by completeWakefulIntent.
       ComponentName comp = new ComponentName(context.getPackageName(),
               gcmIntentService.class.getName());
       // Start the service, keeping the device awake while it is launching.
       startWakefulService(context, (intent.setComponent(comp)));
       // Reports the broadcast as handled.
       setResultCode(Activity.RESULT_OK);
   }
}
