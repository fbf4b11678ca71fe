/*
 * Shifts a WGS-84 fix in degrees into the offset map coordinates, writing latitude and longitude
 * into a caller-supplied array of at least two elements.
 */
package com.letv.run4fun;

/**
 * WGS-84 to GCJ-02, the offset coordinates of Chinese maps (the public formula).
 */
final class CoordConverter {
	static final double A = 6378245.0, EE = 0.00669342162296594323;

	/** out[0] latitude, out[1] longitude; points outside China stay as they are. */
	static void convert(double lat, double lon, double[] out) {
		out[0] = lat;
		out[1] = lon;
		// The input is copied to out first, so a point outside this box returns unchanged; for
		// example, longitude 72.0 is left as is.
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271)
			return;
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ wave(x) + (20.0 * sin(y) + 40.0 * sin(y / 3.0)) * 2.0 / 3.0
				+ (160.0 * sin(y / 12.0) + 320.0 * sin(y / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ wave(x) + (20.0 * sin(x) + 40.0 * sin(x / 3.0)) * 2.0 / 3.0
				+ (150.0 * sin(x / 12.0) + 300.0 * sin(x / 30.0)) * 2.0 / 3.0;
		double rad = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(rad) * Math.sin(rad);
		double sqrtMagic = Math.sqrt(magic);
		// The metre offsets become degrees by dividing by the meridian and parallel radii of the
		// ellipsoid. At 35°N, 105°E, x = y = 0 gives dLat = -100 and dLon = 300, so the point
		// moves to about 34.99910, 105.00329.
		out[0] = lat + dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * Math.PI);
		out[1] = lon + dLon * 180.0 / (A / sqrtMagic * Math.cos(rad) * Math.PI);
	}

	private static double sin(double v) {
		return Math.sin(v * Math.PI);
	}

	private static double wave(double x) {
		return (20.0 * sin(6.0 * x) + 20.0 * sin(2.0 * x)) * 2.0 / 3.0;
	}
}
