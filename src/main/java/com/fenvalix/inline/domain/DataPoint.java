package com.fenvalix.inline.domain;

public class DataPoint  implements Comparable {

    public static final String DELIMITER = "@";
    public long time;
	public float value;

	public DataPoint(long time, float value) {
		this.time = time;
		this.value = value;
	}
	
	public static DataPoint fromString(String string) {
		if (string == null || string.length() == 0 || !string.contains(DELIMITER)) {
			return null;
		}
		String[] parts = string.split(DELIMITER);
		return new DataPoint(Long.parseLong(parts[0]), Math.round(Float.parseFloat(parts[1]) * 100) / (float) 100);
	}
	
	@Override
    public int compareTo(Object another) {
		if (another instanceof DataPoint) {
			// Negating the reversed comparison gives ascending order by time; non-DataPoint
			// arguments compare as equal.
			return Long.valueOf(((DataPoint) another).time).compareTo(time) * -1;
		} else {
			return 0;
		}
	}
	
	@Override
	public String toString() {
		return time + DELIMITER + value;
	}
}
