/*
 * Keeps one shared orientation-sensor listener for the GPS service and pushes each heading reading
 * into the service's WebView as a JavaScript call when that view is set. Call update() after
 * compassEnabled changes to start or stop the readings.
 */
package com.letv.run4fun;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Sends the heading to the page as gpsState.compass(degrees) while the service's compass is on.
 */
final class CompassController implements SensorEventListener {
	static CompassController instance = null;

	final GPSService service;
	final SensorManager sensors;

	/**
	 * Only the first call's service is kept; later calls return the same instance whatever service
	 * they pass.
	 */
	static synchronized CompassController getInstance(GPSService service) {
		if (instance == null)
			instance = new CompassController(service);
		return instance;
	}

	private CompassController(GPSService service) {
		this.service = service;
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
	}

	final synchronized void update() {
		// Unregistering first means repeated calls never register the listener twice.
		sensors.unregisterListener(this);
		Sensor s = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (service.compassEnabled && s != null)
			sensors.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
	}

	public final void onSensorChanged(SensorEvent e) {
		if (service.webView != null)
			service.webView.loadUrl("javascript:gpsState.compass(" + e.values[0] + ")");
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
