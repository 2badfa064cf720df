/*
 * Output location that adds four things to the plain Android fields: a technique id, a
 * solution-state flag, an optional original location and a string map of extra fields.
 * writeToParcel and the static CREATOR must handle the fields in exactly the same order: provider,
 * base location fields, technique, flag id, map, a 0/1 marker, then the original location's fields
 * if the marker is 1. compareTo orders instances by fix time. clone copies all four added fields
 * so that the copy does not share the map or the original location.
 */
package com.cyrenex.android.common.beans;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 1、增加tech属性，标记本次定位使用的技术。<br>
 * 2、增加extras属性，细分定位结果。
 *
 */
public class WzOutLocation extends WzLocation{
	
	public static String FIX_QUALITY = "fixQuality";
	public static String SATELLITES_IN_USE = "SATELLITES_IN_USE";
	public static String BEIDOU_IN_USE = "BEIDOU_IN_USE";
	public static String CN0_GREAT_THAN_40 = "CN0_GREAT_THAN_40";
	public static String HORIZONTAL_DILUTION = "HORIZONTAL_DILUTION";
	public static String DGPS_AGE = "DGPS_AGE";
	public static String QUALITY_FLAG = "QUALITY_FLAG";
	public static String ERROR_FLAG = "ERROR_FLAG";
	public static String GNSS_CPU = "GNSS_CPU";
	public static String INS_CPU = "INS_CPU";
	public static String LIVE_COUNT = "LIVE_COUNT";
	public static String ACCURACY_RANGE= "ACCURACY_RANGE";
	
	/**
	 * 技术类型
	 */
	private int mTech = WzLocationTech.GNSS.getId();
	
	
	/**
	 * 解状态标识
	 */
	private SolutionFlag mSolutionFlag = SolutionFlag.NONE;
	
	/**
	 * 解状态标识
	 *
	 */
	public  enum SolutionFlag {
		NONE(0,"NONE"),
		FIX(1,"FIX"),
		FLOAT(2,"FLOAT"),
		SBAS(3,"SBAS"),
		DGPS(4,"DGPS"),
		SINGLE(5,"SINGLE"),
		PPP(6,"PPP"),
		DR(7,"DR"),
		INTERNAL(8,"INTERNAL"),
		WALKINERTIAL(9,"WALKINERTIAL"),
		FORCEINERTIAL(10,"FORCEINERTIAL");
		
		private final int mId;
		private final String mName;
		private SolutionFlag(int id , String name){
			this.mId = id ;
			this.mName = name ;
		}
		
	    public final int getId(){
	        return mId ;
	    }
	    /**
	     * Turns a stored id back into a flag by a linear search of values(). An unknown id such as
	     * 11 throws IllegalArgumentException, so a Parcel holding such a flag cannot be read back.
	     */
	    public static SolutionFlag valueOf(int value) {
			for(SolutionFlag s : values()){
				if(s.mId==value){
					return s;
				}
			}
			throw new IllegalArgumentException();
		}
	}
	
	
	/**
	 * 原始定位结果
	 */
	private Location mOriginalLocation;
	
	
	/**
	 * 附加信息，可用key-Value结构增加一些表征字段
	 */
	private Map<String,String> mExtraMap;
	
	/**
	 * Takes any int. Nothing checks it against the WzLocationTech ids.
	 */
	public void setTech(int i){
		mTech = i;
	}
	
	public void setSolutionFlag(SolutionFlag s){
		mSolutionFlag = s;
	}
	
	public void setOriginalLocation(Location l){
		mOriginalLocation = l;
	}
	
	/**
	 * Stores the caller's map as is, so later changes the caller makes to it show up here. clone
	 * is the only path that copies it.
	 */
	public void setExtraMap(Map<String,String> m){
		mExtraMap = m;
	}
	
	
	public Location getOriginalLocation(){
		return mOriginalLocation;
	}

	public Map<String,String> getExtraMap(){
		return mExtraMap;
	}
	
	
	
	/**
	 * 所需构造函数
	 */
	public WzOutLocation(String provider) {
		super(provider);
	}

	public WzOutLocation(Location location) {
		this(location,null);
	}
	
	public WzOutLocation(Location location, Location originalLocation){
		this(location, originalLocation, null);
	}
	
	/**
	 * 构造方法
	 * @param location
	 * @param originalLocation
	 * @param extras
	 */
	public WzOutLocation(Location location, Location originalLocation, Map<String,String> extras){
		// super(location) copies only the Location fields. The technique and flag keep their
		// defaults (GNSS, NONE) even when the argument is itself a WzOutLocation.
		super(location);
		mOriginalLocation = originalLocation;
		mExtraMap = extras;
	}

