/*
 * Root settings object: a list of Server entries plus one CommonInfo. getType gives the Gson type
 * needed to parse it.
 */
package com.brinerex.iphone7.ringtones.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
	/**
	 * Under Gson's default naming, the JSON key for the server list must match this capitalized
	 * field name exactly.
	 */
	private List<Server> ServerInfo;
	private CommonInfo commonInfo;
	public List<Server> getServerInfo() {
		return ServerInfo;
	}
	public void setServerInfo(List<Server> serverInfo) {
		ServerInfo = serverInfo;
	}
	public CommonInfo getCommonInfo() {
		return commonInfo;
	}
	public void setCommonInfo(CommonInfo commonInfo) {
		this.commonInfo = commonInfo;
	}
	public static Type getType(){
		return new TypeToken<JsonSetting>() {}.getType();
	}

}
