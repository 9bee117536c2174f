/*
 * Stand-in (test scope): Robolectric shadow of BluetoothDevice that hands each new SPP socket to the
 * StandInWatch with that address, so every connection is a fresh link to the stand-in watch.
 * Robolectric's own shadow shares one socket among all devices and all connections.
 */
package com.welrora.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowWatchDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice realDevice;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		// The UUID is ignored; Android connects to the service record matching it.
		return StandInWatch.socketFor(realDevice.getAddress());
	}
}
