/*
 * Stand-in (test scope) for the phone's telecom service ending a call. Robolectric's own
 * TelecomManager shadow answers endCall with false and ends nothing; this one ends the call in
 * progress (isInCall turns false) and says whether there was one. Tests name it in @Config.
 */
package com.welrora.standin;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class ShadowCallEnder extends ShadowTelecomManager {

	@Implementation
	@Override
	public boolean endCall() {
		// No permission check; Android throws SecurityException without ANSWER_PHONE_CALLS.
		boolean inCall = isInCall();
		setIsInCall(false);
		return inCall;
	}
}
