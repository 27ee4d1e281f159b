/*
 * Describes one server: its address, a notification address, a storage location, a country and its
 * list of ringtones. It starts as the default server, with an empty ringtone list that callers
 * fill through the shared list or by replacing it.
 */
package com.brinerex.iphone7.ringtones.model;

import java.util.ArrayList;
import java.util.List;

public class Server {
	private String server;
	private String serverNtf;
	private String country;
	/**
	 * New instances count as default until setDefault(false) is called.
	 */
	private boolean isDefault = true;
	private String storage;
	private List<Ringtone> ringtones = new ArrayList<>();
	public String getServer() {
		return server;
	}
	public Server(String server,String serverNtf, String storage, String country) {
		super();
		this.country = country;
		this.server = server;
		this.serverNtf = serverNtf;
		this.storage = storage;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getStorage() {
		return storage;
	}
	public void setStorage(String storage) {
		this.storage = storage;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public List<Ringtone> getRingtones() {
		return ringtones;
	}
	public void setRingtones(List<Ringtone> ringtones) {
		this.ringtones = ringtones;
	}
	public String getServerNtf() {
		// Falls back to the main server address and stores it, so later calls return that value
		// even if server changes.
		if(serverNtf ==null || serverNtf.isEmpty()){
			serverNtf = server;
		}
		return serverNtf;
	}
	public void setServerNtf(String serverNtf) {
		this.serverNtf = serverNtf;
	}

}
