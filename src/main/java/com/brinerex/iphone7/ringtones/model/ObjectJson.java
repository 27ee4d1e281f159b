package com.brinerex.iphone7.ringtones.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The server's reply: {"data": [...]}.
 */
public class ObjectJson<T> {
	private List<T> data;

	public List<T> getData() {
		return data;
	}

	/**
	 * ObjectJson<clazz>'s type, for Gson fromJson calls.
	 */
	public static Type getType(Class<?> clazz) {
		return TypeToken.getParameterized(ObjectJson.class, clazz).getType();
	}
}
