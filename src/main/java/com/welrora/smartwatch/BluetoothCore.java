/*
 * A user connection goes from myConnect through an intent to SmartService. connect then starts a
 * ConnectThread, which hands an open socket to connected, which starts a ConnectedThread. That
 * reader cuts the stream into frames and sends them to mHandler. The code that handles them calls
 * onReplyOK, onReplyER, processPairAccept or processReject. sendCmd and these reply methods meet
 * on ackLock, and cmdLock allows one command at a time. mState and the thread fields are guarded
 * by this object's monitor, and both worker threads take that monitor before reporting a result.
 */
package com.welrora.smartwatch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welrora.service.BtServicUtil;
import com.welrora.util.WLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The serial (SPP) link to the watch: a connect thread opens the RFCOMM socket, a connected thread
 * reads it. States: 0 none, 1 listen, 2 connecting, 3 connected, 4 lost/failed (a failed or lost
 * link reports 4, then goes back to 0 so SmartService stops and the keep-alive can restart it).
 * Each change is sent to the handler (what 1, arg1 state) and broadcast as
 * ACTION_WATCH_CON_STATE_CHANGED with int "STATE". The outcome of a connection the user started
 * (myConnect) is broadcast as ACTION_WATCH_MYCON_STATE_CHANGED: "STATE" 0 when the watch allowed
 * it, 4 when it failed, was rejected or given up.
 */
public class BluetoothCore {

	private static final String TAG = BluetoothCore.class.getSimpleName();

	/** 用户发起了连接（界面显示“连接中”） */
	public static final String ACTION_SET_MYCONNECTING = "com.mtt.smartwatch.ACTION_SET_MYCONNECTING";
	private static final String ACTION_CON_STATE_CHANGED = "com.mtt.smartwatch.ACTION_WATCH_CON_STATE_CHANGED";
	private static final String ACTION_MYCON_STATE_CHANGED = "com.mtt.smartwatch.ACTION_WATCH_MYCON_STATE_CHANGED";

	/** End of each frame the watch sends */
	private static final byte[] FRAME_END = "#*e$".getBytes();

	/**
	 * The standard Serial Port Profile service UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;
	private static final int STATE_FAILED = 4;

	/** 等待手表回复 ACK 的最长时间 */
	private static final long ACK_TIMEOUT = 2000;
	private static final int REPLY_NONE = 0;
	private static final int REPLY_OK = 1;
	private static final int REPLY_ER = 2;

	private final Context mContext;
	/**
	 * Volatile so the reader thread sees a handler swapped in by setmHandler.
	 */
	private volatile Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/** 手表是否已授权本次连接 */
	private volatile boolean allowed = false;

	/**
	 * cmdLock keeps one command in flight; ackLock guards reply and carries the wake-up from
	 * setReply to the waiting sendCmd.
	 */
	private final Object cmdLock = new Object();
	private final Object ackLock = new Object();
	private int reply = REPLY_NONE;

