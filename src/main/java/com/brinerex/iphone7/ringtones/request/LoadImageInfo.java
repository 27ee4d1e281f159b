/*
 * Collects the options for loading one image into one view: the context, a default file name or
 * URI, an alpha and the slot the drawable goes into. Each with overload sets one option and
 * returns the same object, so calls chain after newLoadImageInfo, and the getters hand the values
 * to the loader.
 */
package com.brinerex.iphone7.ringtones.request;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Fluent holder for image loading options, with alpha 255 and BACKGROUD drawing as defaults.
 */
public class LoadImageInfo {
	private String defautlFileName;
	private Context context;
	private Uri defautlImgUri;
	private View view;
	/**
	 * The loader applies alpha only when drawing as a background; 255 leaves the drawable fully
	 * opaque.
	 */
	private int alpha = 255;
	private DRAWTYPE drawType = DRAWTYPE.BACKGROUD;

	/**
	 * Instances come only from newLoadImageInfo.
	 */
	private LoadImageInfo(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	public static LoadImageInfo newLoadImageInfo(Context context, View view) {
		return new LoadImageInfo(context, view);
	}

	public LoadImageInfo with(Uri defautlImgUri) {
		this.defautlImgUri = defautlImgUri;
		return this;
	}

	public LoadImageInfo with(String defautlFileName) {
		this.defautlFileName = defautlFileName;
		return this;
	}

	public LoadImageInfo with(int alpha) {
		this.alpha = alpha;
		return this;
	}


	/**
	 * Only a TextView accepts a draw type; any other view throws UnsupportedOperationException.
	 */
	public LoadImageInfo with(DRAWTYPE type) {
		if (view instanceof TextView) {
			this.drawType = type;
		} else {
			// With a null view this line throws NullPointerException instead, since getClass is
			// called on it.
			throw new UnsupportedOperationException("Can not support for " + view.getClass().getName());
		}
		return this;
	}

	public View getView() {
		return view;
	}

	public Uri getDefautlImgUri() {
		return defautlImgUri;
	}

	public String getDefautlFileName() {
		return defautlFileName;
	}

	public Context getContext() {
		return context;
	}

	public int getAlpha() {
		return alpha;
	}

	public DRAWTYPE getDrawType() {
		return drawType;
	}

	public enum DRAWTYPE {
		BACKGROUD, DRTOP, DRLEFT, DRRIGHT, DRBOTTOM
	}
}
