/*
 * Stand-in (test scope) for the phone's camera service: while one camera object is open and not
 * released, opening the camera again fails as on a phone ("Fail to connect to camera service").
 * Robolectric's own camera opens any number of times. Tests name it in @Config.
 */
package com.welrora.standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowBusyCamera extends ShadowCamera {
	private static Camera held;

	@Implementation
	protected static Camera open() {
		// Opens camera 0; Android opens the first back-facing camera, or returns null without one.
		return open(0);
	}

	@Implementation
	protected static Camera open(int cameraId) {
		if (held != null && !((ShadowCamera) Shadow.extract(held)).isReleased()) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return held = ShadowCamera.open(cameraId);
	}
}