	public BluetoothCore(Handler handler, Context context) {
		mHandler = handler;
		// The application context is kept, so this long-lived object never holds an Activity.
		mContext = context.getApplicationContext();
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	public boolean isAllowed() {
		return allowed;
	}

	/**
	 * 用户连接指定名字的手表：记下手表，交给 SmartService 去连接
	 */
	public void myConnect(String name) {
		BluetoothDevice device = SmartWatchApp.getWatchByName(name);
		// Falls back to an exact name match among bonded devices. name must not be null.
		if (device == null && SmartWatchApp.mBluetoothAdapter != null) {
			for (BluetoothDevice bonded : SmartWatchApp.mBluetoothAdapter.getBondedDevices()) {
				if (name.equals(bonded.getName())) {
					device = bonded;
					break;
				}
			}
		}
		if (device == null) {
			WLog.e(TAG, "myConnect: 找不到手表 " + name);
			return;
		}
		WLog.d(TAG, "myConnect: " + name + " " + device.getAddress());
		SmartWatchApp.Btdevice = device;
		SmartWatchApp.ConnectBlueName = name;
		// The chosen watch is saved under "bluetoothdevice".
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("bluetoothdevice", name).commit();
		// myconneting marks a connection the user started, so connectionFailed reports its
		// failure. manualDisconnect sets both flags the other way.
		SmartWatchApp.myconneting = true;
		SmartWatchApp.isTrueStop = false;
		mContext.sendBroadcast(new Intent(ACTION_SET_MYCONNECTING));

		Intent intent = new Intent(SmartWatchApp.COM_MTT_SMARTWATCH_ACTION_SMARTWATCHSERVICE);
		// Setting the package keeps the service intent inside this app.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("BlueAddress", device.getAddress());
		mContext.startService(intent);
	}

	/**
	 * 手表未配对时请求配对；返回是否已配对
	 */
	public boolean cehckIsPaired(String mac) {
		if (SmartWatchApp.mBluetoothAdapter == null) {
			return false;
		}
		BluetoothDevice device = SmartWatchApp.mBluetoothAdapter.getRemoteDevice(mac);
		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			WLog.d(TAG, "手表未配对，请求配对：" + mac);
			device.createBond();
		}
		// createBond only starts pairing, so right after a request this is usually false. It is
		// true only for a watch that was already bonded.
		return device.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	/**
	 * 选定的手表未连接且未配对时，请求配对
	 */
	public void checkPairedWatch() {
		int state = getState();
		// Pairing is never requested while a link is up or being opened.
		if (SmartWatchApp.Btdevice != null && state != STATE_CONNECTED && state != STATE_CONNECTING) {
			cehckIsPaired(SmartWatchApp.Btdevice.getAddress());
		}
	}

	public synchronized void connect(BluetoothDevice device) {
		WLog.d(TAG, "connect to: " + device.getAddress());
		// Any earlier link is closed first, so only one connect or reader thread ever exists.
		stopThreads();
		allowed = false;
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// Set after start, but the new thread must take this monitor to report, so its result
		// always follows this state.
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// The connect thread is the caller and is finishing, so it is dropped without cancel,
		// which would close the socket just handed over.
		mConnectThread = null;
		try {
			mConnectedThread = new ConnectedThread(socket, socket.getInputStream(), socket.getOutputStream());
		} catch (IOException e) {
			WLog.e(TAG, "get socket streams failed: " + e.getMessage());
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			connectionFailed();
			return;
		}
		mConnectedThread.start();

		// The device name reaches the handler before the state changes to connected.
		Message msg = mHandler.obtainMessage(SmartWatchApp.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(SmartWatchApp.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);

		// Authorization is requested only when the app needs it and the watch has not yet given it
		// for this link.
		if (SmartWatchApp.Flag_Needpair && !allowed) {
			requestPair();
		}
	}

	/**
	 * 请求手表授权（手表以 0x00 帧回复：processPairAccept / processReject）。另起线程发送，
	 * 因为 sendCmd 要等的 ACK 由读线程送出。
	 */
	private void requestPair() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> sendmsg = new ArrayList<String>();
				// One empty payload carrying the request subcommand.
				sendmsg.add("");
				ArrayList<String> sendmsgcmd = new ArrayList<String>();
				sendmsgcmd.add(SmartWatchApp.PAIRING_SUBCMD_REQUEST);
				BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "pairing", 0);
			}
		}).start();
	}

	public void processPairAccept() {
		WLog.d(TAG, "手表同意授权");
		allowed = true;
		broadcastMyCon(0);
	}

	public void processReject() {
		WLog.d(TAG, "手表拒绝授权");
		forgivPair();
	}

	/**
	 * 放弃授权／连接：断开，不再自动重连
	 */
	public void forgivPair() {
		allowed = false;
		manualDisconnect();
		// manualDisconnect has already reported state 0, so listeners of the user's connection
		// then get 4.
		broadcastMyCon(STATE_FAILED);
	}

	/**
	 * 用户断开：关闭保活服务，不再自动重连
	 */
	public void manualDisconnect() {
		WLog.d(TAG, "用户断开连接");
		SmartWatchApp.myconneting = false;
		SmartWatchApp.isTrueStop = true;
		mContext.sendBroadcast(new Intent(SmartWatchApp.COM_MTT_SMARTWATCH_ACTION_BASE_CLOSE));
		stop();
	}

	/**
	 * Unlike manualDisconnect, this leaves myconneting and isTrueStop as they are and sends no
	 * close broadcast.
	 */
	public void destroy() {
		stop();
	}

	private synchronized void stop() {
		stopThreads();
		allowed = false;
		// Reports 0 directly, never 4.
		setState(STATE_NONE);
	}

	private synchronized void stopThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * 直接写出数据，不等 ACK
	 */
	public boolean write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED || mConnectedThread == null) {
				return false;
			}
			// The thread is copied under the lock and written outside it, so a slow write does not
			// block state changes.
			r = mConnectedThread;
		}
		return r.write(out);
	}

	/**
	 * 发送一帧命令，一次一帧；不在主线程（交付 ACK 的线程）时等手表的 ACK，最多 ACK_TIMEOUT。
	 * 返回手表是否回了 OK。
	 */
	public boolean sendCmd(byte[] cmd) {
		// Held until the reply or the timeout, so the next sendCmd cannot write before this one's
		// answer is settled.
		synchronized (cmdLock) {
			synchronized (ackLock) {
				// Reset before writing, so an earlier command's reply is not taken as this one's.
				reply = REPLY_NONE;
			}
			if (!write(cmd)) {
				return false;
			}
			Looper looper = Looper.myLooper();
			// Waiting on the main thread or the handler's thread would block the very thread that
			// delivers the reply. These callers get true once the bytes are written, whatever the
			// watch answers.
			if (looper == Looper.getMainLooper() || looper == mHandler.getLooper()) {
				return true;
			}
			synchronized (ackLock) {
				// A fixed deadline keeps early wake-ups from lengthening the total wait. For
				// example, if woken after 500 ms with no reply, the loop waits about 1500 ms more.
				long deadline = System.nanoTime() + ACK_TIMEOUT * 1000000L;
				long left = ACK_TIMEOUT;
				while (reply == REPLY_NONE && left > 0) {
					try {
						ackLock.wait(left);
					} catch (InterruptedException e) {
						// Restores the interrupt flag and stops waiting; the reply so far, usually
						// none, decides the result.
						Thread.currentThread().interrupt();
						break;
					}
					left = (deadline - System.nanoTime()) / 1000000L;
				}
				if (reply == REPLY_NONE) {
					WLog.e(TAG, "手表没有回复 ACK");
				}
				// An ER reply and a timeout both give false.
				return reply == REPLY_OK;
			}
		}
	}

	public void onReplyOK() {
		setReply(REPLY_OK);
	}

	public void onReplyER() {
		WLog.e(TAG, "手表回复 ER");
		setReply(REPLY_ER);
	}

	private void setReply(int r) {
		synchronized (ackLock) {
			reply = r;
			// Wakes the sendCmd that is waiting.
			ackLock.notifyAll();
		}
	}

	private synchronized void setState(int state) {
		WLog.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		// arg1 carries the new state, and arg2 is unused at -1.
		mHandler.obtainMessage(SmartWatchApp.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		Intent intent = new Intent(ACTION_CON_STATE_CHANGED);
		intent.putExtra("STATE", state);
		mContext.sendBroadcast(intent);
		// The notification is refreshed on every change.
		SystemNotificationTool.updateWatchConnectState(mContext);
	}

	private void broadcastMyCon(int state) {
		Intent intent = new Intent(ACTION_MYCON_STATE_CHANGED);
		intent.putExtra("STATE", state);
		mContext.sendBroadcast(intent);
	}

	private void sendToast(String text) {
		Message msg = mHandler.obtainMessage(SmartWatchApp.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(SmartWatchApp.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void connectionFailed() {
		sendToast("Unable to connect device");
		synchronized (this) {
			mConnectThread = null;
			// Both changes happen under one lock. Listeners get 4 and then 0, while getState
			// callers only ever see 0 afterwards.
			setState(STATE_FAILED);
			setState(STATE_NONE);
		}
		// Only a connection the user started gets the failure broadcast, and the flag is cleared
		// so it is sent once.
		if (SmartWatchApp.myconneting) {
			SmartWatchApp.myconneting = false;
			broadcastMyCon(STATE_FAILED);
		}
	}

	private void connectionLost() {
		sendToast("Device connection was lost");
		synchronized (this) {
			mConnectedThread = null;
			// A later link must be authorized again.
			allowed = false;
			setState(STATE_FAILED);
			setState(STATE_NONE);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private volatile BluetoothSocket mmSocket;
		private volatile boolean canceled = false;

		ConnectThread(BluetoothDevice device) {
			super("ConnectThread");
			mmDevice = device;
		}

		@Override
		public void run() {
			if (SmartWatchApp.mBluetoothAdapter != null) {
				// Discovery running in the background slows RFCOMM connections, so it is stopped
				// first.
				SmartWatchApp.mBluetoothAdapter.cancelDiscovery();
			}
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				// Covers a cancel that came before mmSocket was set, when close had no socket to
				// close.
				if (canceled) {
					throw new IOException("canceled");
				}
				mmSocket.connect();
			} catch (IOException e) {
				WLog.e(TAG, "connect failed: " + e.getMessage());
				close();
				synchronized (BluetoothCore.this) {
					// Closing the socket in cancel makes connect throw, and that is not reported
					// as a failure.
					if (!canceled) {
						connectionFailed();
					}
				}
				return;
			}
			// stopThreads runs under the same monitor. Either cancel has already run and the
			// socket is closed here, or the socket is handed to connected before any cancel.
			synchronized (BluetoothCore.this) {
				if (canceled) {
					close();
				} else {
					connected(mmSocket, mmDevice);
				}
			}
		}

		void cancel() {
			canceled = true;
			close();
		}

		private void close() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private volatile boolean canceled = false;
		/**
		 * Holds the bytes received since the last complete frame.
		 */
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

		ConnectedThread(BluetoothSocket socket, InputStream in, OutputStream out) {
			super("ConnectedThread");
			mmSocket = socket;
			mmInStream = in;
			mmOutStream = out;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					int bytes = mmInStream.read(buffer);
					// Bytes read after cancel are dropped, and the loop ends without reporting a
					// lost link.
					if (canceled) {
						break;
					}
					// read returns -1 at end of stream, which is handled as a lost link.
					if (bytes < 0) {
						throw new IOException("end of stream");
					}
					pending.write(buffer, 0, bytes);
					sendFrames();
				} catch (IOException e) {
					synchronized (BluetoothCore.this) {
						if (!canceled) {
							WLog.e(TAG, "connection lost: " + e.getMessage());
							close();
							connectionLost();
						}
					}
					break;
				}
			}
		}

		/**
		 * Hands each complete frame (up to its "#*e$") to the handler as one message: SmartService
		 * takes one frame per message. The rest waits for the next read.
		 */
		private void sendFrames() {
			byte[] b = pending.toByteArray();
			int start = 0;
			// Scans every position for the end marker. For example, pending "AB#*e$C" sends
			// "AB#*e$" with arg1 6 and keeps "C". Two frames in one read become two messages.
			for (int i = 0; i + FRAME_END.length <= b.length; i++) {
				if (Arrays.equals(Arrays.copyOfRange(b, i, i + FRAME_END.length), FRAME_END)) {
					int end = i + FRAME_END.length;
					mHandler.obtainMessage(SmartWatchApp.MESSAGE_READ, end - start, -1, Arrays.copyOfRange(b, start, end))
							.sendToTarget();
					start = end;
				}
			}
			pending.reset();
			pending.write(b, start, b.length - start);
		}

		boolean write(byte[] data) {
			try {
				// Locking the stream keeps frames written by different threads from interleaving.
				synchronized (mmOutStream) {
					mmOutStream.write(data);
					mmOutStream.flush();
				}
				return true;
			} catch (IOException e) {
				WLog.e(TAG, "write failed: " + e.getMessage());
				return false;
			}
		}

		void cancel() {
			canceled = true;
			// Closing the socket ends a read that is blocked on it, and canceled keeps that read's
			// exception from being reported as a lost link.
			close();
			// a blocked read that closing does not end (a pipe) ends on interrupt
			interrupt();
		}

		private void close() {
			try {
				mmInStream.close();
				mmOutStream.close();
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
