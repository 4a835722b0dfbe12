/*
 * Loads notification images from a URL or from a small file cache in app storage, and reads the
 * switches that gate rich notifications and caching. Five cache slots exist: preference keys
 * RichNotificationImage_1 to _5 map each slot to an image URL, and the file named after that key
 * holds the JPEG. loadImageFromUrlOrCached is the entry point; it stores the context in mContext,
 * which the file helpers read, so they must run only after it.
 */
package com.cymeza.notifications.rich;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RichNotificationHelper {
	private static final String Tag = "RichNotificationHelper";
	private static final String ImageTag = "RichNotificationImage_";
	private static final String CacheNotificationKey = "cache_notification_tag";
	private static final int mImageMaxCount = 5;
	/**
	 * Set by each loadImageFromUrlOrCached call and read by the device-load, save and oldest-file
	 * helpers.
	 */
	private static Context mContext;

	// imageMaxCount is ignored; the cache size is fixed
	public static void RichNotificationCaching(boolean caching, final int imageMaxCount) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		if (context != null) {
			SetCachePreference(context, caching);
		}
	}

	/**
	 * Looks only at the "rp_json" entry; a missing entry or a parse failure returns null, which
	 * the push handler treats as a plain notification.
	 */
	public static RichNotificationData TryParse(Map<String, String> data) {
		RichNotificationData richData = null;

		if (data != null) {
			String jsonStr = data.get("rp_json");

			if (jsonStr != null) {
				richData = RichNotificationData.parse(jsonStr);
			}
		}

		return richData;
	}

	public static boolean IsNotificationEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Notifications count as enabled unless the flag was stored as false.
		return pref.getBoolean("show_notification_tag", true);
	}

	public static int GetButtonIconByType(int type) {
		// Every type maps to 0, so each action button is added with icon id 0.
		return 0;
	}

	protected static Bitmap loadImageFromUrlOrCached(Context context, String imageUrl, boolean forseLoad) {
		mContext = context;
		Bitmap bitmap = null;

		// Forced loads bypass the cache both ways: nothing is read from it or written to it.
		if (forseLoad){
			bitmap = loadBitmapFromUrl(imageUrl);
		}
		else {
			boolean cachingEnabled = GetCachePreference(context);

			if (cachingEnabled) {
				// ImageExist may also reserve an empty slot for this URL, which SaveToCache then
				// finds.
				String imageName = ImageExist(context, imageUrl);

				if (imageName != null) {
					bitmap = loadBitmapFromDevice(imageName);
				}
				// A slot whose file is missing or unreadable, as after a failed first download,
				// downloads again.
				if (bitmap == null) {
					bitmap = loadBitmapFromUrl(imageUrl);
					// A failed download yields null here, and nothing is written to the cache.
					if (bitmap != null)
						SaveToCache(context, bitmap, imageUrl);
				}
			} else {
				bitmap = loadBitmapFromUrl(imageUrl);
			}
		}

		return bitmap;
	}

	private static Bitmap loadBitmapFromDevice(String imageName) {
		Bitmap bitmap;
		try {
			Log.i(Tag, "Start loading image from device. ImageName "+imageName);
			bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + imageName);
		}
		catch(Exception e) {
			Log.e(Tag, e.getMessage());
			bitmap = null;
		}
		return bitmap;
	}

	private static Bitmap loadBitmapFromUrl(String imageUrl) {
		Log.i(Tag, "Start loading image from URL : " + imageUrl);
		Bitmap bitmap;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		}
		catch(Exception e) {
			Log.e(Tag, e.getMessage());
			bitmap = null;
		}
		finally {
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}

	/**
	 * Returns the slot key only if a slot already maps to path. Slots are scanned in order; the
	 * first empty slot is claimed for path and null is returned, so the caller downloads. Example:
	 * slots 1 and 2 hold A and B; path C claims slot 3 and returns null, and the next call for C
	 * returns RichNotificationImage_3. With all five slots taken by other URLs, nothing is
	 * claimed.
	 */
	private static String ImageExist(Context context, String path) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String imageName = null;
		int imageNumber = 1;

		while (imageNumber <= mImageMaxCount) {
			String name = sharedPref.getString(ImageTag + imageNumber, null);

			if (name == null) {
				// apply updates the in-memory preferences at once, so SaveToCache, reading them
				// right after, sees this slot.
				CreateSharedPreferenceString(context, ImageTag + imageNumber, path);
				break;
			}

			if (name.equals(path)) {
				imageName = ImageTag + imageNumber;
				break;
			}

			imageNumber++;
		}

		return imageName;
	}

	/**
	 * Writes into the slot already mapped to imagePath. Failing that, it overwrites the cached
	 * file with the oldest modification time and maps that slot to imagePath.
	 */
	private static void SaveToCache(Context context, Bitmap bitmap, String imagePath) {
		String imageName = null;
		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		for (int i = 1; i <= mImageMaxCount; i++) {
			String name = sharedPref.getString(ImageTag + i, "");
			if (name.equals(imagePath)) {
				imageName = ImageTag + i;
				break;
			}
		}

		if (imageName == null) {
			// No slot matched, so the file with the oldest modification time is overwritten; if no
			// cached file exists yet, imageName stays null and nothing is saved.
			imageName = GetOldestImage();
		}

		if (imageName != null) {
			try {
				FileOutputStream outputStream = mContext.openFileOutput(imageName, Context.MODE_PRIVATE);
				try {
					// JPEG at quality 100; the preference is updated only after the file is
					// written, so a failed write leaves the old mapping.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
				}
				finally {
					outputStream.close();
				}
				CreateSharedPreferenceString(context, imageName, imagePath);

				Log.i(Tag, "Image ["+imageName+"] saved in cache ");
			}
			catch(Exception e)
			{
				Log.e(Tag, e.getMessage());
			}
		}
	}

	private static String GetOldestImage() {
		long lastMod = Long.MAX_VALUE;
		String imageName = null;
		File internalDir = mContext.getFilesDir();
		File[] imageFiles =
				internalDir.listFiles(new FileFilter() {
					public boolean accept(File file) {
						return file.getName().contains(ImageTag);
					}
				});

		// listFiles returns null when the directory cannot be read; that, like an empty list,
		// yields null.
		if (imageFiles == null) {
			return imageName;
		}

		for (File imageFile : imageFiles) {
			if (imageFile.lastModified() < lastMod) {
				imageName = imageFile.getName();
				lastMod = imageFile.lastModified();
			}
		}

		return imageName;
	}

	private static void CreateSharedPreferenceString(Context context, String sharedKey, String sharedString) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedKey, sharedString);
		editor.apply();
	}

	private static boolean GetCachePreference(Context context) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Caching is off until RichNotificationCaching stores true.
		return pref.getBoolean(CacheNotificationKey, false);
	}

	private static void SetCachePreference( Context context,boolean cachingNeed) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(CacheNotificationKey, cachingNeed);
		editor.apply();
	}
}
