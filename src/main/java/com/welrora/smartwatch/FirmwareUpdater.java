/*
 * Streams a firmware image to the watch as "fwupdate" frames sent through BtServicUtil, one
 * 256-byte block at a time, and waits for the device to acknowledge each block before sending the
 * next. A caller sets the stream, version string and Handler with config(), then calls
 * updateFirmware(), which starts an UpdateThread that sends the version and size frames and then
 * the numbered data frames. processAck() takes the device's ACK ids: it advances curBlockId and
 * wakes the thread, sends the end frame on the last id, or interrupts the thread when the id does
 * not match. ackTimeout is posted on the Handler after each block and interrupts the thread if no
 * ACK comes in time. The state, the block buffer, the sending flag and the thread are static, and
 * listeners report a finished update, the reason for a cancel, or a changed firmware version.
 */
package com.welrora.smartwatch;

import android.os.Handler;

import com.welrora.service.BtServicUtil;
import com.welrora.util.TypeConvertUtil;
import com.welrora.util.WLog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 固件升级控制器
 */
public class FirmwareUpdater {
	private static final String TAG = FirmwareUpdater.class.getSimpleName();

	public static final int STATE_NONE = 0; // 当前状态：空闲
	public static final int STATE_UPDATING = 1; // 当前状态：正在升级

	/**
	 * Milliseconds, so 10 seconds; it is read each time ackTimeout is posted, so a change applies
	 * from the next block.
	 */
	public static long ACK_TIMEOUT = 10 * 1000;

	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

	/**
	 * Sets both the payload size of each frame and the blockNum count that processAck compares
	 * against.
	 */
	private static int BLOCK_SIZE = 256;// 每个数据块的字节数

	/**
	 * One buffer reused for every block; fillBuf() sets it to (byte) -1 before each read, so bytes
	 * past a short final read stay -1 and hold no data from the previous block.
	 */
	private static byte[] block = new byte[BLOCK_SIZE];

	/** 固件升级状态机状态值 */
	private static int mState = STATE_NONE;

	/** 升级失败的几种原因 */
	public static int CANCEL_REASON_ERROR = 0; // 数据传输过程中出错，如读取数据出错，收到的ACK包编号不对
	public static int CANCEL_REASON_DISCONNECT = 1;// 中途连接断开
	public static int CANCEL_REASON_ACKTIMEOUT = 2;// 等待前一条消息的ACK回传超时
	public static int CANCEL_REASON_STOPOLD = 3;// 当前升级未结束，开始新的升级，旧的升级会被终止

	private static UpdateThread updateThread;
	private Handler mHandler;

	private InputStream is;
	private int blockNum;// 固件数据总共多少个包
	private String version; // 要升级到的固件版本，字符串格式

	private OnUpdateFinishListener onUpdateFinishListener;
	private OnUpdateCancelListener onUpdateCancelListener;
	private OnFirmwareVerChangedListener onFirmwareVerChangedListener;

	/**
	 * Set true just before the first data frame and false when the thread ends; processAck drops
	 * ACKs while it is false.
	 */
	private static boolean sending = false;// 正在发送固件时该值为true

	private String mFirmwareVer;// 当前固件版本号信息

	/** 当前正在等待ACK的包的包编号 */
	private int curBlockId = 0;

	/** 当前升级过程中，固件传输线程 */
	public class UpdateThread extends Thread {
		// This transfer's own stream and handler: config() for a new update replaces the updater's.
		private InputStream is = FirmwareUpdater.this.is;
		private Handler mHandler = FirmwareUpdater.this.mHandler;

		@Override
		public synchronized void run() {
			WLog.e(TAG, "开始升级" + sdf.format(new Date()));
			// 存消息体
			ArrayList<String> sendmsg = new ArrayList<>();
			// The first frame carries the target version with the VER subcommand; the byte count
			// follows with SIZE, and only then come the DATA frames.
			sendmsg.add(version);

			// 存sendmsgName的容器
			ArrayList<String> sendmsgcmd = new ArrayList<>();
			sendmsgcmd.add(SmartWatchApp.FWUPDATE_SUBCMD_VER);
			BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "fwupdate", 0);

