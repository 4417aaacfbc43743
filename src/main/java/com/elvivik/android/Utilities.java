package com.elvivik.android;

public class Utilities {

    /**
     * Convert Km/h to Beaufort unit
     * Value of the Beaufort Scale
     * 0: 	0-1: 	Calm
     * 1:	1-5: 	Light air or Light breeze
     * 2:	6-11: 	Light breeze
     * 3:	12-19: 	Gentle breeze
     * 4: 	20-28: 	Moderate breeze
     * 5:	29-38: 	Fresh breeze
     * 6:	39-49: 	Strong breeze
     * 7:	50-61: 	Near gale or Moderate gale
     * 8:	62-74: 	Gale or Fresh gale
     * 9:	75-88: 	Strong gale
     * 10:	89-102: Storm or Whole gale
     * 11:	103-117:Violent Storm
     * 12:	> 118: 	Hurricane
     * 
     * @param vKMH Wind speed in KM/H
     * @return Wind speed in Beaufort
     */
    public static int toBft(float vKMH) {
    	// Values outside the scale (negative) are passed through unchanged
    	float vBft = vKMH;
    	
    	// Ranges are half-open, e.g. 5.9 km/h -> 1 and 6 -> 2.
    	if(vKMH >= 0 && vKMH < 1)
    		vBft = 0;
    	else if(vKMH >= 1 && vKMH < 6)
    		vBft = 1;
    	else if(vKMH >= 6 && vKMH < 12)
    		vBft = 2;
    	else if(vKMH >= 12 && vKMH < 20)
    		vBft = 3;
    	else if(vKMH >= 20 && vKMH < 29)
    		vBft = 4;
    	else if(vKMH >= 29 && vKMH < 39)
    		vBft = 5;
    	else if(vKMH >= 39 && vKMH < 50)
    		vBft = 6;
    	else if(vKMH >= 50 && vKMH < 62)
    		vBft = 7;
    	else if(vKMH >= 62 && vKMH < 75)
    		vBft = 8;
    	else if(vKMH >= 75 && vKMH < 89)
    		vBft = 9;
    	else if(vKMH >= 89 && vKMH < 103)
    		vBft = 10;
    	else if(vKMH >= 103 && vKMH < 118)
    		vBft = 11;
    	else if(vKMH >= 118)
    		vBft = 12;
    	
    	// Casting truncates toward zero, so a pass-through of -3.7 becomes -3. NaN matches no
    	// branch and ends as 0.
    	return (int) vBft;
    }
    
	/**
	 * Convert Km/h to knots
	 * 
	 * @param vKMH Wind speed in km/h
	 * @return Wind speed in knots
	 */
    public static int toKts(float vKMH) {
    	// Rounds to the nearest knot, e.g. 20 km/h / 1.852 = 10.8 -> 11.
    	return (int) (float) Math.round(vKMH/1.852);	
    }
    
    /**
     * 1 means knots and 2 means Beaufort. Both give whole numbers. Any other mode keeps km/h.
     */
    public static float toSpeedPref(float vKMH, int speedPref) {
    	float vPref = vKMH;
    	switch(speedPref) {
    	case 1:
    		vPref = toKts(vKMH);
    		break;
    	case 2:
    		vPref = toBft(vKMH);
    	}
    	
    	return vPref;
    }
    
    /**
     * Only modes 1 and 2 parse the text. Non-numeric input then throws NumberFormatException, and
     * null throws NullPointerException. Any other mode returns the string untouched.
     */
    public static String toSpeedPref(String vKMH, int speedPref) {
       	String vPref = vKMH;
       	
       	switch(speedPref) {
    	case 1:
    		vPref = String.valueOf(toKts(Float.valueOf(vKMH)));
    		break;
    	case 2:
    		vPref = String.valueOf(toBft(Float.valueOf(vKMH)));
    	}
       	
    	return vPref;
    }
    
    /**
     * Snaps to one of 16 sectors, each 22.5 degrees wide and centred on the returned value, e.g.
     * 40 -> 45. Anything from 348.75 up, including 360 and above, wraps to 0.
     */
    public static float roundDirection(float degree) {
    	// Values outside 0-360 (negative) are passed through unchanged
    	float direction = degree;
		
		if(degree >= 0 && degree < 11.25f)
			direction = 0;
		else if(degree >= 11.25 && degree < 33.75)
			direction = 22.5f;
		else if(degree >= 33.75 && degree < 56.25)
			direction = 45;
		else if(degree >= 56.25 && degree < 78.75)
			direction = 67.5f;
		else if(degree >= 78.75 && degree < 101.25)
			direction = 90;
		else if(degree >= 101.25 && degree < 123.75)
			direction = 112.5f;
		else if(degree >= 123.75 && degree < 146.25)
			direction = 135;
		else if(degree >= 146.25 && degree < 168.75)
			direction = 157.5f;
		else if(degree >= 168.75 && degree < 191.25)
			direction = 180;
		else if(degree >= 191.25 && degree < 213.75)
			direction = 202.5f;
		else if(degree >= 213.75 && degree < 236.25)
			direction = 225;
		else if(degree >= 236.25 && degree < 258.75)
			direction = 247.5f;
		else if(degree >= 258.75 && degree < 281.25)
			direction = 270;
		else if(degree >= 281.25 && degree < 303.75)
			direction = 292.5f;
		else if(degree >= 303.75 && degree < 326.25)
			direction = 315;
		else if(degree >= 326.25 && degree < 348.75)
			direction = 337.5f;
		else if(degree >= 348.75)
			direction = 0;
		
		return direction;
    }
}
