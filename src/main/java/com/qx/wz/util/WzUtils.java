package com.qx.wz.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WzUtils {
	private static String TAG = "WzUtils";
	
	@SuppressWarnings("deprecation")
	public static boolean setBluetoothAdapterEnable(boolean enable){
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();			
			boolean original = adapter.isEnabled();
			
			if(enable && !original){
				return adapter.enable();
			}
			
			if(!enable && original){
				return adapter.disable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 判断蓝牙适配器是否可用
	 * @return
	 */
	public static boolean isBluetoothAdapterAvailable(){
		boolean available = false;
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();			
			if(null != adapter){
				available = adapter.isEnabled();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return available;
	}
	
	/**
	 * 获取当前所有已配对的MagicBox蓝牙地址
	 * @return
	 */
	public static List<String> getPairedMagicBoxAddress(){
		List<String> address = new ArrayList<String>();
		
		try {
			Set<BluetoothDevice> devices = getPairedBluetoothDevice();			
			if(null != devices && devices.size() > 0){
				address = getPairedMagicBoxAddress(devices);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return address;
	}
	
	public static List<String> getPairedMagicBoxAddress(Set<BluetoothDevice> devices){
		if(null == devices || devices.size() <= 0){
			return null;
		}
		
		List<String> address = new ArrayList<String>();
		
		try {
			for(BluetoothDevice dev : devices){
				if(null != dev && !TextUtils.isEmpty(dev.getName()) && dev.getName().contains("QX BeiDou Box")){
					address.add(dev.getAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return address;
	}
	
	/**
	 * 获取所有已配对的蓝牙设备
	 * @return
	 */
	public static Set<BluetoothDevice> getPairedBluetoothDevice(){
		Set<BluetoothDevice> devices = null;
		
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			devices = null == adapter ? null : adapter.getBondedDevices();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return devices;
	}
	
	/**
	 * 判断指定的蓝牙地址是否是已配对的MagicBox
	 * @param macAdress
	 * @return
	 */
	public static boolean isMagicBoxPaired(String macAdress){
		try {
			if(!TextUtils.isEmpty(macAdress)){
				List<String> address = getPairedMagicBoxAddress();
				
				for(int i = 0; i < address.size(); i++){
					if(macAdress.equals(address.get(i))){
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 获取网络状态 true ？ 有网络 ： 无网络
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}

		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				result = info.isConnected();
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public static String getIMEI(Context context){
		if(null == context){
			return "";
		}
		
		String imei = "";
		
		try{
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telManager.getDeviceId();
		}catch(Exception exception){
			exception.printStackTrace();
		}
		
		return imei;
	}
	
	public static String getPhoneNumber(Context context) { 
		if(null == context){
			return "";
		}
		
		String phoneNumber = null; 
		
		try { 
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			phoneNumber = null == tm.getLine1Number() ? "" : tm.getLine1Number(); 			
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		
		return phoneNumber; 
	} 
	
	/**
	 * 将异常信息转换为字符串
	 * 
	 * @param exp
	 * @return
	 */
	public static String getExceptionMsg(Exception exp) {
		if (null == exp) {
			return null;
		}
		StringWriter strWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(strWriter);
		exp.printStackTrace(printWriter);
		String msg = strWriter.toString();
		printWriter.close();

		return msg;
	}
	
	/**
	 * 将异常信息转换为字符串
	 * 
	 * @param exp
	 * @return
	 */
	public static String getThrowableMsg(Throwable exp) {
		if (null == exp) {
			return null;
		}
		StringWriter strWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(strWriter);
		exp.printStackTrace(printWriter);
		String msg = strWriter.toString();
		printWriter.close();

		return msg;
	}
	
	/**
	 * 从AndroidManifest.xml的meta-data中获取appKey
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppKey(Context context) {
		if (null == context) {
			return "";
		}

		try {
			ApplicationInfo appInfo = null;
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
			if (null != packageInfo) {
				appInfo = packageInfo.applicationInfo;
			}

			if (null != appInfo && null != appInfo.metaData) {
				String applicationName = "com.cyrenex.api.appKey";
				Object obj = appInfo.metaData.get(applicationName);
				return null != obj ? obj.toString() : "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}

		return "";
	}

	public static long getExternalStorageAvailaleSize() {
		String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);

        long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long availableBlocks = Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();

        return availableBlocks * blockSize;
	}
	
	public static long getExternalStorageTotalSize() {
		String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);

        long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long totalBlocks = Build.VERSION.SDK_INT >= 18 ? stat.getBlockCountLong() : stat.getBlockCount();

        return totalBlocks * blockSize;
	}
	
	public static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static void sleepInMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Throwable t) {
		}
	}
	
	@SuppressWarnings("NewApi")
	public static ArrayList<Integer> getCellIdList(Context context){
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(null == manager){
			return null;
		}
		
		return toCellIdList(manager.getAllCellInfo());
	}
	
	@SuppressWarnings("NewApi")
	private static ArrayList<Integer> toCellIdList(List<CellInfo> cellInfo){
		if(null == cellInfo || cellInfo.size() <= 0){
			return null;
		}
		
		ArrayList<Integer> cellIds = new ArrayList<Integer>();
		
		for (CellInfo info : cellInfo) {
			if (info instanceof CellInfoGsm){
				CellIdentityGsm identityGsm = ((CellInfoGsm) info).getCellIdentity();
				cellIds.add(identityGsm.getCid());
			}
			
			if(info instanceof CellInfoLte) {
				CellIdentityLte identityGsm = ((CellInfoLte) info).getCellIdentity();
				cellIds.add(identityGsm.getCi());
			}
			
			if(info instanceof CellInfoWcdma) {
				CellIdentityWcdma identityGsm = ((CellInfoWcdma) info).getCellIdentity();
				cellIds.add(identityGsm.getCid());
			}
			
			if(info instanceof CellInfoCdma) {
				CellIdentityCdma identityGsm = ((CellInfoCdma) info).getCellIdentity();
				cellIds.add(identityGsm.getBasestationId());
			}
		}
		
		return cellIds;
	}
	
	public static String getOperator(Context context){
		String operator = null;
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (telephonyManager != null){
			String IMSI = telephonyManager.getSimOperator();
			if (TextUtils.isEmpty(IMSI)){
				operator = "unknow";
			}else if (IMSI.equals("46000") || IMSI.equals("46002")){  // 46000是中国移动；46002是中国移动TDSCDMA网络
				operator = "China Mobile";
			}else if (IMSI.equals("46001")){  // 46001是中国联通；
				operator = "China Unicom";
			}else if (IMSI.equals("46003")){  // 46003是中国电信;
				operator = "China Telecom";
			}
		}
		return operator;
	}
	
	public static String getPhoneType(Context context) {
		String phoneType = null;
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != phoneMgr) {
			switch (phoneMgr.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				phoneType = "CDMA";
				break;

			case TelephonyManager.PHONE_TYPE_GSM:
				phoneType = "GSM";
				break;

			case TelephonyManager.PHONE_TYPE_NONE:
				phoneType = "NONE";
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				phoneType = "SIP";
				break;
			default:
				phoneType = "NONE";
				break;
			}
		}
		return phoneType;
	}
}
