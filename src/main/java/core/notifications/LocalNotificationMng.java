/*
 * Keeps one pending local notification per id and hands them to LocalNotificationAdapter on
 * lifecycle events. onPause and onDestroy schedule every queued entry and onResume cancels the
 * rolling-code alarms, so queued notifications fire only while the app is not resumed. Important
 * ones skip the queue entirely.
 */
package core.notifications;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalNotificationMng {
	
	static final Object listMutext = new Object();
	
	class NotificationQueue
	{
		public String id;
		public String title;
		public String text;
		public String time;
	}
	
	public List<NotificationQueue> _listQueues = Collections.synchronizedList(new CopyOnWriteArrayList<NotificationQueue>());
	
	private static LocalNotificationMng instance = new LocalNotificationMng();
	public static LocalNotificationMng GetInstance() {
		return instance;
	}
	
	public void AddToQueue(String id, String title, String text, String time)
	{
			synchronized(_listQueues)
			{
				// Removing inside the loop works because the copy-on-write iterator walks a
				// snapshot, and any earlier entry with the same id is replaced.
				for(NotificationQueue queue : _listQueues)
				{
					if(queue.id.equals(id))
					{
						_listQueues.remove(queue);
					}
				}
			
				NotificationQueue newQueue = new NotificationQueue();
				newQueue.id = id;
				newQueue.title = title;
				newQueue.text = text;
				newQueue.time = time;
				_listQueues.add(newQueue);
			}
	}
	
	public void AddImportant(String id, String title, String text, String time)
	{
		LocalNotificationAdapter.GetInstance().CreateScheduledNotificationUncancelable(id, title, text, time);
	}
	
	void HandleAllQueues()
	{
			// The queue is never cleared, so each pause reschedules everything; a failure on one
			// entry, such as a non-numeric time, is swallowed so the rest still get scheduled.
			for(NotificationQueue queue : _listQueues)
			{
				try
				{
			    	LocalNotificationAdapter.GetInstance().CreateScheduledNotification(queue.id, queue.title, queue.text, queue.time);	    	 
				}
				catch(Exception e)
				{
					
				}
			}
	}
	
	public void onResume()
	{
		LocalNotificationAdapter.GetInstance().CancelShceduledNotifications();
	}
	
	public void onPause()
	{
		HandleAllQueues();
	}
	
	public void onDestroy()
	{
		HandleAllQueues();
	}
}
