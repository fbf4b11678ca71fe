package com.letv.run4fun;

import java.util.ArrayList;

/**
 * Distance, times, splits and points of one track, shared by the live run and the file loaders.
 */
public class TrackerBase {
	// m/s: a faster step is a GPS jump, a slower one is standing still
	static final double MAX_SPEED = 25, IDLE_SPEED = 0.5;
	// the split columns of TrackList, in table order, and their distances in metres
	static final String[] columnNames = { "_100km", "_1km", "_2km", "_3km", "_5km", "_10km", "_15km",
			"_20km", "_21km", "_30km", "_42km", "_50km" };
	static final double[] columnMetres = { 100000, 1000, 2000, 3000, 5000, 10000, 15000, 20000,
			21097.5, 30000, 42195, 50000 };

	GpsPoint lastPoint = null, previousPoint = null;
	int state = 0, mode = 0, gpsErrors = 0;
	long startTime = -1, current = 0, total = 0;
	// metres; times in milliseconds
	double distance = 0, totalDistance = 0;
	long movingTime = 0, idleTime = 0;
	boolean hasSteps = false;
	WokaoWebView host = null;
	// [0][i]: seconds from startTime when columnMetres[i] was first reached, 0 while not
	double[][] columnValues = new double[1][columnNames.length];
	ArrayList<GpsPoint> points = new ArrayList<GpsPoint>();

	/**
	 * Adds the step from previousPoint (which the caller keeps) to p. Returns false for a jump.
	 */
	final boolean addPoint(GpsPoint p, long steps) {
		boolean ok = true;
		if (startTime < 0)
			startTime = p.time;
		double d = haversine(previousPoint, p);
		long dt = p.time - previousPoint.time;
		if (d > 0 && d * 1000 > MAX_SPEED * dt) {
			gpsErrors++;
			ok = false;
		} else {
			distance += d;
			totalDistance += d;
			if (dt > 0) {
				if (d * 1000 < IDLE_SPEED * dt)
					idleTime += dt;
				else
					movingTime += dt;
			}
			for (int i = 0; i < columnMetres.length; i++)
				if (columnValues[0][i] == 0 && distance >= columnMetres[i])
					columnValues[0][i] = (p.time - startTime) / 1000;
			points.add(new GpsPoint(p));
		}
		lastPoint = p;
		current = steps;
		if (steps > 0)
			hasSteps = true;
		return ok;
	}

	final boolean acceptSample(GpsPoint p, long steps) {
		if (previousPoint == null)
			previousPoint = new GpsPoint(p);
		boolean ok = addPoint(p, steps);
		previousPoint = new GpsPoint(p);
		return ok;
	}

	/**
	 * Empties the run; lastPoint, the current position, stays.
	 */
	final void clear() {
		points.clear();
		previousPoint = null;
		startTime = -1;
		distance = totalDistance = 0;
		movingTime = idleTime = 0;
		gpsErrors = 0;
		current = total = 0;
		hasSteps = false;
		columnValues = new double[1][columnNames.length];
	}

	/**
	 * {"dist":m,"time":ms,"steps":n,"errors":n,"splits":{"_1km":s,...},"pos":[lon,lat],
	 * "pts":[[lon,lat,ms],...]} with map coordinates; pts holds the points timed in [from, to],
	 * all of them when both are 0. pos is left out without p.
	 */
	final String buildGpsData(GpsPoint p, long from, long to) {
		double[] xy = new double[2];
		StringBuilder sb = new StringBuilder(256 + points.size() * 48);
		sb.append("{\"dist\":").append(distance).append(",\"time\":").append(movingTime + idleTime)
				.append(",\"steps\":").append(total + current).append(",\"errors\":").append(gpsErrors)
				.append(",\"splits\":{");
		for (int i = 0; i < columnNames.length; i++)
			sb.append(i == 0 ? "\"" : ",\"").append(columnNames[i]).append("\":").append((long) columnValues[0][i]);
		sb.append('}');
		if (p != null) {
			CoordConverter.convert(p.latitude, p.longitude, xy);
			sb.append(",\"pos\":[").append(xy[1]).append(',').append(xy[0]).append(']');
		}
		sb.append(",\"pts\":[");
		boolean first = true;
		for (GpsPoint q : points) {
			if ((from == 0 && to == 0) || (q.time >= from && q.time <= to)) {
				CoordConverter.convert(q.latitude, q.longitude, xy);
				sb.append(first ? "[" : ",[").append(xy[1]).append(',').append(xy[0]).append(',').append(q.time).append(']');
				first = false;
			}
		}
		return sb.append("]}").toString();
	}

	static double haversine(GpsPoint a, GpsPoint b) {
		double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
