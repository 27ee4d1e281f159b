package com.brinerex.iphone7.ringtones;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.brinerex.iphone7.ringtones.PHONE706.luuvaomaytukhoa;
import com.brinerex.iphone7.ringtones.model.CommonInfo;
import com.brinerex.iphone7.ringtones.model.JsonSetting;
import com.brinerex.iphone7.ringtones.model.PHONE7M2;
import com.brinerex.iphone7.ringtones.model.PHONE7M3;
import com.brinerex.iphone7.ringtones.request.PHONE7DL;
import com.brinerex.iphone7.ringtones.request.PHONE7RQ;
import com.brinerex.iphone7.ringtones.request.PHONE7UBD;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Prepares the request URLs and the URL builder, loads the server settings in the background,
 * and holds the interstitial ad.
 */
public class MainApplication extends Application {
	private static MainApplication instance;
	private InterstitialAd interstitialAd;

	public static MainApplication get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PHONE706.newInstance(this);
		PHONE7010.bdkhtaonao(null);
		applySettings();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(PHONE7010.INTERSTITIAL_AD_UNIT_ID);
		// nothing has loaded yet, so this only loads the first interstitial, once the start is done
		gahamxaot();

		new Thread() {
			public void run() {
				loadSettings();
			}
		}.start();
	}

	/**
	 * Builds the URL builder from the stored server settings, or the defaults where none is
	 * stored.
	 */
	public void applySettings() {
		PHONE706 pref = PHONE706.getInstance();
		PHONE7M3 server = new PHONE7M3(pref.getString(luuvaomaytukhoa.DOMAIN, PHONE7UBD.DEFAULT_DOMAIN),
				pref.getString(luuvaomaytukhoa.DOMAIN_NTF, PHONE7UBD.DEFAULT_DOMAIN_NTF),
				pref.getString(luuvaomaytukhoa.STORAGE, PHONE7UBD.DEFAULT_STORAGE),
				pref.getString(luuvaomaytukhoa.COUNTRY));
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		PHONE7UBD.newInstance(server, Locale.getDefault().toString(), androidId);
	}

	/**
	 * Fetches the server info and the country, stores the server of that country (else the
	 * default one) and the common settings, and refreshes the cached ringtones when the server's
	 * list is newer. A failed fetch keeps what is stored.
	 */
	public synchronized void loadSettings() {
		try {
			Gson gson = new Gson();
			JsonSetting setting = gson.fromJson(PHONE7RQ.guihangdi(PHONE7DL.urlServerInfo), JsonSetting.getType());
			String country = gson.fromJson(PHONE7RQ.guihangdi(PHONE7DL.urlCountry), JsonObject.class).get("country").getAsString();
			PHONE7M3 chosen = null;
			for (PHONE7M3 server : setting.getServerInfo()) {
				if (country.equalsIgnoreCase(server.getCountry())) {
					chosen = server;
					break;
				}
				if (server.isDefault()) {
					chosen = server;
				}
			}
			if (chosen == null) {
				return;
			}
			PHONE706 pref = PHONE706.getInstance();
			CommonInfo info = setting.getCommonInfo();
			pref.putValue(luuvaomaytukhoa.DOMAIN, chosen.getServer());
			pref.putValue(luuvaomaytukhoa.DOMAIN_NTF, chosen.getServerNtf());
			pref.putValue(luuvaomaytukhoa.STORAGE, chosen.getStorage());
			pref.putValue(luuvaomaytukhoa.COUNTRY, chosen.getCountry());
			pref.putValue(luuvaomaytukhoa.AWAIT_SEND, info.getAwaitSend());
			pref.putValue(luuvaomaytukhoa.SUPPORT_NATIVE, info.isSupportNative());
			// the cached mp3 files come from the new storage
			applySettings();

			if (info.getLastUpdate() > pref.getLong(luuvaomaytukhoa.UPDATE_TIME, 0L)) {
				PHONE7010.writeFileCache(this, PHONE7010.CACHE_FILE, gson.toJson(chosen.getRingtones()));
				for (PHONE7M2 ring : chosen.getRingtones()) {
					if (ring.getFile().startsWith(PHONE7010.CACHE_KEY)) {
						PHONE7010.writeMp3ToCache(this, ring.getUrl(), ring.getFile().replace(PHONE7010.CACHE_KEY, ""));
					}
				}
				pref.putValue(luuvaomaytukhoa.UPDATE_TIME, info.getLastUpdate());
			}
		} catch (Exception e) {
			PHONE7010.LOG(e, "MainApplication", "loadSettings");
		}
	}

	public static AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	/**
	 * Shows the interstitial when one has loaded, then loads the next. Runs on the main thread,
	 * so worker threads may call it.
	 */
	public void gahamxaot() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
				interstitialAd.loadAd(buildAdRequest());
			}
		});
	}
}
