/*
 * Turns an NMEA degrees-and-minutes coordinate string into decimal degrees, returning -1 for empty
 * or non-numeric input.
 */
package com.cyrenex.android.common.util;

import android.text.TextUtils;

public class NmeaLocationConversion {
	
	  // converts an NMEA "dddmm.mmmm" value to decimal degrees, -1 on bad input
	  public static double nmeaToDot(String nmeaLocation)
	  {
	    if (TextUtils.isEmpty(nmeaLocation)) {
	      return -1.0D;
	    }
	    boolean invalid = false;
	    double value = 0.0D;
	    try
	    {
	      value = Double.parseDouble(nmeaLocation);
	    }
	    catch (Exception e)
	    {
	      invalid = true;
	    }
	    if (invalid) {
	      return -1.0D;
	    }
	    int whole = (int)value;
	    // The integer hundreds are degrees. "3112.5" gives whole 3112, degrees 31 and minutes
	    // 12.5, so the result is 31 + 12.5/60 = 31.2083.
	    int degrees = (int)(whole / 100.0D);
	    double minutes = value - degrees * 100;
	    minutes /= 60.0D;
	    return degrees + minutes;
	  }

}
