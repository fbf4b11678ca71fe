/*
 * A plain mutable record of one location sample, which TrackerBase copies before storing.
 */
package com.letv.run4fun;

/**
 * One fix: degrees, metres, m/s and epoch milliseconds.
 */
public final class GpsPoint {
	double latitude, longitude, altitude;
	float speed;
	long time;

	GpsPoint() {
	}

	/**
	 * The arguments run speed, altitude, longitude, latitude, so longitude comes before latitude.
	 */
	GpsPoint(float speed, double altitude, double longitude, double latitude, long time) {
		this.speed = speed;
		this.altitude = altitude;
		this.longitude = longitude;
		this.latitude = latitude;
		this.time = time;
	}

	GpsPoint(GpsPoint p) {
		this(p.speed, p.altitude, p.longitude, p.latitude, p.time);
	}
}
