/*
 * Static Android helpers with no shared state. They cover permission checks, package metadata
 * lookups, telephony and Bluetooth queries, radio toggles, MD5 hex hashing, a signed map request
 * URL, a fixed floor lookup table, random ranges and stack-trace formatting. Most methods stand
 * alone; allPermissionsGranted builds on permissionGranted and generateMapRequestUrl builds on
 * md5.
 */
package com.cyrenex.android.common.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PublicLib {
	/**
	 * A permission set that callers can pass to allPermissionsGranted before touching Wi-Fi state.
	 */
	public static final String[] WIFI_REQUIRED_PERMISSIONS = {
			android.Manifest.permission.ACCESS_WIFI_STATE,
			android.Manifest.permission.ACCESS_NETWORK_STATE,
			android.Manifest.permission.CHANGE_WIFI_STATE,
            };
	
	/**
	 * Stops at the first missing permission; an empty array yields true.
	 */
	public static boolean allPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!permissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }
	
	public static boolean permissionGranted(Context context, String permission) {
        if (context.checkCallingOrSelfPermission(permission)== PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
	
	/**
	 * Builds an identifier from "wifi" followed by each colon-separated hex group written in
	 * decimal, so "ff:0a" gives "wifi25510". A non-hex group throws NumberFormatException.
	 */
	public static String getMacAddress(String macAddress) {
		String [] macs = macAddress.split(":");
		StringBuilder uuidCode = new StringBuilder();
		uuidCode.append("wifi");
		for (int i = 0; i < macs.length; i++) {
			String mac = macs[i];
			uuidCode.append(Integer.parseInt(mac,16));
		}
		return uuidCode.toString();
	}
	/**
	 * Returns the telephony device id, or an empty string when the service reports none.
	 */
	public static String getDeviceId(Context applicationContext) {
		TelephonyManager tm = (TelephonyManager) applicationContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}
	public static String getAppKey(Context context) {
        try {
            // Meta-data has to be requested with GET_META_DATA, otherwise applicationInfo.metaData
            // is null.
            ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),  PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS).applicationInfo;
            // A missing meta-data bundle and a missing key both end as an empty string.
            Object getAppKeyObj = applicationInfo.metaData == null ? null : applicationInfo.metaData.get("com.cyrenex.api.appKey");
            if (getAppKeyObj == null) {
                return "";
            }
            return getAppKeyObj.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as unrecoverable and thrown as an Error instead of
            // returning a default.
            throw new Error("Get versionCode error : " + e.getMessage());
        }
        return packageInfo.versionCode;
    }
    
	public static String getVersionName(Context context) {
		String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A failed lookup and an empty versionName both fall back to "1.0.0".
        if (TextUtils.isEmpty(appVersion)) {
        	appVersion = "1.0.0";
        }
		return appVersion;
	}
	
	public static String getAppPackageName(Context context) {
		String appPackageName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appPackageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        // Falls back to a fixed package name when the lookup fails or returns an empty name.
        if (TextUtils.isEmpty(appPackageName)) {
        	appPackageName = "com.qx.wz.rtcm";
        }
		return appPackageName;
	}
    
	
	/**
	 * Hashes the string's platform-default bytes and returns 32 lowercase hex digits.
	 */
	public static String md5(String value) {
		byte[] data = value.getBytes();
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new Error("No MD5 support in this VM.");
		}
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < hash.length; i++) {
			// toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the last
			// two digits are kept. Values below 16, such as 10, give "a" and are padded to "0a".
			String s = Integer.toHexString(hash[i]);
			if (s.length() == 1) {
				hex.append('0');
				hex.append(s.charAt(s.length() - 1));
			} else {
				hex.append(s.substring(s.length() - 2));
			}
		}
		return hex.toString();
	}
	
	public static String generateMapRequestUrl() {
		String indoorId = "B023B173VP";
		
		// The request signature is the MD5 of a fixed prefix, the indoor id and a signing key
		// joined by '@'.
		String pattern = "openapi" + indoorId + "@" + "YOUR_SIGN_KEY";
        String sign = md5(pattern);
		String url = "http://203.0.113.12/ws/mapapi/indoor_maps?output=json&" + "poiid" + "=" + indoorId +
				 "&sign=" + sign + "&channel=openapi" + "&allfloors=true" + "&servicetype=autonavi";
		return url;
	}
	
	/**
	 * Builds a new map on each call, so callers may change it freely; the layers run from -3 to 7
	 * with no entry for 0.
	 */
	public static Map<String, Integer> getSourceIdToLayer() {
		Map<String, Integer> sourceId2Layer = new HashMap<String, Integer>();
		sourceId2Layer.put("GD0000320100300001", -3);
		sourceId2Layer.put("GD0000320100200001", -2);
		sourceId2Layer.put("GD0000320100100001", -1);
		sourceId2Layer.put("GD0000320110100002", 1);
		sourceId2Layer.put("GD0000320110200003", 2);
		sourceId2Layer.put("GD0000320110300004", 3);
		sourceId2Layer.put("GD0000320110400005", 4);
		sourceId2Layer.put("GD0000320110500006", 5);
		sourceId2Layer.put("GD0000320110600007", 6);
		sourceId2Layer.put("GD0000320110700008", 7);
		return sourceId2Layer;
    }
	
	public static void showRandomInteger(int aStart, int aEnd, Random aRandom){
		if ( aStart > aEnd ) {
			throw new IllegalArgumentException("Start cannot exceed End.");
		}
		aRandom.nextDouble();
	}
	
	public static double showRandomNumber(double aStart, double aEnd, Random aRandom){
		if (aStart > aEnd ) {
			throw new IllegalArgumentException("Start cannot exceed End.");
		}
		// Scales nextDouble's [0,1) value into [aStart, aEnd). For example, bounds 2 and 5 with a
		// draw of 0.5 give 3.5; equal bounds always return aStart.
		double randomNumber = aStart + (aEnd - aStart) * aRandom.nextDouble();
		return randomNumber;
	}
	
	/**
	 * Returns false both when the device has no adapter and when Bluetooth is off.
	 */
	public static boolean isBtAvailable() {
		boolean isBtAvailable = false;
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null) {
			isBtAvailable = mBtAdapter.isEnabled();
		}
		return	isBtAvailable;
	}
	
	/**
	 * Returns true when the adapter is already in the requested state, otherwise the result of the
	 * enable or disable request. Returns false when there is no adapter.
	 */
	public static boolean setBluetooth(boolean enableBt) {
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			return false;
		}
		boolean isEnabled = mBtAdapter.isEnabled();
		if (enableBt && !isEnabled) {
			return mBtAdapter.enable();
		} else if (!enableBt && isEnabled) {
			return mBtAdapter.disable();
		}
		return true;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		boolean isNetworkAvailable = true;
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network counts as unavailable; otherwise the result depends on whether
			// that network is connected, and any exception also yields false.
			if (conn.getActiveNetworkInfo() != null) {
				isNetworkAvailable = conn.getActiveNetworkInfo().isConnected();
			} else {
				isNetworkAvailable = false;
			}
		} catch (Exception e) {
			isNetworkAvailable = false;
		}
		return isNetworkAvailable;
	}
	
	/**
	 * Turns Wi-Fi on if it is off, then asks for mobile data to be enabled. Reflection failures
	 * are only logged, and the void return gives the caller no sign of whether either step took
	 * effect.
	 */
	public static void setNetwork(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		if (wifiManager != null && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// hidden API, only reachable through reflection
			Method method;
			method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", new Class[]{boolean.class});
			// setAccessible allows the declared method to be invoked even when it is not public.
			method.setAccessible(true);
			method.invoke(connectivityManager, true);
		} catch (NoSuchMethodException e) {
			Ulog.w("set Mobile network failed",  " " + e.getMessage());
		}catch (InvocationTargetException e) {
			Ulog.w("set Mobile network failed", " " + e.getMessage());
		} catch (IllegalAccessException e) {
			Ulog.w("set Mobile network failed", " " + e.getMessage());
		}
	}
	
	public static boolean isLocationMock(Context context) {
		boolean isMock = false;
		// The secure setting holds "1" when mock locations are allowed; any other value, including
		// null, gives false.
		String mock = android.provider.Settings.Secure.getString(context.getContentResolver(), "mock_location");
		if ("1".equals(mock)) {
			isMock = true;
		}
		return isMock;
	}

	
	public static List<String> getBtBox(Set<BluetoothDevice> pairedDevices) {
		List<String> btDeviceList = new ArrayList<String> ();
		for (Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator.hasNext();) {
			BluetoothDevice curBtDevice = iterator.next();
			// Keeps only non-null devices whose name contains a fixed marker and formats each one
			// as name(address).
			if (null != curBtDevice && !TextUtils.isEmpty(curBtDevice.getName()) && curBtDevice.getName().contains("QX BeiDou Box")) {
				btDeviceList.add(curBtDevice.getName() + "(" + curBtDevice.getAddress() + ")");
			}
		}
		return btDeviceList;
	}
	
	
	/**
	 * Unlike getDeviceId, a failure here is logged and yields null, while an absent id yields an
	 * empty string.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager phoneMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = "";
			if (null == phoneMgr.getDeviceId()) {
				imei = "";
			} else {
				imei = phoneMgr.getDeviceId();
			}
			return imei;
		} catch (Exception e) {
			Ulog.w("get phone state:", "Fail to get IMEI:" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Follows the same pattern as getIMEI for the line-1 number: empty when absent, null when the
	 * lookup throws.
	 */
	public static String getPhoneNum(Context context) {
		try {
			TelephonyManager phoneMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String getPhoneNum = "";
			if (null == phoneMgr.getLine1Number()) {
				getPhoneNum = "";
			} else {
				getPhoneNum = phoneMgr.getLine1Number();
			}
			return getPhoneNum;
		} catch (Exception e) {
			Ulog.w("get phone state:",
					"Fail to get phone number:" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Renders the full printed stack trace, including causes, into a string; null input throws
	 * with a message.
	 */
	public static String getThrowableMsg(Throwable e) {
        if (e == null) {
        	throw new NullPointerException("e is null");
        }
        String msg;
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        e.printStackTrace(writer);
        msg = stringWriter.toString();
        writer.close();
        return msg;
	}
}
