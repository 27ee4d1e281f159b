package com.brinerex.iphone7.ringtones.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
	/**
	 * Gson maps fields by name, so renaming this capitalised field changes which JSON key is read.
	 */
	private List<PHONE7M3> ServerInfo;
	private CommonInfo commonInfo;
	public List<PHONE7M3> getServerInfo() {
		return ServerInfo;
	}
	public void setServerInfo(List<PHONE7M3> serverInfo) {
		ServerInfo = serverInfo;
	}
	public CommonInfo getCommonInfo() {
		return commonInfo;
	}
	public void setCommonInfo(CommonInfo commonInfo) {
		this.commonInfo = commonInfo;
	}
	/**
	 * The TypeToken keeps the full JsonSetting type for Gson fromJson calls.
	 */
	public static Type getType(){
		return new TypeToken<JsonSetting>() {}.getType();
	}

}
