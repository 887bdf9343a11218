package com.ralriren.msm.utils;

/**
 * Extra time utils
 */
public class TimeFunctions {

	/**
	 * Static, so setDelimiter changes the output of both formatters for every caller.
	 */
	private static String delimiter = ".";
	
	/**
	 * Give a printout like "1.20.15" for seconds
	 * 
	 * @param time The time in seconds, printed as minutes.seconds.hundredths
	 * @return The formatted string
	 */
	public static String getMinSecHundredths(float time) {
		String ret = "";
		
		// The cast applies before the division, so minutes use integer division: 80.15 gives 1
		// minute, leaving 20.15 seconds. This assumes the time is not negative.
		int minutes = (int)time / 60;
		time = time - minutes * 60;
		int seconds = (int)time;
		// Hundredths are truncated, not rounded, so 0.999 shows as 99.
		int hundredths = (int)((time - seconds) * 100);
		
		ret += minutes + delimiter;
		// Seconds and hundredths are padded to two digits; minutes are never padded.
		if (seconds < 10) {
			ret += "0";
		}
		ret += seconds + delimiter;
		if (hundredths < 10) {
			ret += "0";
		}
		ret += hundredths;
		
		return ret;
	}
	
	/**
	 * Give a printout like "20.15" for seconds
	 * 
	 * @param time The time in seconds, printed as seconds.hundredths
	 * @return The formatted string
	 */	
	public static String getSecHundreths(float time) {
		String ret = "";
		
		int seconds = (int)time;
		// Truncates like getMinSecHundredths; seconds are not padded, so 5.07 prints as "5.07".
		int hundredths = (int)((time - seconds) * 100);
		
		ret += seconds + delimiter;
		if (hundredths < 10) {
			ret += "0";
		}
		ret += hundredths;
		
		return ret;
	}
	
	/**
	 * Get the delimiter used to separate all out sections
	 * 
	 * @return The delimiter used to separate all out sections
	 */
	public static String getDelimiter() {
		return delimiter;
	}

	/**
	 * Set the delimiter to separate all out sections
	 * 
	 * @param delimiter The delimiter to separate all out sections
	 */
	public static void setDelimiter(String delimiter) {
		TimeFunctions.delimiter = delimiter;
	}
}
