/*
 * A title-less dialog with a transparent background. It offers to open the system Wi-Fi settings:
 * OK launches the settings screen and then cancels the dialog, and Cancel just closes it.
 */
package com.brinerex.iphone7.ringtones.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.brinerex.iphone7.ringtones.R;

public class DialogWifiSetting extends Dialog {
	private View.OnClickListener btnOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i=new Intent(Settings.ACTION_WIFI_SETTINGS);
			// Uses the clicked view's context to launch settings, and closes the dialog after the
			// launch.
			v.getContext().startActivity(i);
			cancel();
		}
	};

	public DialogWifiSetting(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.custom_dialog_connect);
		findViewById(R.id.dlog_connect_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.dlog_connect_btn_ok).setOnClickListener(btnOkListener);
	}

	public static DialogWifiSetting newDialogOpenSetting(Context context) {
		return new DialogWifiSetting(context);
	}

	/**
	 * Posts creation and show onto the activity's UI thread, so callers on background threads can
	 * use it.
	 */
	public static void openDailog(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newDialogOpenSetting(activity).show();
			}
		});
	}

}
