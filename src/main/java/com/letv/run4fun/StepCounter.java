package com.letv.run4fun;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Steps since enable(true): the hardware step counter, else peaks of the accelerometer.
 */
final class StepCounter implements SensorEventListener {
	// m/s^2 a step's peak must pass, and the shortest time between two steps (ms)
	static final double PEAK = 12;
	static final long MIN_GAP = 250;

	final SensorManager sensors;
	long steps = 0, base = -1, lastStep = 0;
	boolean above = false;

	StepCounter(GPSService service) {
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Returns 1 on the hardware counter, 0 on the accelerometer, without sensors or when disabling.
	 */
	final synchronized int enable(boolean on) {
		sensors.unregisterListener(this);
		if (!on)
			return 0;
		steps = 0;
		base = -1;
		Sensor s = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (s != null && sensors.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL))
			return 1;
		s = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (s != null)
			sensors.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
		return 0;
	}

	final synchronized long getSteps() {
		return steps;
	}

	public final synchronized void onSensorChanged(SensorEvent e) {
		float[] v = e.values;
		if (e.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
			if (base < 0)
				base = (long) v[0];
			steps = (long) v[0] - base;
			return;
		}
		boolean peak = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > PEAK;
		long now = e.timestamp / 1000000;
		if (peak && !above && now - lastStep >= MIN_GAP) {
			steps++;
			lastStep = now;
		}
		above = peak;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
