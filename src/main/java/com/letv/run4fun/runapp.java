/*
 * Application object for the process: onCreate installs the crash handler, opens the private
 * "run4fun" preferences, records version, Android ID and Wi-Fi MAC, and creates the storage
 * folders. Its public fields (cookies, extras, pageUrls, sharedNotice) are process-wide state that
 * other classes read and write; QqUiListener, for one, sets sharedNotice, and getSharedNotice
 * hands it over once. Every setting helper stores strings in the same preferences, so none may run
 * before onCreate has set prefs. The static helpers build paths under external storage and create
 * the folders on every call.
 */
package com.letv.run4fun;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class runapp extends Application {
	public static final String ACTION_TRACK_FILE = "com.letv.run4fun.TRACK_FILE";
	public static final boolean debug = false, ufEnabled = false, tampered = false;

	public String versionName = "";
	public int versionCode = 0;
	public String deviceId = "";
	public String mac = "";
	public Map<String, String> cookies = new HashMap<String, String>();
	public Map<String, String> extras = new HashMap<String, String>();
	public List<String> pageUrls = new ArrayList<String>();
	public String sharedNotice = "";
	SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before any other startup step runs.
		CrashHandler.getInstance().init(this);
		prefs = getSharedPreferences("run4fun", MODE_PRIVATE);
		// The page list starts with the bundled home page.
		pageUrls.add("file:///android_asset/home.html");
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// An absent ANDROID_ID becomes "", so callers can concatenate it without a null check.
		if (deviceId == null) deviceId = "";
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		if (wifi != null && wifi.getConnectionInfo() != null) mac = wifi.getConnectionInfo().getMacAddress();
		// Called only for its side effect: it creates /lepao/crash, /lepao/audio and /IRUN4FUN;
		// the returned screenshot path is dropped.
		getDirPath(0);
	}

	public final String getSetting(String key) {
		// Each missing key has its own default. For example, getSetting("weight") with nothing
		// stored returns "60", and an unlisted key returns "".
		String def = key.equals("_font_size") ? "0" : key.equals("weight") ? "60"
				: key.equals("useraudiopace") ? "0" : key.equals("trolf") ? "./ic_launcher.png" : "";
		return prefs.getString(key, def);
	}

	public final void putSetting(String key, String value) {
		// commit writes synchronously, so a getSetting right after this call sees the value.
		prefs.edit().putString(key, value).commit();
	}

	public final void putSettings(String k1, String v1, String k2, String v2) {
		SharedPreferences.Editor editor = prefs.edit();
		// A null key skips its pair, so this also writes a single setting; both pairs land in one
		// commit.
		if (k1 != null) editor.putString(k1, v1);
		if (k2 != null) editor.putString(k2, v2);
		editor.commit();
	}

	public final void saveConfig(String json) {
		try {
			JSONObject cfg = new JSONObject(json);
			SharedPreferences.Editor editor = prefs.edit();
			for (Iterator<String> it = cfg.keys(); it.hasNext(); ) {
				String key = it.next();
				// Each top-level value is stored as text, so {"_c":"km","n":5} stores "km" and
				// "5". If the JSON is malformed or the loop throws, the editor is never committed
				// and nothing is saved.
				editor.putString(key, cfg.getString(key));
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read-and-clear: the first call after a share returns, for example, "qq", and the next
	 * returns "" until something sets the field again.
	 */
	public final synchronized String getSharedNotice() {
		String notice = sharedNotice;
		sharedNotice = "";
		return notice;
	}

	public final Oauth2AccessToken getWeiboSession() {
		// No stored token means no session. saveWeiboToken writes uid, token and expiry together,
		// so a token saved that way always has an expiry that parseLong can read.
		if (getSetting("weibo_token").equals("")) return null;
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(getSetting("weibo_uid"));
		token.setToken(getSetting("weibo_token"));
		token.setExpiresTime(Long.parseLong(getSetting("weibo_expires")));
		return token;
	}

	public final void saveWeiboToken(Oauth2AccessToken token) {
		prefs.edit().putString("weibo_uid", token.getUid()).putString("weibo_token", token.getToken())
				.putString("weibo_expires", String.valueOf(token.getExpiresTime())).commit();
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff".
				// Each byte gives two lowercase hex digits, so the digest is always 32 characters;
				// any exception returns "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String ensureDir(String rel) {
		File dir = new File(getStoragePath() + rel);
		// The result of mkdirs is not checked; the absolute path comes back either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	// 0 screenshot file, 1 image cache, 2 tracks, 3 voice plans, 4 saved images, 5 work folder, 6 sprites
	public static String getDirPath(int i) {
		// These two folders are created on every call, whatever index is asked for.
		ensureDir("/lepao/crash");
		ensureDir("/lepao/audio");
		switch (i) {
		case 0:
			return ensureDir("/IRUN4FUN") + "/ss.jpg";
		case 1:
			return ensureDir("/IRUN4FUN/imgcache");
		case 2:
			return ensureDir("/lepao");
		case 3:
			return ensureDir("/lepao/audio");
		case 6:
			return ensureDir("/IRUN4FUN/sprite");
		// Indices 4, 5 and any other number fall through to the /IRUN4FUN folder itself.
		default:
			return ensureDir("/IRUN4FUN");
		}
	}
}
