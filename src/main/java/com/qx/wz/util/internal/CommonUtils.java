package com.qx.wz.util.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.qx.wz.util.WzUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class CommonUtils {
	private static String TAG = "CommonUtils";
	private static long TRACKID = 0;	
	
	/**
	 * Calculates the MD5 digest and returns the value as a 32 character hex string.
	 * 
	 * @param data
	 *            Data to digest
	 * @return MD5 digest as a hex string
	 */
	public static String md5(String data) {
		byte[] md5message = data.getBytes();
		byte[] digest = null;

		try {
			digest = MessageDigest.getInstance("MD5").digest(md5message);
		} catch (NoSuchAlgorithmException e) {
			throw new Error("No MD5 support in this VM.");
		}
		StringBuilder sb = new StringBuilder();
		String tmp = null;
		for (int i = 0; i < digest.length; i++) {
			tmp = Integer.toHexString(digest[i]);
			if (tmp.length() == 1) {
				sb.append('0');
				sb.append(tmp.charAt(tmp.length() - 1));
			} else {
				sb.append(tmp.substring(tmp.length() - 2));
			}

		}
		return sb.toString();
	}
	
	/**
	 * 参数验证
	 */
	public static void showRandomInteger(int aStart, int aEnd, Random aRandom){
		if (aStart > aEnd) {
			throw new IllegalArgumentException("Start cannot exceed End.");
		}
		aRandom.nextDouble();
	}
	
	/**
	 * 获取随机数(Get Random Value）
	 */
	public static double showRandomNumber(double low, double high,Random rand){
		if(low > high){
			throw new IllegalArgumentException("Start cannot exceed End.");
		}
		double range = high - low;
		double value = range * rand.nextDouble();
		double result = low + value;
		
		return result;
	}
	
	/**
	 * 开启Wifi和移动数据
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setNetworkEnable(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			if(wifiManager != null && !wifiManager.isWifiEnabled()){
				wifiManager.setWifiEnabled(true);
			}
			
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class cmClass = ConnectivityManager.class;
			
			Class[] argClasses = new Class[1];
			argClasses[0] = boolean.class;
			Method method = cmClass.getDeclaredMethod("setMobileDataEnabled", argClasses);
			method.setAccessible(true);
			method.invoke(cm, true);
		} catch (NoSuchMethodException e) {
			WzUtils.getExceptionMsg(e);
		} catch (InvocationTargetException e) {
			WzUtils.getExceptionMsg(e);
		} catch (IllegalAccessException e) {
			WzUtils.getExceptionMsg(e);
		} catch (Exception e) {
			WzUtils.getExceptionMsg(e);
		}		
	}
	
	public static long generateTrackId(){
		if(TRACKID <= 0){
			long time = System.currentTimeMillis();
			Random random = new Random();
			
			TRACKID = Long.parseLong("" + random.nextInt(100) + time + random.nextInt(100));
		}
		
		return TRACKID;
	}
	
	/**
	 * 开启GPS定位
	 */
	public final static void openGPS(Context context) {
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判断GPS是否处于可用状态
	 */
	public final static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		return locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}
	/**
	 * 判断网络定位是否处于可用状态
	 */
	public final static boolean isAGPSEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		return locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * 返回网络定位位置
	 */
	public final static Location getAGPSLastLocation(Context context) {
		Location location = null;
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		if (isAGPSEnabled(context) && locationManager != null) {
			location = locationManager
					.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
	/**
	 * 返回GPS定位位置
	 */
	public final static Location getGPSLastLocation(Context context) {
		Location location = null;
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		if (isGpsEnabled(context) && locationManager != null) {
			location = locationManager
					.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
		}
		return location;
	}
}
