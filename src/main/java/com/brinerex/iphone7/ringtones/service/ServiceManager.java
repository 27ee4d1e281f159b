/*
 * Starts NotificationService when a boot broadcast arrives. It covers both the standard
 * boot-completed action and the quick-boot power-on action, compared case-insensitively.
 */
package com.brinerex.iphone7.ringtones.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinerex.iphone7.ringtones.Utils;

public class ServiceManager extends BroadcastReceiver {

	Context mContext;
	/**
	 * Both actions are joined into one lowercase string. The check below is a substring test, so
	 * any action text contained in it matches.
	 */
	private final String BOOT_ACTIONS = (Intent.ACTION_BOOT_COMPLETED + " " + "android.intent.action.QUICKBOOT_POWERON").toLowerCase();

	@Override
	public void onReceive(Context context, Intent intent) {

		this.mContext = context;

		String action = intent.getAction().toLowerCase();
		Utils.LOG("ServiceManager", action);
		if (BOOT_ACTIONS.contains(action)) {
			startService();
		}
	}

	private void startService() {
		Utils.LOG("ServiceManager", "startService--------------");
		Intent mServiceIntent = new Intent(mContext, NotificationService.class);
		mContext.startService(mServiceIntent);
	}

}
