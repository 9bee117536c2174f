/*
 * Stand-in (test scope) for the smart watch, a device that is not rebuilt here. It is the other end
 * of Robolectric's shadow Bluetooth socket: it parses the phone's frames
 * ("$*s#" main sub "0xLLLL" data "0xCC" "$*e#", some prefixed "hello"), answers each with the ACK
 * "#*s$0x880x00#*e$", answers the pairing request, the firmware version query and each firmware
 * block the way the phone's code expects, keeps what it received, and sends the watch's own
 * commands ("#*s$" main sub data "#*e$").
 */
package com.welrora.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class StandInWatch {

	public static final String ACK = "#*s$0x880x00#*e$";

	/** One frame the phone sent: main command, sub command and data. */
	public static class Frame {
		public final String main, sub;
		public final byte[] data;

		Frame(String main, String sub, byte[] data) {
			this.main = main;
			this.sub = sub;
			this.data = data;
		}

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			return main + "/" + sub + " " + (data.length > 40 ? data.length + " bytes" : text());
		}
	}

	private static final Map<String, StandInWatch> watches = new ConcurrentHashMap<>();

	public final String name;
	public final String address;
	/** What the watch answers to the firmware version query (0x30/0x04). */
	public volatile String firmwareVersion = "V1.2-N-P6";
	/** Whether the watch accepts the phone's pairing request. */
	public volatile boolean acceptPairing = true;
	private final List<Frame> received = new ArrayList<>();
	private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private int firmwareSize;
	private volatile Link link;
	private int connections;

	private StandInWatch(String name, String address) {
		this.name = name;
		this.address = address;
	}

	/**
	 * A watch in range of the phone, paired with it (bonded), as a user's watch is.
	 */
	public static StandInWatch inRange(String name, String address) {
		StandInWatch watch = new StandInWatch(name, address);
		watches.put(address, watch);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = watch.device();
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return watch;
	}

	/** Forgets every watch (between tests). */
	public static void clear() {
		for (StandInWatch w : watches.values()) {
			w.outOfRange();
		}
		watches.clear();
	}

	public BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	/** The watch shows up in the phone's discovery. */
	public void announce(Context context) {
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, device());
		context.sendBroadcast(found);
	}

	static BluetoothSocket socketFor(String address) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		StandInWatch watch = watches.get(address);
		if (watch == null) {
			shadowOf(socket).setConnectException(new IOException("no watch at " + address));
		} else {
			watch.attach(socket);
		}
		return socket;
	}

	private synchronized void attach(BluetoothSocket socket) {
		if (link != null) {
			link.close();
		}
		connections++;
		link = new Link(socket);
	}

	/** How many links the phone has opened to this watch. */
	public synchronized int connections() {
		return connections;
	}

	public boolean isLinked() {
		Link l = link;
		return l != null && l.open && l.socket.isConnected();
	}

	/** The watch leaves (or drops) the link: the phone sees it lost. */
	public void outOfRange() {
		Link l = link;
		if (l != null) {
			l.close();
		}
	}

	/** Sends one of the watch's own commands. */
	public void send(String main, String sub, String data) {
		sendRaw("#*s$" + main + sub + data + "#*e$");
	}

	/** Sends these characters as they are, e.g. the tail of a frame whose start was lost. */
	public void sendRaw(String frame) {
		Link l = link;
		if (l != null) {
			l.out.add(frame.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Every frame received so far. */
	public List<Frame> frames() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** Frames received with this main command (and sub command, unless null). */
	public List<Frame> frames(String main, String sub) {
		List<Frame> ret = new ArrayList<>();
		for (Frame f : frames()) {
			if (f.main.equals(main) && (sub == null || f.sub.equals(sub))) {
				ret.add(f);
			}
		}
		return ret;
	}

	public void forgetFrames() {
		synchronized (received) {
			received.clear();
		}
	}

	/** The firmware image received in 0x30 blocks, cut to the size announced in 0x30/0x01. */
	public synchronized byte[] firmware() {
		byte[] all = firmware.toByteArray();
		return java.util.Arrays.copyOf(all, Math.min(all.length, firmwareSize));
	}

	private void onFrame(Frame f) {
		synchronized (received) {
			received.add(f);
		}
		sendRaw(ACK);
		if (f.main.equals("0x00") && f.sub.equals("0x00")) {
			send("0x00", "0x00", acceptPairing ? "0x00" : "0x01");
		} else if (f.main.equals("0x30")) {
			onFirmwareFrame(f);
		}
	}

	private void onFirmwareFrame(Frame f) {
		String text = f.text();
		if (f.sub.equals("0x04")) {
			send("0x84", "0x04", firmwareVersion);
		} else if (f.sub.equals("0x01")) {
			synchronized (this) {
				firmware.reset();
				firmwareSize = Integer.parseInt(text);
			}
		} else if (f.sub.equals("0x02")) {
			int block = Integer.parseInt(text.substring(0, 4));
			synchronized (this) {
				for (int i = 4; i + 1 < text.length(); i += 2) {
					firmware.write(Integer.parseInt(text.substring(i, i + 2), 16));
				}
			}
			send("0x30", "0x02", String.valueOf(block));
		}
	}

	/**
	 * One SPP link. The socket's streams are pipes, which fail once the thread that last wrote to
	 * them has ended; so one long-lived thread feeds the phone's input, and the phone's output is
	 * read only as far as it is available.
	 */
	private class Link {
		final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
		final BluetoothSocket socket;
		final OutputStream feeder;
		final InputStream sink;
		volatile boolean open = true;
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

		Link(BluetoothSocket phoneSocket) {
			this.socket = phoneSocket;
			ShadowBluetoothSocket socket = shadowOf(phoneSocket);
			feeder = socket.getInputStreamFeeder();
			sink = socket.getOutputStreamSink();
			Thread t = new Thread(this::run, "StandInWatch-" + name);
			t.setDaemon(true);
			t.start();
		}

		private void run() {
			try {
				while (open) {
					int n = sink.available();
					if (n > 0) {
						byte[] buf = new byte[n];
						int r = sink.read(buf, 0, n);
						pending.write(buf, 0, r);
						parse();
					}
					byte[] next = out.poll(2, java.util.concurrent.TimeUnit.MILLISECONDS);
					if (next != null) {
						feeder.write(next);
						feeder.flush();
					}
				}
			} catch (IOException | InterruptedException e) {
				open = false;
			}
		}

		private void parse() {
			byte[] b = pending.toByteArray();
			int start = 0;
			while (true) {
				int s = indexOf(b, "$*s#", start);
				if (s < 0 || b.length < s + 18) {
					break;
				}
				String main = ascii(b, s + 4, 4);
				String sub = ascii(b, s + 8, 4);
				int len = Integer.parseInt(ascii(b, s + 14, 4));
				int end = s + 18 + len + 4 + 4;
				if (b.length < end) {
					break;
				}
				onFrame(new Frame(main, sub, java.util.Arrays.copyOfRange(b, s + 18, s + 18 + len)));
				start = end;
			}
			pending.reset();
			pending.write(b, start, b.length - start);
		}

		void close() {
			open = false;
			try {
				feeder.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String ascii(byte[] b, int off, int len) {
		return new String(b, off, len, StandardCharsets.US_ASCII);
	}

	private static int indexOf(byte[] b, String what, int from) {
		byte[] w = what.getBytes(StandardCharsets.US_ASCII);
		outer:
		for (int i = from; i <= b.length - w.length; i++) {
			for (int j = 0; j < w.length; j++) {
				if (b[i + j] != w[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
