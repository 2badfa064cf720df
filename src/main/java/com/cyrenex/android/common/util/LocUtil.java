/*
 * Computes the great-circle distance between two points given in degrees. Each point is turned
 * into polar angles and placed as a Cartesian point on a sphere of radius EARTH_RADIUS. The
 * straight chord between the two points is then converted back into an arc length. The result is
 * in the unit of EARTH_RADIUS, which is metres for this value.
 */
package com.cyrenex.android.common.util;

public final class LocUtil {
    /**
     * Sphere radius used for every point; the returned distance scales linearly with it.
     */
    private static final double EARTH_RADIUS = 6378137;
    
    private static double rad(double d)
    {
       return d * Math.PI / 180.0;
    }
    
    /**
     * Each point takes longitude before latitude. Example: (0,0) and (90,0) on the equator give a
     * chord of R*sqrt(2), so theta is PI/2 and the result is about 10018754.
     */
    public static double lantitudeLongitudeDist(double logitude1, double latitude1, double logitude2, double latitude2) {
    	  double radLat1 = rad(latitude1);
    	  double radLat2 = rad(latitude2);
    	  double radLng1 = rad(logitude1);
    	  double radLng2 = rad(logitude2);
    	 
    	  double flatitude1;
    	  double flatitude2;
    	  double flongitude1;
    	  double flongitude2;
    	 
    	  // latitudes become polar angles, longitudes are moved into [0, 2*PI)
    	  if(radLat1 < 0)
    	  {
    	   // South latitudes add to PI/2, so -30 degrees becomes a polar angle of 120 degrees from
    	   // the north pole.
    	   flatitude1 = Math.PI / 2 + Math.abs(radLat1);
    	  }
    	  else if(radLat1 > 0)
    	  {
    	   flatitude1 = Math.PI / 2 - Math.abs(radLat1);
    	  }
    	  else
    	  {
    	   flatitude1 = Math.PI / 2;
    	  }
    	 
    	 if(radLng1 < 0)
    	  {
    	   // A west longitude of -90 degrees becomes 270 degrees, which is the same meridian.
    	   flongitude1 = Math.PI * 2 - Math.abs(radLng1);
    	  }
    	  else if(radLng1 > 0)
    	  {
    	   flongitude1 = Math.abs(radLng1);
    	  }
    	  else
    	  {
    	   flongitude1 = radLng1;
    	  }
    	 if(radLat2 < 0)
    	  {
    	   flatitude2 = Math.PI / 2 + Math.abs(radLat2);
    	  }
    	  else if(radLat2 > 0)
    	  {
    	   flatitude2 = Math.PI / 2 - Math.abs(radLat2);
    	  }
    	  else
    	  {
    	   flatitude2 = Math.PI / 2;
    	  }
    	 if(radLng2 < 0)
    	  {
    	   flongitude2 = Math.PI * 2 - Math.abs(radLng2);
    	  }
    	  else if(radLng2 > 0)
    	  {
    	   flongitude2 = Math.abs(radLng2);
    	  }
    	  else
    	  {
    	   flongitude2 = radLng2;
    	  }
    	 // The polar angle is measured from the z axis, so z is R*cos of that angle and the x/y
    	 // plane is the equator.
    	 double x1 = EARTH_RADIUS * Math.cos(flongitude1) * Math.sin(flatitude1);
    	 double y1 = EARTH_RADIUS * Math.sin(flongitude1) * Math.sin(flatitude1);
    	 double z1 = EARTH_RADIUS * Math.cos(flatitude1);
    	 double x2 = EARTH_RADIUS * Math.cos(flongitude2) * Math.sin(flatitude2);
    	 double y2 = EARTH_RADIUS * Math.sin(flongitude2) * Math.sin(flatitude2);
    	 double z2 = EARTH_RADIUS * Math.cos(flatitude2);

    	 double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
    	 // The law of cosines on the triangle centre-point-point, with two sides of length R,
    	 // gives the central angle from the chord d.
    	 double theta = Math.acos((EARTH_RADIUS * EARTH_RADIUS + EARTH_RADIUS * EARTH_RADIUS - d * d) / (2 * EARTH_RADIUS * EARTH_RADIUS));
    	 double dist = theta * EARTH_RADIUS;
    	 return dist;
   }
}
