/*
 * Models one ringtone that Gson reads and writes as JSON, with chainable setters for building
 * instances and fallbacks applied on read. A ringtone points either to a url or to a file, and
 * getUrl falls back to file when url is empty. A url hash is computed lazily and cached, and
 * equality accepts a matching hash, id or url, so clones and copies parsed separately still
 * compare equal.
 */
package com.brinerex.iphone7.ringtones.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

public class Ringtone {
	/**
	 * Seeded once per class load and used only to draw keyword ids in newKeyword.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private String id = "0";
	private String name = "";
	private String url = "";
	private String file = "";
	private String status = "stop";
	private boolean online = false;
	private boolean isZing = false;
	/**
	 * Zero means not yet computed, and getHash fills it from the url on first use.
	 */
	private int hash = 0;
	private Integer index = 0;
	public Ringtone() {

	}
	public Ringtone(String id, String name, String url) {
		super();
		this.id = id;
		this.url = url;
		this.name = name;
	}
	public Ringtone id(String id) {
		this.id = id;
		return this;
	}
	public Ringtone zing(boolean isZing) {
		this.isZing = isZing;
		return this;
	}
	public Ringtone name(String name) {
		this.name = name;
		return this;
	}

	public Ringtone online(boolean online) {
		this.online = online;
		return this;
	}

	public Ringtone file(String file) {
		// Goes through setFile so that a non-empty file also clears the online flag.
		this.setFile(file);
		return this;
	}
	public Ringtone setIndex(int index) {
		this.index = index;
		return this;
	}
	public Integer getIndex() {
		return index;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		// Writes the fallback back into url, so after one call the url field itself holds the file
		// value.
		if (url == null || url.isEmpty())
			url = file;
		return url;
	}

	public void setUrl(String url) {
		// The value is stored in file, not url, so it becomes the url only through getUrl's
		// fallback, and a non-empty value sets online to false.
		this.file(url);
	}

	public void setFile(String file) {
		this.file = file;
		// A null or empty file leaves online as it was.
		if (file != null && !file.isEmpty()) {
			this.online = false;
		}
	}

	public String getFile() {
		return file;
	}

	public boolean isRingtone() {
		return (url != null && !url.isEmpty() || file != null && !file.isEmpty());
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
	public boolean isZing() {
		return isZing;
	}
	public void setZing(boolean isZing) {
		this.isZing = isZing;
	}
	public static Type getType(){
		return new TypeToken<Ringtone>() {}.getType();
	}

	public static Type getListType(){
		return new TypeToken<List<Ringtone>>() {}.getType();
	}

	@Override
	public String toString() {
		// Fills the cached hash first so that the JSON output carries it instead of 0.
		getHash();
		return new Gson().toJson(this,Ringtone.getType());
	}
	@Override
	public boolean equals(Object o) {
		if(super.equals(o)){
			return true;
		}else if(o instanceof Ringtone){
			// Any one match counts: the same hash, the same id, or the same url. An empty url, which
			// hashes to 0, matches nothing.
			if(this.getHash() != 0 && this.getHash() == ((Ringtone) o).getHash()){
				return true;
			}
			if(this.getId().equals(((Ringtone) o).getId()))
				return true;
			if(!url.isEmpty() && url.equals(((Ringtone) o).url))
				return true;
		}
		return false;
	}
	public static Ringtone newKeyword(String name,String url){
		// nextInt(100000) returns 0 to 99999, so ids run from 10000 to 109999; for example, a draw
		// of 0 gives the id "10000".
		return Ringtone.newRingtone(String.valueOf(random.nextInt(100000) + 10000), name, url);
	}
	public static Ringtone newRingtone(String id, String name, String url) {
		Ringtone ringtone = new Ringtone(id, name, url);
		// Factory-built ringtones start online and stopped, unlike the bare constructors, which
		// leave online false.
		ringtone.setOnline(true);
		ringtone.setStatus("stop");
		return ringtone;
	}
	public int getHash() {
		// An empty url hashes to 0, so in that case the value is computed again on every call.
		if (hash == 0)
			hash = getUrl().hashCode();
		return hash;
	}
	@Override
	public Ringtone clone() {
		Ringtone o = Ringtone.newRingtone(id, name, url).online(online).file(file);
		// Copied explicitly because the new instance's url may differ from the value this
		// instance's hash was computed from.
		o.hash = this.getHash();
		return o;
	}

}
