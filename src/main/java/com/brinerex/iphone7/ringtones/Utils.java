/*
 * Static helpers for the ringtone app: logging entry points, request URL and token setup, loading
 * ringtone lists, and copying ringtone audio into storage. Ringtone lists come from JSON text
 * parsed by stringToItems with Gson, read from a bundled asset, a text cache file or preference
 * strings. dataDownloaded also prunes stored entries whose files are gone and writes the pruned
 * set back. Audio copies go through writeMp3file, which picks a source by the path's prefix or
 * online flag and writes only when the target file does not yet exist. Cache files live under a
 * directory that dirCache chooses from external storage state.
 */
package com.brinerex.iphone7.ringtones;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;

import com.brinerex.iphone7.ringtones.enums.RingtoneType;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.brinerex.iphone7.ringtones.request.DataLoader;
import com.brinerex.iphone7.ringtones.request.HttpRequest;
import com.brinerex.iphone7.ringtones.request.UrlBuilder;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Utils {
	public static final String keyNotGetBroadCast = "keyNotGetBroadCast";
	public static final String keyCurrent = "keyCurrentIndexFrag";
	public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
									
	public final static int ListRingtoneFrag = 0;
	public final static int SearchFrag = 1;
	public final static int MoreAppFrag = 2;
	public static final String DATA_FILE = "infodata.json";
	public static final String CACHE_FILE = "data_cache.json";
	public static final int REQUEST_CODE_CHOOSE_CONTACT = 5;
	/**
	 * Path segments that dirCache joins into the cache directory, one subfolder per content type.
	 */
	private static final String DIR_TXT = "txt", DIR_MP3 = "mp3",DIR_DATA = "data";
	private static final String DIR_ANDROID = "Android", DIR_FILES = "files";
	/**
	 * Prefix of bundled asset URLs; buildName and writeMp3file strip it to get the asset-relative
	 * path.
	 */
	public static final String rootAssets = "file:///android_asset/";
	/**
	 * A ringtone path starting with this prefix is read from the mp3 cache directory by
	 * writeMp3file.
	 */
	public static final String CACHE_KEY = "cache:";
	/**
	 * Filled lazily by BaseActivity.setFont and shared by every activity after the first load.
	 */
	public static Typeface boldTypeface = null;
	public static Typeface typeface = null;
	/**
	 * The body is empty, so every LOG overload ends here and nothing is recorded.
	 */
	public static void LOG(String tag, String message, Throwable error) {
	}

	/**
	 * A null array gives a generic tag, one string is used as the message, and with two or more
	 * the first is the tag, the second the message, and the rest are dropped.
	 */
	public static void LOG(Throwable error,String... s) {
		if(s == null)
			Utils.LOG("LOG ","error: ", error);
		else if(s.length == 1)
			Utils.LOG("LOG ",s[0], error);
		else
			Utils.LOG(s[0],s[1], error);
	}
	
	public static void LOG(String... s) {
		// Passes no error, so this call resolves to LOG(Throwable, String...).
		Utils. LOG(null, s);
	}
	/**
	 * Each value becomes a string through String.valueOf, so null elements become "null" before
	 * reaching LOG(String...).
	 */
	public static void LOG(Object... s) {
		List<String> list = new ArrayList<String>();
		for (Object object : s) {
			list.add(String.valueOf(object));
		}
		
		Utils. LOG(list.toArray(new String[list.size()]));
	}

	public static final SimpleDateFormat inputFormatDate = new SimpleDateFormat("ddMMyyyy");

    /**
     * Reads past the first line of input through getToken, whose result is ignored here, then
     * assigns the request endpoints and URL templates. Each %s is filled positionally by the
     * caller, and the app id is fixed at assignment.
     */
    public static void setupUrls(InputStream input){
        getToken(input);
        DataLoader.urlCountry = "http://ipinfo.io/json";
        DataLoader.urlServerInfo = "https://storage.example/ringstorage/data.json";

        String bundle = "YOUR_APP_ID";
        UrlBuilder.DEFAULT_DOMAIN = "http://203.0.113.10/minringtone/rest/";
        UrlBuilder.DEFAULT_DOMAIN_NTF = "http://203.0.113.10/ringtone/rest/";
        UrlBuilder.DEFAULT_STORAGE = "http://ringtones.example/ringstorage/";

        // The leading %s is filled first, followed by the query parameters in order, with the
        // fixed app id appended last.
        UrlBuilder.pattern = "%s?q=%s&lang=%s&offset=%s&limit=%s&mobileid=%s&token=%s&appid="+bundle;
        UrlBuilder.keywordsPattern = "statistic?lang=%s&type=keyword&mobileid=%s&token=%s&appid="+bundle;

        UrlBuilder.notifyPattern = "notifies?lang=%s&os=android&from=%s&to=%s&sentid=%s&mobileid=%s&token=%s&appid="+bundle;


        UrlBuilder.downloadPattern = "download/%s?lang=%s&mobileid=%s&token=%s&appid="+bundle;
        UrlBuilder.topDownloadsPattern = "ringtopdown?lang=%s&mobileid=%s&token=%s&appid="+bundle;
        UrlBuilder.topNewPattern = "ringtopnew?lang=%s&mobileid=%s&token=%s&appid="+bundle;

        UrlBuilder.moreAppsPattern = "apps?lang=%s&os=android&mobileid=%s&token=%s&appid="+bundle;

        UrlBuilder.clickadvertis = "clickadvertis?advid=%s&lang=%s&mobileid=%s&token=%s&appid="+bundle;
    }

    /**
     * Any input stream is read for one line and closed; the line is discarded and the token
     * depends only on the clock and a random number.
     */
    public static String getToken(InputStream is){
        if (is != null) {
            BufferedReader rdr = new BufferedReader(new InputStreamReader(is));
            try {
                rdr.readLine();

            } catch (IOException e) {
            	Utils.LOG(e,"Exception");
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                	Utils.LOG(e,"Exception");
                }
            }
        }
        int ids = randInt(10000, 99999);
        Calendar utc = getGreenwichMeanTime();

        String date = getDValue(utc.get(Calendar.DAY_OF_MONTH), 2);
        String hour = getDValue(utc.get(Calendar.HOUR_OF_DAY), 2);
        String minis = getDValue(utc.get(Calendar.MINUTE), 2);

        // The zero-padded day, hour and minute form one six-digit number. For example, day 5 at
        // 09:07 gives "050907", which parses to 50907, plus 112233 gives 163140.
        int reval = 112233 + Integer.parseInt(date+hour+minis);

        // Continuing the example with ids 12345, whose digit sum 15 leaves 6 mod 9, the token is
        // "163140123456".
        return String.valueOf(reval) + String.valueOf(ids) + String.valueOf(ids%9);
    }

    /**
     * Adds only one leading zero, so it pads to len only when the value is one digit short, which
     * holds for len 2.
     */
    private static String getDValue(int value, int len){
        if(String.valueOf(value).length() < len){
            return "0" + String.valueOf(value);
        }

        return String.valueOf(value);
    }

    private static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Subtracting the local zone and daylight offsets from the current time makes the calendar's
     * local fields read as the UTC clock. With a zone two hours ahead, 14:00 local is stored as
     * 12:00.
     */
    private static Calendar getGreenwichMeanTime() {

        Calendar utc = GregorianCalendar.getInstance();
        utc.setLenient(false);

        int gmtOffset = utc.get(Calendar.DST_OFFSET) + utc.get(Calendar.ZONE_OFFSET);

        utc.setTimeInMillis(System.currentTimeMillis() - gmtOffset);

        return utc;
    }
    
    public static List<Ringtone> dataOffline(Context context) {
		return dataOffline(context, false);
	}
    
    public static List<Ringtone> dataDownloaded() {
    	 Preferences offline = Preferences.getInstance();
         // Each element is one ringtone's stored string; joining them with commas inside brackets
         // forms a JSON array for Gson.
         Set<String> downloaded = offline.getStringSet("RINGTONE_CACHE_DATA");
         
         StringBuilder builder = new StringBuilder("["); 
         for (String string : downloaded) {
           	 if(builder.length() > 1)
           		builder.append(","); 
           	 builder.append(string);
        }
         // With an empty set the text is "[]", which stringToItems treats as too short to parse
         // and answers with an empty list.
         builder.append("]"); 
         List<Ringtone> items = new ArrayList<Ringtone>();
         List<Ringtone> storedItems = stringToItems(builder.toString(), Ringtone.getListType());
         
         // Sorted ascending so that surviving entries are renumbered from 1 in their old order.
         Collections.sort(storedItems,  new ComparatorRingtone(true));
         
         int index=1;
         for (Ringtone dt : storedItems) {
        	 String localSave = dt.getFile();
        	 File file = new File(localSave);
        	 // Entries whose file no longer exists are dropped; the survivors get consecutive
        	 // indexes. Of three stored entries with the middle file gone, the first and third
        	 // become 1 and 2.
        	 if(file.exists()){
        		 items.add(dt.setIndex(index));
        		 index++;
        	 }
        		 
        	 
         }
         //validate
         if(items.size() != storedItems.size()){
        	 Set<String> saveDonwloaded = new HashSet<String>();
        	 String codeList = "";
        	 for (Ringtone dt : items) {
        		 saveDonwloaded.add(dt.toString());
        		 codeList += dt.getHash() + ",";
        	 }
        	
        	offline.putAllDonwloaded(codeList);
        	 offline.putStringSet("RINGTONE_CACHE_DATA", saveDonwloaded);
        	 
         }
         
         // Returned newest first, with the highest index at the top.
         Collections.sort(items,  new ComparatorRingtone(false));
         
         return items;
	}

	/**
	 * Sorts ringtones by index, ascending or descending.
	 * */
	public static class ComparatorRingtone implements Comparator<Ringtone> {
	    private boolean isASC = true;
	    public ComparatorRingtone(boolean isASC) {
	    	this.isASC = isASC;
	    }
	    @Override
	    public int compare(Ringtone object1, Ringtone object2) {
	    	
	    	// Descending order swaps the operands rather than negating the result.
	    	return isASC ? object1.getIndex().compareTo(object2.getIndex()) : object2.getIndex().compareTo(object1.getIndex());
	    }
	}

	/**
	 * true reads the text cache file through readFileCache, false reads the bundled JSON asset. On
	 * an IOException the text stays empty and an empty list is returned.
	 */
	public static List<Ringtone> dataOffline(Context context, boolean newVesion) {
        String strData = "";
        if (newVesion) {
            try {
                strData = readFileCache(context, CACHE_FILE);
            } catch (IOException e) {
                Utils.LOG(e,"IOException");
            }
        } else {
            try {
                InputStream inputStream = context.getAssets().open(DATA_FILE);
                strData = Utils.getString(inputStream);
              
            } catch (IOException e) {
                Utils.LOG(e,"IOException");
            }
        }
        
        return stringToItems(strData, Ringtone.getListType());
    }

    /**
     * Every line, the last included, is followed by "\n". The stream is always closed, and after a
     * read error the text read so far is returned.
     */
    public static String getString(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        return builder.toString();
    }
    
    private static String buildName(Ringtone r, RingtoneType type) {
    	String s = (type == RingtoneType.CONTACT) ? RingtoneType.CONTACT.name() : type.getFolder();
    	
    	String subName = r.getUrl();
    	if(subName.startsWith(rootAssets))
    		s +=  r.getUrl().replace(rootAssets + "audio/", "");
		
		String fileName = "";
		if(subName.indexOf("/") >= 0)
			subName = subName.substring(subName.lastIndexOf("/") + 1);
		if (subName.length() > 6) {
			subName = subName.substring(subName.length() - 6);
		}
		
    	// A ".mp3" found at position 0 is kept, since the check needs a positive index.
    	if (subName.indexOf(".mp3") > 0) {
			subName = subName.substring(0, subName.indexOf(".mp3"));
		}
		
    	fileName = s + subName + ".mp3";
		fileName = fileName.replace(" ", "_").toLowerCase();
		return "p7_" + fileName;
	}

	/**
	 * With external storage mounted, the copy goes to a folder named by the type under the
	 * external root; otherwise it goes to the app cache directory.
	 */
	public static File copyRing(Context context, Ringtone r, RingtoneType type) {
		File storageDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			storageDir = new File(Environment.getExternalStorageDirectory(), type.getFolder());
		} else {
			storageDir = context.getCacheDir();
		}
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		String fileName = buildName(r, type);

		File file = new File(storageDir, fileName);
		// writeMp3file copies only when the target is missing, so deleting an existing file here
		// forces a fresh copy.
		if (file != null && file.exists()) {
			file.delete();
		}

		return writeMp3file(context, r, storageDir, fileName);
	}

	public static boolean writeMp3ToCache(Context context, String url, String name) {
		Ringtone r = new Ringtone().file(url).online(true);
		File storageDir = dirCache(context, DIR_MP3);
		// Also true when a file with this name already exists in the mp3 cache, since writeMp3file
		// then returns the existing file unchanged.
		return writeMp3file(context, r, storageDir, name) != null;
	}

	public static File writeMp3file(Context context, Ringtone r,File storageDir, String fileName) {
		String stodir = "";
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		try {
			String path = r.getFile();
			// Online ringtones, and those without a local file, take their source from the URL
			// instead.
			if (TextUtils.isEmpty(path) || r.isOnline())
				path = r.getUrl();// download from url

			// Used only in the error log message.
			stodir = storageDir.getPath() + "/" + fileName;
			file = new File(storageDir, fileName);
			if (file != null && !file.exists()) {
				file.createNewFile();

				// Sources are tried in order: a bundled asset, an mp3 cache file named after the
				// cache prefix, a download through the URL builder, then an existing local file.
				if (path.indexOf(rootAssets) >= 0) {
					
					 path = path.replace(rootAssets, "");
					 AssetManager assetManager = context.getAssets();
					 in = assetManager.open(path);
				} else if(path.indexOf(CACHE_KEY) == 0){// cache
					File cFile = fileMp3(context, path.replace(CACHE_KEY, ""));
					in = new FileInputStream(cFile);
				} else if (r.isOnline()) {
					String downUrl = UrlBuilder.getInstance().download().with(path).url();
					in = HttpRequest.sendGetInputStream(downUrl);
				} else {

					File fileExists = new File(path);
					if (fileExists != null && fileExists.exists()) {
						in = new FileInputStream(fileExists);
					}
				}

				if (in != null) {
					out = new java.io.FileOutputStream(file);

					// Copies in 1024-byte chunks until read reports end of stream, which it does
					// with -1.
					byte[] fileReader = new byte[1024];

					while (true) {
						int read = in.read(fileReader);

						if (read <= 0) {
							break;
						}
						out.write(fileReader, 0, read);

					}

					out.flush();
					out.close();
					in.close();

					return new File(storageDir, fileName);
				} else {
					try {
						// No source was found, so the empty file just created is removed and null
						// is returned.
						File fileDelete = new File(storageDir,fileName);
						if (fileDelete != null && fileDelete.exists()) {
							fileDelete.delete();
						}
					} catch (Exception e) {
					}
					file = null;
				}
			}

			// Reached only when the target already existed, so the existing file is returned
			// without copying.
			return file;
		} catch (Exception e) {
			Utils.LOG(e, Utils.class.getName(),"Error save " + stodir + " \n" + r.toString());
			// A copy that breaks part-way closes its streams and leaves no partial file, which later
			// calls would return as a finished one.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException closeError) {
			}
			if (file != null)
				file.delete();
		}

		return null;
	}
	/**
	 * Creates each missing directory along the way. With a null base and at least one segment it
	 * returns null; with no segments it returns base.
	 */
	public static File buildPath(File base, String... paths) {
	    File cur = base;
	    for (String p : paths) {
	        if (cur == null) {
	            return null;
	        }
	        cur = new File(cur, p);
	        if (!cur.exists()) {
	        	cur.mkdirs();
	        }
	    }
	    return cur;
	}
	
	public static File fileMp3(Context context, String fileName) {
		return new File(dirCache(context, DIR_MP3), fileName);
	}
	/**
	 * Mounted external storage gives <external>/Android/data/<package of
	 * MainActivity>/files/<type>; otherwise <cacheDir>/files/<type>. buildPath creates the folders
	 * on each call.
	 */
	public static File dirCache(Context context, String type/*mp3, txt*/) {
		File storageDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String pk = MainActivity.class.getPackage().getName();

			storageDir = buildPath(Environment.getExternalStorageDirectory(),
					DIR_ANDROID, DIR_DATA, pk, DIR_FILES, type);
		} else
			storageDir = buildPath(context.getCacheDir(), DIR_FILES, type);
		return storageDir;
	}

	public static boolean isExitsFileCache(Context context, String name) {
		File file = new File(dirCache(context, DIR_TXT), name);
		if (file == null || !file.exists())
			return false;
		else
			return true;
	}

	public static boolean removeFileCache(Context context, String name) {
		File file = new File(dirCache(context, DIR_TXT), name);
		if (file != null && file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}
	/**
	 * A missing file yields "" rather than an error; otherwise the content comes back with "\n"
	 * after each line.
	 */
	public static String readFileCache(Context context, String name) throws IOException {
		File file = new File(dirCache(context, DIR_TXT), name);
		String string = "";
		if (file == null || !file.exists()) {
			return string;
		} else {
			InputStream in = new FileInputStream(file);

			return getString(in);
		}
	}
	/**
	 * String tokens that are blank after trimming are skipped, and the delimiter goes only between
	 * kept tokens. For example, "a", " ", "b" joined by "," gives "a,b".
	 */
	public static String join(CharSequence delemiter, final Iterable<?> tokens){
	    final StringBuilder sb = new StringBuilder();
	    for(final Object token: tokens){
	    	if(token instanceof String && ((String)token).trim().isEmpty())
	    		continue;
	        if(sb.length() > 0)
	            sb.append(delemiter);
	        sb.append(token.toString());
	    }
	    return sb.toString();
	}
	public static boolean writeFileCache(Context context, String name, String content) {
		File file = new File(dirCache(context, DIR_TXT), name);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Utils.LOG(e, Utils.class.getName(),"WriteFileCache Error: " + e.getMessage());
				return false;
			}
		} else {
			// An existing file is deleted and recreated so the write starts from an empty file.
			File dir = file.getParentFile();
			file.delete();
			
			file = new File(dir, name);
			try {
				file.createNewFile();
			} catch (IOException e) {
				Utils.LOG(e, Utils.class.getName(),"WriteFileCache Error: " + e.getMessage());
				return false;
			}
		}

		FileOutputStream fOut = null;
		BufferedWriter bw = null;
		try {
			fOut = new FileOutputStream(file);
			bw = new BufferedWriter(new OutputStreamWriter(fOut));

			bw.write(content);
			// The content is always followed by one line separator.
			bw.newLine();
			// Closing flushes the content to the file, so a failed flush returns false.
			bw.close();
			return true;
		} catch (Exception e) {
			 Utils.LOG(e, Utils.class.getName(),"WriteFileCache Error: " + e.getMessage());
		} finally {
			try {
				if (bw != null)
					bw.close();
				if (fOut != null)
					fOut.close();
			} catch (IOException e) {
				 Utils.LOG(e, Utils.class.getName(),"WriteFileCache Close Error: " + e.getMessage());
			}
		}

		return false;
	}

	public static <T> List<T> stringToItems(String data, Type type) {
		// Text of two characters or fewer, such as "" or "[]", skips parsing. That case and a
		// parse failure both yield a new empty list.
		if (data != null && data.length() > 2) {
			try {
				return new Gson().fromJson(data, type);
			} catch (Exception e) {
				Utils.LOG(e, Utils.class.getName(),"Exception");
			}
		}
		return new ArrayList<T>();
	}
	
	public static class Action{
		public static final String UpdateListView = "UpdateListView";
	}
	public static class Status{
		public static final String offline = "Offline";
		public static final String online = "Online";
		public static final String pause = "pause";
		public static final String playing = "playing";
		public static final String stop = "stop";
		public static final String click = "click";
		public static final String noClick = "noClick";
	}

	public static final String KEY_SEARCH_TRENDS = "search_trends";
	
	/**
	 * These ids are the ones BaseActivity.setFont gives the bold typeface; every other text view
	 * gets the regular one.
	 */
	public static  List<Integer> viewBoldIds = new ArrayList<Integer>() {
		private static final long serialVersionUID = 1L;

		{
				add(R.id.home_action);
				add(R.id.new_ring_action);
				add(R.id.down_action);
				add(R.id.moreapp_action);
				
		}};
	
		public static final String KEY_TOP_DOWN = "Top Downloads";

		public static final String KEY_TOP_NEW = "Top New";
}
