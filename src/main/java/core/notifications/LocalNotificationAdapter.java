/*
 * Schedules local notifications with AlarmManager, and each alarm later broadcasts a title, text,
 * id and type to remBroadcastReceiver. Init must be given an Activity before any other instance
 * call, because every one of them reads its application context. Cancellable alarms take request
 * codes 0 to 9 from a rolling counter, which is the same range CancelShceduledNotifications
 * clears. Uncancelable alarms use the id plus 1000 instead.
 */
package core.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LocalNotificationAdapter {
	private static LocalNotificationAdapter instance = new LocalNotificationAdapter();
	private Activity 						_activity;
	/**
	 * Holds the next request code; cancelling never resets it, so codes keep rotating across
	 * cycles.
	 */
	private int 							intentId = 0;
	final private int						maxNotificationsAmount = 10;

	
	public static LocalNotificationAdapter GetInstance() {
		return instance;
	}
	
	public void Init(Activity activity) {
		_activity = activity;
	}
	
	public LocalNotificationAdapter () {
	}
	
	@SuppressWarnings("deprecation")
	public void CreateScheduledNotification(String idStr, String title, String text, String timeStr)
	{ 
		// Null or empty times schedule nothing; a non-numeric string makes Integer.valueOf throw
		// to the caller.
		if (timeStr == null) return;
		if (timeStr.equals("")) return;

		long time = Integer.valueOf(timeStr);
	    long fireTime = time * 1000;
	    
	    // if we got relative time
	    if (time < 1000000) {
	    	// Values under 1000000 are seconds from now, so "60" fires at now plus 60000 ms;
	    	// larger values are absolute epoch seconds, so "2000000" becomes 2000000000 ms.
	    	fireTime = System.currentTimeMillis() + time * 1000;
	    }
	    
	    int id ;
	    Intent intent;
    	PendingIntent pendingIntent;    		        	    
    	AlarmManager alarmManager = (AlarmManager) _activity.getApplicationContext().getSystemService(Activity.ALARM_SERVICE); 

    	id = intentId;
    	intentId += 1;
    	// The counter wraps after 10, so the eleventh call reuses request code 0, and with the
    	// same target component its alarm replaces the first one.
    	if (intentId == maxNotificationsAmount)  intentId = 0;

    	// Past times are skipped silently, although the counter has still advanced.
    	if(fireTime >= System.currentTimeMillis()) { 
       	 intent = new Intent(_activity, remBroadcastReceiver.class);
       	 intent.putExtra("notify.title", title);
       	 intent.putExtra("notify.text", text);
       	 intent.putExtra("notify.id", idStr);
       	 intent.putExtra("notify.type", "local");
       	 
       	 pendingIntent = PendingIntent.getBroadcast(_activity.getApplicationContext(), id, intent , PendingIntent.FLAG_UPDATE_CURRENT);
       	 alarmManager.set(AlarmManager.RTC, fireTime, pendingIntent);
    	}
  	} 
	
	@SuppressWarnings("deprecation")
	public void CreateScheduledNotificationUncancelable(String idStr, String title, String text, String timeStr)
	{ 
		// The 1000 offset keeps these codes outside the 0..9 range that
		// CancelShceduledNotifications clears; "5" gives code 1005.
		int id = Integer.valueOf(idStr) + 1000;
	    // The time is always absolute epoch seconds here; the long literal keeps the
	    // multiplication from overflowing int.
	    long fireTime = Integer.valueOf(timeStr) * 1000l;
	    
	    PendingIntent pendingIntent;    		        	    
    	AlarmManager alarmManager = (AlarmManager) _activity.getApplicationContext().getSystemService(Activity.ALARM_SERVICE); 

       	 Intent intent = new Intent(_activity, remBroadcastReceiver.class);
       	 intent.putExtra("notify.title", title);
       	 intent.putExtra("notify.text", text);
       	 intent.putExtra("notify.id", idStr);
       	 intent.putExtra("notify.type", "local");
       	 
       	 pendingIntent = PendingIntent.getBroadcast(_activity.getApplicationContext(), id, intent , PendingIntent.FLAG_UPDATE_CURRENT);
   
       	 alarmManager.set(AlarmManager.RTC, fireTime, pendingIntent);
  	} 
	
	public void CancelShceduledNotifications () 
	{
   	  PendingIntent pendingIntent;
      AlarmManager alarmManager = (AlarmManager) _activity.getApplicationContext().getSystemService(Activity.ALARM_SERVICE);

      
      for (int id = 0; id < maxNotificationsAmount; ++id) {
    	  Intent intent = new Intent(_activity, remBroadcastReceiver.class);
    	  pendingIntent = PendingIntent.getBroadcast(_activity.getApplicationContext(), id, intent , PendingIntent.FLAG_UPDATE_CURRENT);
    	  alarmManager.cancel(pendingIntent);
      }
	}
		
    public static String getDate(long milliSeconds, String dateFormat)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
