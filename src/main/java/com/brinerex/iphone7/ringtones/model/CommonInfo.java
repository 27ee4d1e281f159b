/*
 * Holds the common settings block of JsonSetting. The field initializers act as defaults whenever
 * a value is never set, for example an empty server notification string and native support off.
 */
package com.brinerex.iphone7.ringtones.model;

public class CommonInfo {
	private int awaitSend = 60;
	private Long lastUpdate = 1457836462781l;
	private String serverNtf = "";
	private boolean supportNative = false;

	public int getAwaitSend() {
		return awaitSend;
	}

	public void setAwaitSend(int awaitSend) {
		this.awaitSend = awaitSend;
	}

	public Long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getServerNtf() {
		return serverNtf;
	}

	public void setServerNtf(String serverNtf) {
		this.serverNtf = serverNtf;
	}

	public void setSupportNative(boolean supportNative) {
		this.supportNative = supportNative;
	}

	public boolean isSupportNative() {
		return supportNative;
	}


}
