package net.prisario.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the phone's rotation, 0 to 359 degrees (90 with its left side
 * up), sent as message 888 with the degrees in arg1.
 */
public class OrientationSensorListener implements SensorEventListener {

	private final Handler handler;

	public OrientationSensorListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Negated so x, y and z point the way gravity pulls.
		float x = -event.values[0], y = -event.values[1], z = -event.values[2];
		// Lying flat, gravity is almost all along z and tells no rotation.
		if ((x * x + y * y) * 4 >= z * z) {
			// Example: left side up gives x = 9.8, y = 0, so atan2 is 0 and degrees is 90.
			int degrees = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
			// degrees runs from -90 to 270; adding 360 before the modulo keeps the result in
			// 0..359.
			handler.obtainMessage(888, (degrees + 360) % 360, 0).sendToTarget();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
