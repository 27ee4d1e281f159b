package com.brinerex.iphone7.ringtones;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.brinerex.iphone7.ringtones.Preferences.Keys;
import com.brinerex.iphone7.ringtones.model.CommonInfo;
import com.brinerex.iphone7.ringtones.model.JsonSetting;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.brinerex.iphone7.ringtones.model.Server;
import com.brinerex.iphone7.ringtones.request.DataLoader;
import com.brinerex.iphone7.ringtones.request.HttpRequest;
import com.brinerex.iphone7.ringtones.request.UrlBuilder;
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
		Preferences.newInstance(this);
		Utils.setupUrls(null);
		applySettings();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(Utils.INTERSTITIAL_AD_UNIT_ID);
		// nothing has loaded yet, so this only loads the first interstitial, once the start is done
		showInterstitial();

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
		Preferences pref = Preferences.getInstance();
		Server server = new Server(pref.getString(Keys.DOMAIN, UrlBuilder.DEFAULT_DOMAIN),
				pref.getString(Keys.DOMAIN_NTF, UrlBuilder.DEFAULT_DOMAIN_NTF),
				pref.getString(Keys.STORAGE, UrlBuilder.DEFAULT_STORAGE),
				pref.getString(Keys.COUNTRY));
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		UrlBuilder.newInstance(server, Locale.getDefault().toString(), androidId);
	}

	/**
	 * Fetches the server info and the country, stores the server of that country (else the
	 * default one) and the common settings, and refreshes the cached ringtones when the server's
	 * list is newer. A failed fetch keeps what is stored.
	 */
	public synchronized void loadSettings() {
		try {
			Gson gson = new Gson();
			JsonSetting setting = gson.fromJson(HttpRequest.sendGet(DataLoader.urlServerInfo), JsonSetting.getType());
			String country = gson.fromJson(HttpRequest.sendGet(DataLoader.urlCountry), JsonObject.class).get("country").getAsString();
			Server chosen = null;
			for (Server server : setting.getServerInfo()) {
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
			Preferences pref = Preferences.getInstance();
			CommonInfo info = setting.getCommonInfo();
			pref.putValue(Keys.DOMAIN, chosen.getServer());
			pref.putValue(Keys.DOMAIN_NTF, chosen.getServerNtf());
			pref.putValue(Keys.STORAGE, chosen.getStorage());
			pref.putValue(Keys.COUNTRY, chosen.getCountry());
			pref.putValue(Keys.AWAIT_SEND, info.getAwaitSend());
			pref.putValue(Keys.SUPPORT_NATIVE, info.isSupportNative());
			// the cached mp3 files come from the new storage
			applySettings();

			if (info.getLastUpdate() > pref.getLong(Keys.UPDATE_TIME, 0L)) {
				Utils.writeFileCache(this, Utils.CACHE_FILE, gson.toJson(chosen.getRingtones()));
				for (Ringtone ring : chosen.getRingtones()) {
					if (ring.getFile().startsWith(Utils.CACHE_KEY)) {
						Utils.writeMp3ToCache(this, ring.getUrl(), ring.getFile().replace(Utils.CACHE_KEY, ""));
					}
				}
				pref.putValue(Keys.UPDATE_TIME, info.getLastUpdate());
			}
		} catch (Exception e) {
			Utils.LOG(e, "MainApplication", "loadSettings");
		}
	}

	public static AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	/**
	 * Shows the interstitial when one has loaded, then loads the next. Runs on the main thread,
	 * so worker threads may call it.
	 */
	public void showInterstitial() {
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
