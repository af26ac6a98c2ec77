/*
 * Application object that stores itself in a static field when created, so the static helpers can
 * reach a Context from anywhere; it then opens UserPrefs and picks the photo directory.
 * postRequest blocks until the server answers, so it has to run off the main thread, as
 * postQuitDuration does; screens pass its text to parseJsonToMap. courseId and courseDuration are
 * process-wide state shared by the study screen, PostDurationService and postQuitDuration, which
 * sends the counter and zeroes it. The two changed flags let one screen ask another to reload when
 * it resumes.
 */
package com.torreto.lianxue.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.torreto.lianxue.AppBuildConfig;
import com.torreto.lianxue.R;
import com.torreto.lianxue.service.PostDurationService;
import com.torreto.request.PostRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * The application: keeps the instance, opens UserPrefs and holds the helpers and shared state the
 * screens use (blocking form POST, reply parsing, study-time counter for the open course).
 */
public class Ap extends Application {

	/**
	 * Set once in onCreate, before any screen exists; getInstance and getAppContext return null if
	 * they are called earlier.
	 */
	private static Ap instance;

	/** Directory for photos taken or saved by the app, ending in "/". */
	public static String storageDir;

	/** recordId of the lesson being studied; posted with its duration. */
	public static int courseId;

	/** Seconds studied since the last accepted post, counted by PostDurationService. */
	public static int courseDuration;

	/** Set when a favourite changed, so Myfavors reloads on resume. */
	public static boolean isFavorChanged = false;

	/** Set when a stage result changed the mission, so Mission_List reloads on resume. */
	public static boolean isMissionChanged = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before UserPrefs.init and before the directory lookup, so anything in them that
		// asks for the instance already gets it.
		instance = this;
		UserPrefs.init();
		// getExternalFilesDir returns null when shared storage is unavailable; internal storage is
		// used instead, so storageDir is never left unset.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		storageDir = dir.getAbsolutePath() + "/";
	}

	public static Ap getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; a network that exists but is not
		// connected also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * Blocking form POST; returns the reply body, or null when the request fails or the server
	 * answers with an error status. With withUser set, the signed-in user's id and ticket are sent
	 * as the form fields "userId" and "ticket".
	 */
	public static String postRequest(String url, Map<String, ?> params, boolean anonymous, boolean withUser) {
		// LinkedHashMap keeps the caller's field order. String.valueOf turns a null value into the
		// text "null" rather than dropping the field.
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				form.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		// These are put after the caller's params, so a caller key named "userId" or "ticket" is
		// overwritten by the signed-in user's values.
		if (withUser) {
			form.put("userId", String.valueOf(UserPrefs.getUserId()));
			form.put("ticket", UserPrefs.getUserTicket());
		}
		PostRequestBuilder builder = new PostRequestBuilder();
		builder.setUrl(url);
		builder.setParams(form);
		try {
			Response response = builder.build().executeSync();
			try {
				if (!response.isSuccessful()) {
					return null;
				}
				return response.body().string();
			} finally {
				// The response is closed on every path, including the error status, so its
				// connection is released.
				response.close();
			}
		} catch (Exception e) {
			Log.e("Ap", "postRequest " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * Top-level keys of a JSON object. Values stay as org.json gives them (Integer for "result",
	 * JSONObject/JSONArray for nested values, whose toString is JSON again). Text that is not a
	 * JSON object gives an empty map.
	 */
	public static Map<String, Object> parseJsonToMap(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// A JSON array or plain text throws JSONException here; it is only logged and the
			// empty map is returned.
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// obj.get keeps JSON null as JSONObject.NULL rather than Java null, so a key with
				// a null value is still present in the map.
				map.put(key, obj.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static void openNetworkSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/** Short horizontal shake, used to point at an input that needs attention. */
	public static void shake(View view) {
		// Moves up to 10 px to the right; CycleInterpolator(7) swings it back and forth seven
		// times over 700 ms, ending where it started.
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		animation.setInterpolator(new CycleInterpolator(7));
		animation.setDuration(700);
		view.startAnimation(animation);
	}

	/** Lowercase hex of the SHA-1 of the UTF-8 bytes. */
	public static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff treats the byte as unsigned, so -1 prints as "ff", and %02x
				// pads small values such as 10 to "0a"; a SHA-1 digest is 20 bytes, so the result
				// is 40 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName() {
		return AppBuildConfig.VERSION_NAME;
	}

	/** True when serverVersion is a higher dotted number than getVersionName(), e.g. 1.2.10 > 1.2.2. */
	public static boolean isNewerVersion(String serverVersion) {
		String[] server = serverVersion.split("\\.");
		String[] local = getVersionName().split("\\.");
		// Missing parts count as 0, so "1.2" and "1.2.0" are equal and give false. Parts compare
		// as numbers, so with a local "1.9" a server "1.10" gives 10 > 9, true.
		for (int i = 0; i < Math.max(server.length, local.length); i++) {
			int s = i < server.length ? versionPart(server[i]) : 0;
			int l = i < local.length ? versionPart(local[i]) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	/** The leading digits of one version part; none gives 0. */
	private static int versionPart(String part) {
		int value = 0;
		// Stops at the first non-digit: "3beta" gives 3, "rc1" gives 0.
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			value = value * 10 + (part.charAt(i) - '0');
		}
		return value;
	}

	public static void callPhone(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the largest JPEG. NO_WRAP keeps the Base64 text on one line, with no line
		// breaks inside it.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Seconds as whole minutes, e.g. 750 gives "12分钟". */
	public static String formatDuration(int seconds) {
		return seconds / 60 + "分钟";
	}

	public static void stopDurationService(Context context) {
		context.stopService(new Intent(context, PostDurationService.class));
	}

	/**
	 * Posts the seconds not yet sent for the current course when study ends, in the same form
	 * {id, duration} as PostDurationService, on its own thread, and resets the counter; once the
	 * post returns, the 廉学 tab is told to reload.
	 */
	public static void postQuitDuration() {
		// Both values are read and the counter is zeroed on the calling thread, so counting
		// restarts from 0 at once while the post is still running. The seconds are not put back if
		// the post fails.
		final String id = String.valueOf(courseId);
		final String duration = String.valueOf(courseDuration);
		courseDuration = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The full address is the service base string followed by the record-time path,
				// both app resources.
				String url = instance.getString(R.string.dataservice_post) + instance.getString(R.string.inter_recordtime);
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("duration", duration);
				String result = postRequest(url, params, false, true);
				Log.e("POSTQUITDURATION", "id=" + id + " duration=" + duration + " result=" + result);
				// Sent whether or not the post succeeded, so the tab reloads even when result is
				// null.
				instance.sendBroadcast(new Intent("LIANXUE_REFRESH"));
			}
		}).start();
	}
}
