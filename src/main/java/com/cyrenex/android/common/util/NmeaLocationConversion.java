package com.cyrenex.android.common.util;

import android.text.TextUtils;

public class NmeaLocationConversion {
	
	  // converts an NMEA "dddmm.mmmm" value to decimal degrees, -1 on bad input
	  public static double nmeaToDot(String nmeaLocation)
	  {
	    if (TextUtils.isEmpty(nmeaLocation)) {
	      return -1.0D;
	    }
	    boolean flag = false;
	    double d1 = 0.0D;
	    try
	    {
	      d1 = Double.parseDouble(nmeaLocation);
	    }
	    catch (Exception localException)
	    {
	      flag = true;
	    }
	    if (flag) {
	      return -1.0D;
	    }
	    int i = (int)d1;
	    int j = (int)(i / 100.0D);
	    double d2 = d1 - j * 100;
	    d2 /= 60.0D;
	    return j + d2;
	  }

}