	@Override
	public int compareTo(Object another) {
		int timeInterval = -1;
		if(another instanceof WzOutLocation){
			WzOutLocation outLocation = (WzOutLocation) another;
			timeInterval =  Long.compare(this.getTime(), outLocation.getTime());
		}
		return timeInterval;
	}
	
	public static final Parcelable.Creator<WzOutLocation> CREATOR =
			new Parcelable.Creator<WzOutLocation>() {
		public WzOutLocation createFromParcel(Parcel in) {
			return readOutLocation(in);
		}

		public WzOutLocation[] newArray(int size) {
			return new WzOutLocation[size];
		}
		
		private void readLocationFields(Location loc, Parcel in) {
			loc.setTime(in.readLong());
			
			// The elapsed-time field is read only if the setter exists, mirroring the getter check
			// in writeLocation. If the two checks disagree, every later field is off by 8 bytes.
			// getMethod throws rather than returning null, so the catch is the path that sets
			// false.
			boolean hasElapsedRealtime = true;
			try {
				hasElapsedRealtime = loc.getClass().getMethod("setElapsedRealtimeNanos", long.class) != null;
			} catch (Exception e) {
				hasElapsedRealtime = false;
			}
			if(hasElapsedRealtime){
				loc.setElapsedRealtimeNanos(in.readLong());
			}
			loc.setLatitude(in.readDouble());
			loc.setLongitude(in.readDouble());
			loc.setAltitude(in.readDouble());
			loc.setSpeed(in.readFloat());
			loc.setBearing(in.readFloat());
			loc.setAccuracy(in.readFloat());
			loc.setExtras(in.readBundle());
		}
		
		private WzOutLocation readOutLocation(Parcel in) {
			// The provider string comes first in the Parcel, so it is read before any other field
			// to build the object.
			WzOutLocation loc = new WzOutLocation(in.readString());
			readLocationFields(loc, in);
			loc.setTech(in.readInt());
			loc.setSolutionFlag(SolutionFlag.valueOf(in.readInt()));
			// The class loader passed in is the anonymous Creator's own.
			loc.setExtraMap(in.readHashMap(this.getClass().getClassLoader()));
			boolean hasOriginal = in.readInt() == 1;
			if (hasOriginal) {
				// The original location's provider is never written, so it is rebuilt as "gps" and
				// then filled from the Parcel. It is attached before it is filled, which is fine
				// because it is the same object.
				Location loc2 = new Location("gps");
				loc.setOriginalLocation(loc2);
				readLocationFields(loc2, in);
			}		
			return loc;
		}
	};
	
	/**
	 * Field order here is the contract for readLocationFields. Any change must be made in both
	 * places.
	 */
	private void writeLocation(Parcel parcel, Location loc) {
		parcel.writeLong(loc.getTime());
		
		boolean hasElapsedRealtime = true;
		try {
			hasElapsedRealtime = loc.getClass().getMethod("getElapsedRealtimeNanos") != null;
		} catch (Exception e) {
			hasElapsedRealtime = false;
		}
		if(hasElapsedRealtime){
			parcel.writeLong(loc.getElapsedRealtimeNanos());
		}
		parcel.writeDouble(loc.getLatitude());
		parcel.writeDouble(loc.getLongitude());
		parcel.writeDouble(loc.getAltitude());
		parcel.writeFloat(loc.getSpeed());
		parcel.writeFloat(loc.getBearing());
		parcel.writeFloat(loc.getAccuracy());
		parcel.writeBundle(loc.getExtras());
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.getProvider());
		writeLocation(out, this);

		// The flag is written as its id, not as its ordinal, to match SolutionFlag.valueOf(int) on
		// the read side.
		out.writeInt(mTech);
		out.writeInt(mSolutionFlag.getId());
		out.writeMap(mExtraMap);
		// The 0/1 marker tells the reader whether a second block of location fields follows.
		if (null == mOriginalLocation) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            writeLocation(out, mOriginalLocation);
        }
	}
	
	@Override
	public Object clone(){
		
		// The wrapping constructor carries only Location fields, which is why the technique and
		// flag are set again just below.
		WzOutLocation l = new WzOutLocation(this);
		
		l.setTech(mTech);
		l.setSolutionFlag(mSolutionFlag);
		
		if(mExtraMap != null){
			// Makes a new HashMap with the same String entries, so adding to or removing from
			// either map leaves the other unchanged.
			Map<String, String> map = new HashMap<String, String>(mExtraMap);
			l.setExtraMap(map);
		}
		
		if(mOriginalLocation != null){
			// Copies the original location with Location's copy constructor, so the clone does not
			// share that object.
			Location origLocation = new Location(mOriginalLocation);
			l.setOriginalLocation(origLocation);
		}
		
		return l;
	}

}