			try {
				// Both the size frame and blockNum come from available() at this point, before any
				// data is read.
				int dataLen = is.available();
				ArrayList<String> sendmsg2 = new ArrayList<>();
				sendmsg2.add(dataLen + "");
				ArrayList<String> sendmsgcmd2 = new ArrayList<>();
				sendmsgcmd2.add(SmartWatchApp.FWUPDATE_SUBCMD_SIZE);
				BtServicUtil.SendAllMsgs(sendmsg2, sendmsgcmd2, "fwupdate", 0);

				// Rounds up: 1000 bytes gives 1000/256 = 3 full blocks plus 232 left over, so
				// blockNum = 4, the ids run 0 to 3, and ACK 3 ends the transfer.
				blockNum = dataLen / BLOCK_SIZE;
				if (dataLen % BLOCK_SIZE > 0)
					blockNum++;
				fillBuf();
				int read;

				sending = true;
				// The loop ends when read() returns no more bytes, or when the thread was
				// interrupted between blocks.
				while ((read = is.read(block)) > 0 && !this.isInterrupted()) {
					String blockHex = TypeConvertUtil.bytesToHexString(block);
					ArrayList<String> sendmsgE = new ArrayList<>();
					// Each DATA payload is the four-digit block id followed by the hex of the
					// whole buffer; for example, block 5 starts with "0005".
					sendmsgE.add(fillInt(curBlockId) + blockHex);
					ArrayList<String> sendmsgcmdE = new ArrayList<>();
					sendmsgcmdE.add(SmartWatchApp.FWUPDATE_SUBCMD_DATA);
					BtServicUtil.SendAllMsgs(sendmsgE, sendmsgcmdE, "fwupdate", 0);

					fillBuf();
					// Posted only after the frame is sent, and processAck removes it on any ACK,
					// so it fires only when no ACK arrives within ACK_TIMEOUT.
					mHandler.postDelayed(ackTimeout, ACK_TIMEOUT);

					// 等待该包写入设备返回的ACK信号，等待成功之后继续下一个包的传输！
					try {
						// Releases the thread's monitor until processAck() notifies on a matching
						// ACK. ackTimeout, a wrong ACK id, cancel() or a new update interrupts it
						// instead, which ends the thread through the catch below and closes the stream.
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						WLog.e(TAG, "发送线程被中断！");
						mHandler.removeCallbacks(ackTimeout);
						sending = false;
						curBlockId = 0;
						FirmwareUpdater.setState(STATE_NONE);
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure in available() or read() reports CANCEL_REASON_ERROR once and clears
				// the listener, so no second cancel callback follows.
				if (onUpdateCancelListener != null) {
					onUpdateCancelListener
							.onUpdateCancel(CANCEL_REASON_ERROR);
					onUpdateCancelListener = null;
				}
				curBlockId = 0;
				sending = false;
				FirmwareUpdater.setState(STATE_NONE);
				return;
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			sending = false;
			// The thread was created with no Runnable, so Thread.run() does nothing here.
			super.run();
		}
	}

	/** 单例模式 */
	private static class SingletonContainer {
		/**
		 * Created on the first getInstance() call, when the JVM initializes this holder class.
		 */
		private static FirmwareUpdater instance = new FirmwareUpdater();
	}

	public static FirmwareUpdater getInstance() {
		return SingletonContainer.instance;
	}

	/**
	 * 更新完毕的回调
	 */
	public interface OnUpdateFinishListener {

		public void onUpdateFinish();
	}

	/**
	 * 更新取消的回调
	 */
	public interface OnUpdateCancelListener {

		public void onUpdateCancel(int reason);
	}

	/**
	 * 固件版本号发生变化时的回调
	 */
	public interface OnFirmwareVerChangedListener {

		public void onFirmwareVerChanged(String ver);
	}

	public OnUpdateFinishListener getOnUpdateFinishListener() {
		return onUpdateFinishListener;
	}

	public void setOnUpdateFinishListener(
			OnUpdateFinishListener onUpdateSuccListener) {
		this.onUpdateFinishListener = onUpdateSuccListener;
	}

	public OnUpdateCancelListener getOnUpdateCancelListener() {
		return onUpdateCancelListener;
	}

	public void setOnUpdateCancelListener(
			OnUpdateCancelListener onUpdateCancelListener) {
		this.onUpdateCancelListener = onUpdateCancelListener;
	}

	public int getCurBlockId() {
		return curBlockId;
	}

	public void setCurBlockId(int curBlockId) {
		this.curBlockId = curBlockId;
	}

	/**
	 * 开始固件升级，在调用前必须设置好固件输入流inputstream和版本号string
	 */
	public void updateFirmware() {
		// Without a non-empty version and a stream set by config(), nothing is sent and the state
		// does not change.
		if (version == null || "".equals(version) || is == null)
			return;
		// An update still running is interrupted, waited for and reported as CANCEL_REASON_STOPOLD
		// before the new thread starts.
		if (updateThread != null && updateThread.isAlive()) {
			updateThread.interrupt();
			try {
				updateThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (onUpdateCancelListener != null) {
				onUpdateCancelListener.onUpdateCancel(CANCEL_REASON_STOPOLD);
				onUpdateCancelListener = null;
			}
		}
		FirmwareUpdater.setState(STATE_UPDATING);
		updateThread = new UpdateThread();
		updateThread.start();
	}

	/**
	 * 收到设备返回的ack包时的处理
	 * 
	 * @param val
	 *            返回的包id
	 */
	public synchronized void processAck(int val) {
		// Drops ACKs that arrive before the first data frame or after the thread has ended.
		if (!sending) {
			WLog.e(TAG, "未在“发送中”，忽略收到的ACK！");
			return;
		}
		if (version == null || "".equals(version) || is == null)
			return;
		mHandler.removeCallbacks(ackTimeout);
		// This check runs before the curBlockId check: the final ACK sends the end frame and
		// releases the thread, which finds the stream at its end and finishes.
		if (val == blockNum - 1) {// 发送完毕

			ArrayList<String> sendmsg4 = new ArrayList<>();
			sendmsg4.add("");

			ArrayList<String> sendmsgcmd4 = new ArrayList<>();
			sendmsgcmd4.add(SmartWatchApp.FWUPDATE_SUBCMD_END);
			BtServicUtil.SendAllMsgs(sendmsg4, sendmsgcmd4, "fwupdate", 0);

			WLog.e(TAG, "传输完毕" + sdf.format(new Date()));
			curBlockId = 0;
			FirmwareUpdater.setState(STATE_NONE);
			// notify() needs the lock of the thread object, which is the monitor that the
			// synchronized run() waits on.
			synchronized (updateThread) {
				updateThread.notify();
			}
			if (onUpdateFinishListener != null) {
				onUpdateFinishListener.onUpdateFinish();
				// Only the cancel listener is cleared after a finish, so a later cancel() or
				// timeout on this instance calls no cancel callback.
				onUpdateCancelListener = null;
			}
		} else if (val == curBlockId) {
			// Advances the expected id before waking the thread, so an ACK of 0 makes the next
			// frame carry "0001".
			curBlockId++;
			synchronized (updateThread) {
				updateThread.notify();
			}
		} else {
			// An id that matches neither the last block nor curBlockId ends the transfer; the
			// thread's catch resets sending and curBlockId, and the cancel callback gets
			// CANCEL_REASON_ERROR.
			updateThread.interrupt();
			FirmwareUpdater.setState(STATE_NONE);
			if (onUpdateCancelListener != null) {
				onUpdateCancelListener.onUpdateCancel(CANCEL_REASON_ERROR);
			}
		}
	}

	/**
	 * 用0补全不够4位的前缀，好处理字符的传输。
	 * 
	 * @param val
	 * @return
	 */
	private static String fillInt(int val) {
		// Ids 0 to 9999 become four digits, so 7 gives "0007" and 123 gives "0123"; 10000 and
		// above give an empty string.
		return val < 10 ? ("000" + val) : val < 100 ? ("00" + val)
				: val < 1000 ? ("0" + val) : val < 10000 ? ("" + val)
						: "";
	}

	/**
	 * @param is
	 *            数据流
	 * @param version
	 *            版本号
	 * @param mHandler 处理线程的handler
	 */
	public void config(InputStream is, String version, Handler mHandler) {
		// Must run before updateFirmware(); the values take effect when the next UpdateThread is
		// created.
		this.is = is;
		this.version = version;
		this.mHandler = mHandler;
	}

	/**
	 * 取消正在进行的升级
	 */
	public void cancel() {
		WLog.d(TAG, "取消传送线程");
		// Acts only in STATE_UPDATING and sets the state to NONE before interrupting; every cancel
		// made here is reported as CANCEL_REASON_DISCONNECT.
		if (FirmwareUpdater.STATE_UPDATING == getState()) {
			FirmwareUpdater.setState(STATE_NONE);
			if (updateThread != null && updateThread.isAlive()) {
				try {
					updateThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (onUpdateCancelListener != null) {
					onUpdateCancelListener
							.onUpdateCancel(CANCEL_REASON_DISCONNECT);
					onUpdateCancelListener = null;
				}
			}
		} else
			WLog.e(TAG, "wrong state(" + FirmwareUpdater.getState()
					+ ") call cancel()");
	}

	/**
	 * 清空block[ ]中上次的数据
	 */
	private void fillBuf() {
		int len = block.length;
		for (int i = 0; i < len; i++)
			block[i] = (byte) -1;
	}

	/**
	 * 等待前一条消息的ACK回传超时
	 */
	public Runnable ackTimeout = new Runnable() {

		// Runs on the thread of the Handler given to config(); the interrupt ends the transfer
		// through the thread's catch, which resets the state.
		public void run() {
			WLog.e(TAG, "等待ACK回传超时！当前时间：" + sdf.format(new Date()));
			updateThread.interrupt();
			if (onUpdateCancelListener != null) {
				onUpdateCancelListener.onUpdateCancel(CANCEL_REASON_ACKTIMEOUT);
			}
		}
	};

	public OnFirmwareVerChangedListener getOnFirmwareVerChangedListener() {
		return onFirmwareVerChangedListener;
	}

	public void setOnFirmwareVerChangedListener(
			OnFirmwareVerChangedListener onFirmwareVerChangedListener) {
		this.onFirmwareVerChangedListener = onFirmwareVerChangedListener;
	}

	/**
	 * 询问固件版本号信息
	 */
	public void queryFirmwareVer() {
		// Sends the QUERY subcommand with an empty body; this method does not read the reply, and
		// setmFirmwareVer() is what notifies the version listener.
		ArrayList<String> sendmsg = new ArrayList<>();
		sendmsg.add("");

		ArrayList<String> sendmsgcmd = new ArrayList<>();
		sendmsgcmd.add(SmartWatchApp.FWUPDATE_SUBCMD_QUERY);
		BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "fwupdate", 0);
	}

	public String getmFirmwareVer() {
		return mFirmwareVer;
	}

	public void setmFirmwareVer(String desc) {
		// Passes every value to the listener, including one equal to the previous version.
		this.mFirmwareVer = desc;
		if (onFirmwareVerChangedListener != null)
			onFirmwareVerChangedListener.onFirmwareVerChanged(desc);
	}

	public static int getState() {
		return mState;
	}

	public static void setState(int state) {
		// Static and unsynchronized; it is written by the transfer thread and by processAck(),
		// cancel() and updateFirmware().
		mState = state;
	}
}
