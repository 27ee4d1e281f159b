/*
 * Loads an image into a view: in the background it takes the text after the URL's last slash as a
 * file name in the "images" cache directory, decodes that file if it exists, and otherwise, when
 * online and the URL starts with "http", downloads it, decodes it and writes it back to the cache
 * as PNG or JPEG. On the UI thread the bitmap goes to the view held by LoadImageInfo. A null
 * result falls back to a cached default file, then to a default URI. The static helpers save,
 * decode and locate cache files.
 */
package com.brinerex.iphone7.ringtones.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.NetworkState;
import com.brinerex.iphone7.ringtones.request.LoadImageInfo.DRAWTYPE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private static String TAG = "DownloadImageTask";
	private static final String DIR_IMAGE = "images";
	private LoadImageInfo dlImageInfo;

	public static DownloadImageTask newDownloadImageTask(LoadImageInfo dlImageInfo) {
		return new DownloadImageTask(dlImageInfo);
	}

	private DownloadImageTask(LoadImageInfo dlImageInfo) {
		this.dlImageInfo = dlImageInfo;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first argument is used; any further URLs passed to execute are ignored.
		String urldisplay = urls[0];
		Bitmap bitmapImg = null;
		String fileName = null;
		File imageFile = null;
		try {
			// For "a/b/c.png" this gives "c.png"; with no slash, lastIndexOf returns -1, so the
			// whole string becomes the name.
			fileName = urldisplay.substring(urldisplay.lastIndexOf("/") + 1);
			imageFile = fileImage(dlImageInfo.getContext(), fileName);
			// A cached copy is used without checking the network.
			if (imageFile.exists()) {
				bitmapImg = getBitmapFromLocalPath(imageFile.getPath());
			} else {
				if (NetworkState.isOnline(dlImageInfo.getContext())) {
					// Strings not starting with "http" are never fetched, so the result stays null
					// and onPostExecute falls back to the default.
					if (urldisplay.indexOf("http") == 0) {
						InputStream in = new URL(urldisplay)
								.openStream();
						bitmapImg = BitmapFactory.decodeStream(in);
						in.close();
						CompressFormat ct = CompressFormat.JPEG;
						// Any ".png" after the first character selects PNG and marks the bitmap as
						// having alpha, so transparency survives the save.
						if (urldisplay.indexOf(".png") > 0) {
							ct = CompressFormat.PNG;
							bitmapImg.setHasAlpha(true);
						}
						imageFile.createNewFile();
						// An image that was not saved leaves no empty file, so a later call downloads it again
						if (!saveBitmap(bitmapImg, ct, imageFile.getPath())) {
							imageFile.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception is only logged; a bitmap decoded before a failing save is still
			// returned and shown.
			Utils.LOG("Error 1", e.getMessage(), e);
		}
		return bitmapImg;
	}

	/**
	 * Does nothing when no default URI is set. Non-ImageView views read the URI through the
	 * content resolver into a Drawable that setDrawableToView places.
	 */
	private void setByUri() {
		if (dlImageInfo.getDefautlImgUri() != null) {
			if (dlImageInfo.getView() instanceof ImageView) {
				((ImageView) dlImageInfo.getView()).setImageURI(
						dlImageInfo.getDefautlImgUri());
			} else {
				try {
					InputStream inputStream = dlImageInfo.getContext()
							.getContentResolver()
							.openInputStream(dlImageInfo.getDefautlImgUri());
					Drawable d = Drawable.createFromStream(inputStream,
							dlImageInfo.getDefautlImgUri().toString());
					inputStream.close();
					setDrawableToView(d);
				} catch (Exception e) {
					Utils.LOG("SetDefault Error 1", e.getMessage(), e);
				}
			}
		}
	}

	private void setDrawableToView(Drawable d) {
		// Every draw type other than BACKGROUD casts the view to TextView, so non-TextView views
		// must use BACKGROUD.
		if (dlImageInfo.getDrawType() == DRAWTYPE.BACKGROUD) {
			dlImageInfo.getView().setBackground(d);
			dlImageInfo.getView().getBackground()
					.setAlpha(dlImageInfo.getAlpha());
		} else {
			TextView tv = (TextView) (dlImageInfo.getView());
			if (dlImageInfo.getDrawType() == DRAWTYPE.DRLEFT) {
				tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			} else if (dlImageInfo.getDrawType() == DRAWTYPE.DRTOP) {
				tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			} else if (dlImageInfo.getDrawType() == DRAWTYPE.DRRIGHT) {
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
			}
		}
	}

	private void setDefault() {
		try {
			// Whitespace-only names count as empty and go straight to the URI.
			if (isEmpty(dlImageInfo.getDefautlFileName())) {
				setByUri();
			} else {
				File imageFile = fileImage(dlImageInfo.getContext(),
						dlImageInfo.getDefautlFileName());
				// An unreadable cached default falls back to the URI instead of looping back here
				Bitmap defaultBitmap = imageFile.exists()
						? getBitmapFromLocalPath(imageFile.getPath()) : null;
				if (defaultBitmap != null) {
					// The bitmap is non-null here, so onPostExecute takes its view branch and
					// never calls setDefault again.
					onPostExecute(defaultBitmap);
				} else {
					setByUri();
				}
			}
		} catch (Exception e) {
			Utils.LOG("SetDefault Error 2", e.getMessage(), e);
		}
	}

	private boolean isEmpty(String string) {
		return (string == null || string.trim().isEmpty());
	}

	/**
	 * Runs on the UI thread after doInBackground; setDefault also calls it directly with a cached
	 * default.
	 */
	protected void onPostExecute(Bitmap result) {
		if (result == null) {
			setDefault();
		} else {
			BitmapDrawable d = new BitmapDrawable(dlImageInfo.getContext()
					.getResources(), result);
			if (dlImageInfo.getView() instanceof ImageView) {
				((ImageView) dlImageInfo.getView()).setImageDrawable(d);
			} else {
				setDrawableToView(d);
			}
		}
	}

	/**
	 * Returns false for a null bitmap or when the file can't be opened, which makes doInBackground
	 * delete the file.
	 */
	public static boolean saveBitmap(Bitmap bitmap, CompressFormat format,
			String outputSource) {
		boolean result = false;
		if (bitmap != null) {
			FileOutputStream out;
			try {
				out = new FileOutputStream(outputSource);
				result = saveBitmap(bitmap, format, out);
				out.close();
			} catch (IOException e) {
				Utils.LOG(e, new String[]{TAG, "saveBitmap Error"});
			}
		}
		return result;
	}

	public static boolean saveBitmap(Bitmap bitmap, CompressFormat format,
			FileOutputStream out) {
		boolean result = false;
		if (bitmap != null) {
			if (format == null) {
				// A null format is saved as JPEG; quality 100 is the highest and is ignored for
				// PNG.
				format = CompressFormat.JPEG;
			}
			try {
				result = bitmap.compress(format, 100, out);
			} catch (Exception e) {
				Utils.LOG(e, new String[]{TAG, "saveBitmap Error"});
			}

		}
		return result;
	}

	public static Bitmap getBitmapFromLocalPath(String inPath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes at full size; decodeFile returns null for a file that is
			// not a decodable image.
			options.inSampleSize = 1;
			// Decode the image file into a Bitmap
			bitmap = BitmapFactory.decodeFile(inPath, options);
		} catch (Exception e) {
			Utils.LOG(e, new String[]{TAG, "saveBitmap Error"});
		}
		return bitmap;
	}

	/**
	 * Only builds the path; the file itself is not created here.
	 */
	public static File fileImage(Context c, String fileName) {
		return new File(Utils.dirCache(c, DIR_IMAGE), fileName);
	}
}
