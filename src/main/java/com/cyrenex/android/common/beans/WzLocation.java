/*
 * Abstract base that is both an Android Location and Serializable, with constructors that hand
 * straight to the Location ones.
 */
package com.cyrenex.android.common.beans;

import android.location.Location;

import java.io.Serializable;

public abstract class WzLocation extends Location implements Serializable,Comparable{

	/**
	 * 构造函数.
	 * @param provider
	 */
	public WzLocation(String provider) {
		super(provider);
	}
	/**
	 * 构造函数.
	 * @param location
	 */
	public WzLocation(Location location) {
		super(location);
	}
	
}
