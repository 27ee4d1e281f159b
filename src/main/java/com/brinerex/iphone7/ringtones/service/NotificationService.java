/*
 * Runs a long-lived background loop that wakes every few minutes and, when the device is online,
 * posts at most one notification from the remote list per wake-up. onHandleIntent holds the timing
 * loop and hands each tick to createNotification. That method reads and extends idSentList, which
 * is saved as one comma-joined string under the idSentList preference, so IDs already posted
 * survive restarts. The loop rereads its interval from the await_send preference after every tick.
 */
package com.brinerex.iphone7.ringtones.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.brinerex.iphone7.ringtones.MainActivity;
import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.NetworkState;
import com.brinerex.iphone7.ringtones.Preferences;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.model.Notify;
import com.brinerex.iphone7.ringtones.request.DataLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NotificationService extends IntentService {

	private static final String ID_SENT_KEY = "idSentList";
	private static final String MORE_APP_KEY = "moreapp:";
	private static final String SEARCH_KEY = "keysearch:";
	private List<String> idSentList;
	/**
	 * Interval in minutes between ticks. For example, 60 gives end = now + 60 * 60 * 1000L =
	 * 3,600,000 ms, and the long literal keeps the product in long arithmetic.
	 */
	private int awaiting = 60; //minute

	public NotificationService() {
		super(NotificationService.class.getName());
		this.idSentList = new ArrayList<String>();
		// Restores the saved IDs, so "a,b" becomes [a, b]. An empty string adds nothing.
		String olds = Preferences.getInstance().getString(ID_SENT_KEY, "");
		if (olds.length() > 0) {
			idSentList.addAll(Arrays.asList(olds.split(",")));
		}
	}

	public NotificationService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Utils.LOG(getClass().getSimpleName(), "service onHandleIntent");

		long end = System.currentTimeMillis() + (awaiting * 60 * 1000L);

		// The loop ends only through the catch, so an exception from wait, loading or posting
		// stops the service's work.
		while (true) {
			synchronized (this) {
				try {
					wait(end - System.currentTimeMillis());
					if (NetworkState.isOnline(getApplicationContext())) {
						createNotification();
					}
					// The preference is read after each tick, so a changed interval takes effect
					// from the next wait.
					awaiting = Preferences.getInstance().getInteger("await_send", awaiting);
					end = System.currentTimeMillis() + (awaiting * 60 * 1000L);
				} catch (Exception e) {
					Utils.LOG(e, getClass().getSimpleName(), "Error");
					break;
				}
			}
		}
	}

	public void createNotification() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// Notifications are posted only from 07:00 through 22:59 local time, because the hour must
		// be 7 to 22.
		if (calendar.get(Calendar.HOUR_OF_DAY) > 6 && calendar.get(Calendar.HOUR_OF_DAY) <= 22) {
			String date = Utils.inputFormatDate.format(calendar.getTime());
			// The same formatted date is passed as both bounds, and the list of IDs already sent
			// goes with it.
			List<Notify> notifies = DataLoader.getNotifies(date, date, idSentList);
			if (notifies.size() > 0) {
				String title = getResources().getString(R.string.app_name);
				StringBuilder content = new StringBuilder();
				Intent dayIntent;
				String openApp = "";
				String onSearchKey = "";
				// Only the first returned item is used on each tick.
				Notify notify = notifies.get(0);
				String notiName = notify.getName();
				if (notiName != null && notiName.length() > 0) {
					// An "APP_NAME" placeholder in the name is replaced with the app name string.
					title = notiName.replace("APP_NAME", title);
				}
				content.append(notify.getDescription());
				// The ID is recorded before posting and saved at the end of this block.
				idSentList.add(notify.getId());
				String moreapp = notify.getObjectId();
				if (moreapp != null) {
					// The object ID is lowercased before matching. For example, "MoreApp:abc"
					// yields openApp "abc".
					if (notify.getObjectId().toLowerCase().contains(MORE_APP_KEY)) {
						openApp = notify.getObjectId().toLowerCase().replace(MORE_APP_KEY, "");
					}
					if (notify.getObjectId().toLowerCase().contains(SEARCH_KEY)) {
						onSearchKey = notify.getObjectId().toLowerCase().replace(SEARCH_KEY, "");
					}
				}
				dayIntent = new Intent(this, MainActivity.class);
				dayIntent.putExtra("openApp", openApp);
				dayIntent.putExtra("onSearchKey", onSearchKey);

				// The request code comes from the current time, so each PendingIntent is distinct
				// and its extras are not merged with an earlier one.
				PendingIntent pIntent = PendingIntent.getActivity(this, String.valueOf(System.currentTimeMillis()).hashCode(), dayIntent, 0);
				Notification noti = new Notification.Builder(this).setContentTitle(title)//
						.setStyle(new Notification.BigTextStyle().bigText(content.toString()))//
						.setSmallIcon(R.drawable.ic_launcher)//
						.setContentIntent(pIntent)//
						.build();
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// Hide the notification after its selected
				noti.flags |= Notification.FLAG_AUTO_CANCEL;

				notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), noti);
				Preferences.getInstance().putValue(ID_SENT_KEY, Utils.join(",", idSentList));
			}
		} else if (calendar.get(Calendar.HOUR_OF_DAY) > 22 && idSentList.size() > 50) {
			idSentList.clear();
			Preferences.getInstance().putValue(ID_SENT_KEY, "");
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.LOG(getClass().getSimpleName(), "service createNotification");
		// Routes the intent into IntentService's worker queue. START_STICKY asks the system to
		// recreate the service after it is killed.
		onStart(intent, startId);
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.LOG(getClass().getSimpleName(), "service onCreate");
	}

	@Override
	public void onDestroy() {
		Utils.LOG(getClass().getSimpleName(), "service onDestroy");
		super.onDestroy();
	}
}
