/*
 * Builds, sends and parses the text-framed packets exchanged with the watch over the link held in
 * SmartWatchApp.bluetoothCore, and collects SMS, call-log and contact rows to feed them. Each
 * outgoing frame is a run of ASCII pieces: start marker, main command, sub command, length, data,
 * checksum and end marker. The Send* methods assemble these pieces, GetAllbyte joins them, and
 * sendByte or bluetoothCore.sendCmd writes the result. getCmdAcceptMsg works the other way,
 * cutting one reversed-marker frame out of the received text and handing back the leftover for the
 * next call. sendOnePageData picks one of the paging readers, which query a content provider, name
 * each number with getContactNameFromPhoneBook and send every row as a run of SendAllMsgs frames.
 */
package com.welrora.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.welrora.modle.CallInfo;
import com.welrora.modle.CommunicateInfo;
import com.welrora.modle.MsgInfo;
import com.welrora.smartwatch.FirmwareUpdater;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.ServiceUitl;
import com.welrora.util.WLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stateless holder of static helpers; every method reads or writes shared state only through
 * SmartWatchApp and FirmwareUpdater.
 */
public class BtServicUtil {
	private static final String TAG="BtServicUtil";	
	   //数据处理工具类		
		
		/**
		 * 发送信息
		 */
	    public static void sendByte(byte[] data) {
	    	// Returns silently, with no log, when no connection object exists, so a caller cannot
	    	// tell a dropped frame from a sent one.
	    	if (SmartWatchApp.bluetoothCore == null) {
				return;
			}
	    	
			//1.状态检查（3为已连接）
			if(SmartWatchApp.bluetoothCore.getState() != 3){
				WLog.e(TAG, "非连接状态！");
				return;
			}
			
			//2.具体传送
			if(SmartWatchApp.bluetoothCore != null){
				// The output buffer is cleared only after a write attempt; both early returns
				// above leave mOutStringBuffer untouched.
				SmartWatchApp.bluetoothCore.write(data);
			}				
			
			//3.清空输出缓存
			if (SmartWatchApp.mOutStringBuffer != null) 
				SmartWatchApp.mOutStringBuffer.setLength(0);							
	    }	   




		// 不足len位后面补'0'
		public static byte[] GetLenthByte(String myString, int len) {
			// 将字符串转换成byte
			byte[] newbyte = new byte[len];
			// getBytes uses the platform default charset, so len counts bytes, not characters, and
			// a multi-byte character can be cut in half when the string is truncated.
			byte[] tempbyte = myString.getBytes();
			// 如果字符串不少于len位，截取前len位
			if (tempbyte.length >= len) {
				for (int i = 0; i < len; i++) {
					newbyte[i] = tempbyte[i];
				}
			} else {
				// tempcout advances with i and always equals it. Example: "ab" with len 4 gives
				// 'a','b','0','0' (byte 48 is ASCII '0'); "abcdef" with len 4 gives "abcd".
				int tempcout = 0;
				for (int i = 0; i < len; i++) {
					// 如果字符串小于len位，后面补'0'
					if (i < tempbyte.length) {
						newbyte[tempcout] = tempbyte[i];
					} else {
						newbyte[tempcout] = 48;
					}
					tempcout = tempcout + 1;
				}
			}
			return newbyte;
		}

		// 将一系列包组合成一个
		public static byte[] GetAllbyte(ArrayList<byte[]> parts) {
			// Two passes: the first sums the part lengths so the result is sized exactly, the
			// second copies each part in list order, with f as the next write position. Example:
			// {"$*s#", "0x02"} gives 8 bytes. Every part must be non-null; an empty list gives an
			// empty array.
			int byteLeth = 0;
			int f = 0;
			for (int i = 0; i < parts.size(); i++) {
				byteLeth = byteLeth + parts.get(i).length;
			}

			byte[] newbyte = new byte[byteLeth];
			for (int k = 0; k < parts.size(); k++) {
				for (int m = 0; m < parts.get(k).length; m++) {
					newbyte[f] = parts.get(k)[m];
					f = f + 1;
				}
			}
			return newbyte;
		}

		// 数据部分检验和计算
		public static String GetCheck(byte[] mybte) {
			// Bytes are signed, so any byte above 0x7F adds a negative value to the int sum.
			int sumcheck = 0;
			int bsize = mybte.length;
			for (int i = 0; i < bsize; i++) {
				sumcheck = sumcheck + mybte[i];
			}
			// Only the low byte of the sum is kept, as two lowercase hex digits. A negative sum
			// gives eight hex digits from toHexString, and the last two are still the low byte.
			// Example: "Hi" is 72+105=177, "b1", so "0xb1"; a sum of 5 gives "5", padded to "05",
			// so "0x05"; an empty array gives "0x00".
			String strTempcheck = Integer.toHexString(sumcheck);
			if (strTempcheck.length() < 2) strTempcheck = "0" + strTempcheck;
			String strCheck = strTempcheck.substring(strTempcheck.length() - 2, strTempcheck.length());
			strCheck = "0x" + strCheck;
			return strCheck;
		}

		// 图片转成byte[]
		public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			// The bitmap is recycled only after compress has finished, and with needRecycle true
			// the caller must not touch it afterwards.
			if (needRecycle) {
				bmp.recycle();
			}

			byte[] result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		// 长度转成0x加4位的形式
		public static String strtempvalue(String strtemp) {
			// Pads the given digits on the left to four characters behind "0x". Callers pass
			// decimal text from String.valueOf, so a length of 25 becomes "0x0025" and 1234
			// becomes "0x1234"; the digits are copied as they are. An empty input, or one longer
			// than four characters such as "10000", falls through to "0x0000".
			String newstrring = "0x0000";

			if (strtemp.length() == 1) {
				newstrring = "0x000" + strtemp;
			} else if(strtemp.length() == 2){
				newstrring = "0x00" + strtemp;
			} else if(strtemp.length() == 3){
				newstrring = "0x0" + strtemp;
			} else if(strtemp.length() == 4){
				newstrring = "0x" + strtemp;
			}

			return newstrring;
		}

		/**
		 * 发送通知信息
		 * 
		 * @param arrayList
		 * @param SUB_CMD
		 * @param strtype
		 * @param intsleep
		 */
		public static void SendAllMsgs(ArrayList<String> arrayList, ArrayList<String> SUB_CMD, String strtype,
				int intsleep) {
			// Frame layout: start marker, 4-char main command, sub command, 6-char length, data,
			// 4-char checksum, "$*e#".
			byte[] temp_sart_head = "$*s#".getBytes();
			byte[] temp_end_head = "$*e#".getBytes();
			byte[] strvalue = null;
			// 主命令词
			byte[] temp_sub_cmd_head = null;

			// 升级阶段，禁止其它通讯
			if (FirmwareUpdater.getState() == FirmwareUpdater.STATE_UPDATING && 
					!strtype.equals("fwupdate")) {
				// Any type except fwupdate returns here without sending while
				// FirmwareUpdater.getState() is STATE_UPDATING.
				WLog.d(TAG, "正在更新固件，不执行其它传送");
				return;

			} else {//非升级阶段：

				// Maps strtype to the main command. "weicallID" and "musicplayID" both map to
				// "0x04".
				if (strtype.equals("sync")) {
					temp_sub_cmd_head = "0x03".getBytes();

				} else if (strtype.equals("phoneID")) {
					temp_sub_cmd_head = "0x01".getBytes();

				} else if (strtype.equals("msgID")) {
					temp_sub_cmd_head = "0x02".getBytes();

				} else if (strtype.equals("weicallID")) {
					temp_sub_cmd_head = "0x04".getBytes();

				} else if (strtype.equals("communicateID")) {
					temp_sub_cmd_head = "0x05".getBytes();

				} else if (strtype.equals("scheduleID")) {
					temp_sub_cmd_head = "0x70".getBytes();

				} else if (strtype.equals("scheduleID3")) {
					temp_sub_cmd_head = "0x71".getBytes();

				} else if (strtype.equals("weatherID")) {
					temp_sub_cmd_head = "0x07".getBytes();

				} else if (strtype.equals("findID")) {
					temp_sub_cmd_head = "0x09".getBytes();

				} else if (strtype.equals("GMAILID")) {
					temp_sub_cmd_head = "0x80".getBytes();

				} else if (strtype.equals("GMAILID2")) {
					temp_sub_cmd_head = "0x85".getBytes();

				} else if (strtype.equals("musicplayID")) {
					temp_sub_cmd_head = "0x04".getBytes();

				} else if (strtype.equals("pairing")) {
					temp_sub_cmd_head = "0x00".getBytes();

				} else if (strtype.equals("runningID")) {
					temp_sub_cmd_head = "0x21".getBytes();

				} else if (strtype.equals("fwupdate")) {
					temp_sub_cmd_head = "0x30".getBytes();

				} else if (strtype.equals("golfID")) {
					temp_sub_cmd_head = "0x60".getBytes();
				}

				//1.循环发送组合命令
				for (int i = 0; i < arrayList.size(); i++) {
					String check;
					byte[] leth = null;
					byte[] checkbyte = null;
					byte[] subcmd = SUB_CMD.get(i).getBytes();
					// A null or empty entry sends length "0x0000", checksum "0x00" and no data.
					// strvalue is only assigned here, and it is added further down under the same
					// test.
					if (arrayList.get(i) != null && !arrayList.get(i).equals("")) {
						strvalue = arrayList.get(i).getBytes();
						check = GetCheck(strvalue);
						// The length is the byte count after default-charset encoding, not the
						// character count; "Hi" gives "0x0002".
						leth = strtempvalue(String.valueOf(strvalue.length)).getBytes();
						checkbyte = check.getBytes();
					} else {
						leth = "0x0000".getBytes();
						checkbyte = "0x00".getBytes();
					}

					// 依照规则将各部分组装
					ArrayList<byte[]> frameParts = new ArrayList<byte[]>();
					// 头部
					if(strtype.equals("phoneID"))
					{
						// phoneID frames carry "hello" in front of the start marker; every other
						// type begins with "$*s#".
						frameParts.add("hello$*s#".getBytes());						
					}
					else frameParts.add(temp_sart_head);

					// 主命令词
					frameParts.add(temp_sub_cmd_head);
					// 从命令词
					frameParts.add(subcmd);
					// 数据长度
					frameParts.add(leth);
					// 数据
					if (arrayList.get(i) != null && !arrayList.get(i).equals("")) {
						frameParts.add(strvalue);
					}
					// 校验和
					frameParts.add(checkbyte);
					// 结束
					frameParts.add(temp_end_head);

					// Example: value "Hi", sub command "0x21", type "msgID" gives
					// "$*s#0x020x210x0002Hi0xb1$*e#".
					byte[] new_byte = GetAllbyte(frameParts);
					//发送
					if(SmartWatchApp.bluetoothCore != null){
						// Goes straight to sendCmd rather than through sendByte, so the
						// connection-state check and the mOutStringBuffer clear in sendByte do not
						// apply to these frames.
						SmartWatchApp.bluetoothCore.sendCmd(new_byte);
					}else
					{
						Log.e(TAG, "SmartWatchApp.blueService is null");
					}
					// 调用线程睡眠
					if (intsleep != 0) {
						// Only a positive intsleep pauses; zero or a negative value sends the
						// frames back to back. An interrupt is caught and printed, and the loop
						// carries on with the next entry.
						if (intsleep > 0) {					
							try {
								Thread.sleep(intsleep);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		/**
		 * 发送通知信息
		 * 
		 * @param arrayList
		 * @param SUB_CMD
		 * @param strtype
		 * @param intsleep
		 */
		public static void SendAllNEWSMsgs(ArrayList<String> arrayList, ArrayList<String> SUB_CMD, String strtype,
				int intsleep) {
			// Variant of SendAllMsgs with no firmware-update check, no "hello" prefix and a fixed
			// checksum of "0x00". It adds two 6-char fields, TOTAL and INDEX, between the sub
			// command and the length, and it maps fewer type names.
			FontConverter Convert = new FontConverter();
			String marker = "$$^^**##";
			byte[] temp_sart_head = "$*s#".getBytes();
			byte[] temp_end_head = "$*e#".getBytes();
			byte[] strvalue = null;
			// 主命令词
			byte[] temp_sub_cmd_head = null;
			if (strtype.equals("sync")) {
				temp_sub_cmd_head = "0x03".getBytes();

			} else if (strtype.equals("phoneID")) {
				temp_sub_cmd_head = "0x01".getBytes();

			}

			else if (strtype.equals("msgID")) {
				temp_sub_cmd_head = "0x02".getBytes();

			}

			else if (strtype.equals("weicallID")) {
				temp_sub_cmd_head = "0x04".getBytes();

			}

			else if (strtype.equals("communicateID")) {
				temp_sub_cmd_head = "0x05".getBytes();

			} else if (strtype.equals("scheduleID")) {
				temp_sub_cmd_head = "0x70".getBytes();

			} else if (strtype.equals("scheduleID3")) {
				temp_sub_cmd_head = "0x71".getBytes();

			} else if (strtype.equals("weatherID")) {
				temp_sub_cmd_head = "0x07".getBytes();

			} else if (strtype.equals("findID")) {
				temp_sub_cmd_head = "0x09".getBytes();

			} else if (strtype.equals("GMAILID")) {
				temp_sub_cmd_head = "0x80".getBytes();

			} else if (strtype.equals("GMAILID2")) {
				temp_sub_cmd_head = "0x85".getBytes();

			}

			for (int i = 0; i < arrayList.size(); i++) {
				byte[] subcmd = SUB_CMD.get(i).getBytes();
				// Entries that are present take the marker test below; null or empty entries go to
				// the last branch.
				if (arrayList.get(i) != null && !arrayList.get(i).equals("") && arrayList.size() > 0) {
					// 首先判断字符串是否以$$^^**##开头
					String strTempSubValues = "";

					// An entry shorter than the marker cannot carry it. An entry that is exactly
					// the marker yields empty text, so its inner loop runs zero times and nothing
					// is sent for it, though the pause afterwards still happens.
					if (arrayList.get(i).length() < marker.length()) {
						strTempSubValues = "";
					} else {
						strTempSubValues = arrayList.get(i).substring(0, marker.length());
					}

					// 带标记的字符串
					if (strTempSubValues.equals(marker)) {
						// 去掉标记
						String text = arrayList.get(i).substring(marker.length(), arrayList.get(i).length());
						// 将字符串一个个的发送
						for (int m = 0; m < text.length(); m++) {
							// 依照规则将各部分组装
							ArrayList<byte[]> frameParts = new ArrayList<byte[]>();

							// Each character of the marked text is converted on its own by
							// Convert.convert_2, and the bytes of the result become the payload of
							// its own frame.
							strvalue = Convert.convert_2(text.charAt(m)).getBytes();

							String checkvalue = "0x00";
							// TOTAL counts the characters of the text and INDEX is 1-based.
							// Example: "$$^^**##ab" sends two frames, both with TOTAL "0x0002" and
							// with INDEX "0x0001" and then "0x0002". A text longer than 9999
							// characters gives "0x0000" here, by the rules of strtempvalue.
							byte[] TOTAL = strtempvalue(String.valueOf(text.length()))
									.getBytes();
							byte[] INDEX = strtempvalue(String.valueOf(m + 1)).getBytes();
							byte[] length = strtempvalue(
									String.valueOf(strvalue.length)).getBytes();
							byte[] checkbyte_temp = checkvalue.getBytes();

							// 头部
							frameParts.add(temp_sart_head);
							// 主命令词
							frameParts.add(temp_sub_cmd_head);
							// 从命令词
							frameParts.add(subcmd);
							// 包的总数
							frameParts.add(TOTAL);
							// 包的序列号
							frameParts.add(INDEX);

							frameParts.add(length);
							// 数据
							frameParts.add(strvalue);
							// 校验和
							frameParts.add(checkbyte_temp);
							// 结束
							frameParts.add(temp_end_head);

							byte[] new_byte = GetAllbyte(frameParts);

							// Frames for one marked entry go out with no pause between them;
							// intsleep applies only after the whole entry has been sent.
							sendByte(new_byte);
							Log.e(TAG, new String(new_byte));
						}

					} else {
						// 依照规则将各部分组装
						ArrayList<byte[]> frameParts = new ArrayList<byte[]>();
 
						strvalue = arrayList.get(i).getBytes();

						String checkvalue = "0x00";
						// Unmarked text goes out whole in a single frame, with TOTAL and INDEX
						// both "0x0000".
						byte[] TOTAL = "0x0000".getBytes();
						byte[] INDEX = "0x0000".getBytes();
						byte[] length = strtempvalue(String.valueOf(strvalue.length))
								.getBytes();
						byte[] checkbyte_temp = checkvalue.getBytes();
						// 头部
						frameParts.add(temp_sart_head);
						// 主命令词
						frameParts.add(temp_sub_cmd_head);
						// 从命令词
						frameParts.add(subcmd);
						// 包的总数
						frameParts.add(TOTAL);
						// 包的序列号
						frameParts.add(INDEX);

						frameParts.add(length);
						// 数据
						if (arrayList.get(i) != null && !arrayList.get(i).equals("")) {
							frameParts.add(strvalue);
						}
						// 校验和
						frameParts.add(checkbyte_temp);
						// 结束
						frameParts.add(temp_end_head);

						byte[] new_byte = GetAllbyte(frameParts);
						sendByte(new_byte);
						Log.e(TAG, new String(new_byte));
					}
				} else {
					// 依照规则将各部分组装
					ArrayList<byte[]> frameParts = new ArrayList<byte[]>();

					// For a null or empty entry every numeric field is zero, and the data test
					// below is false here, so the frame carries no payload.
					byte[] TOTAL = "0x0000".getBytes();
					byte[] INDEX = "0x0000".getBytes();
					byte[] length = "0x0000".getBytes();
					byte[] checkbyte_temp = "0x00".getBytes();
					// 头部
					frameParts.add(temp_sart_head);
					// 主命令词
					frameParts.add(temp_sub_cmd_head);
					// 从命令词
					frameParts.add(subcmd);
					// 包的总数
					frameParts.add(TOTAL);
					// 包的序列号
					frameParts.add(INDEX);

					frameParts.add(length);

					// 数据
					if (arrayList.get(i) != null && !arrayList.get(i).equals("")) {
						frameParts.add(strvalue);
					}
					// 校验和
					frameParts.add(checkbyte_temp);
					// 结束
					frameParts.add(temp_end_head);

					byte[] new_byte = GetAllbyte(frameParts);
					sendByte(new_byte);
					Log.e(TAG, new String(new_byte));
				}

				// 调用线程睡眠
				if (intsleep != 0) {
					// Same pause rule as SendAllMsgs: only a positive value sleeps, and an
					// interrupt is printed and ignored.
					if (intsleep > 0) {
						try {
							Thread.sleep(intsleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * 发送SCREEN信息
		 * 
		 * @param arrayList
		 * @param SUB_CMD
		 * @param intsleep
		 */
		public static void SendScreenMsgs(ArrayList<byte[]> arrayList, ArrayList<String> SUB_CMD, int intsleep) {
			// Screen data uses the fixed main command "0x08" with raw byte payloads instead of
			// strings. The checksum is computed as in SendAllMsgs, and frames pass through
			// sendByte with no firmware-update check.
			byte[] temp_sart_head = "$*s#".getBytes();
			byte[] temp_end_head = "$*e#".getBytes();

			// 主命令词
			byte[] temp_sub_cmd_head = null;
			temp_sub_cmd_head = "0x08".getBytes();

			for (int i = 0; i < arrayList.size(); i++) {
				byte[] leth = null;
				byte[] checkbyte = null;
				byte[] subcmd = SUB_CMD.get(i).getBytes();
				byte[] strvalue = null;
				// A zero-length array sends length "0x0000" and checksum "0x00" with no data;
				// strvalue stays null, so the data part is skipped below.
				if (arrayList.get(i).length > 0) {
					strvalue = arrayList.get(i);
					String check = GetCheck(strvalue);
					leth = strtempvalue(String.valueOf(strvalue.length)).getBytes();

					checkbyte = check.getBytes();
				} else {

					leth = "0x0000".getBytes();
					checkbyte = "0x00".getBytes();

				}
				// 依照规则将各部分组装
				ArrayList<byte[]> frameParts = new ArrayList<byte[]>();

				frameParts.add(temp_sart_head);
				// 主命令词
				frameParts.add(temp_sub_cmd_head);
				// 从命令词
				frameParts.add(subcmd);
				// 数据长度
				frameParts.add(leth);
				// 数据
				if (strvalue != null) {
					frameParts.add(strvalue);

				}
				// 校验和
				frameParts.add(checkbyte);
				// 结束
				frameParts.add(temp_end_head);

				byte[] new_byte = GetAllbyte(frameParts);
				sendByte(new_byte);
				// 调用线程睡眠
				if (intsleep > 0) {
					try {
						Thread.sleep(intsleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 接受到的数据缺包或者包粘连
		public static String[] getCmdAcceptMsg(ArrayList<String> chunks) {
			// Returns five strings: [0] the frame body between the markers, [1] the text after the
			// end marker (or everything, when no frame was found), [2] main command, [3] sub
			// command, [4] data.
			String strnew = "";

			// 将整个接收数据转成字符串
			String[] mystrcmd = { "", "", "", "", "" };
			// The chunks are concatenated in list order, so a frame split over several chunks is
			// found as one piece.
			for (int i = 0; i < chunks.size(); i++) {
				strnew = strnew + chunks.get(i);
			}

			// 找到完整包
			int tempsatt = strnew.indexOf("#*s$");
			// The end search starts at the start marker, so an end marker sitting before it is
			// ignored. The test (tempend - tempsatt) > 3 requires the end to begin beyond the
			// 4-char start marker, and an end index of -1 fails it.
			int tempend = strnew.indexOf("#*e$", tempsatt);

			// Incoming frames use the reversed markers "#*s$" and "#*e$". A frame is taken only
			// when a start marker has arrived and an end marker follows it. Otherwise
			// everything received comes back in slot 1, so the caller can put it in front of the
			// next chunk. Once a frame is found, anything before the start marker is dropped.
			if (tempsatt >= 0 && (tempend - tempsatt) > 3) {
				// 完整包得到
				mystrcmd[0] = strnew.subSequence(tempsatt + 4, tempend).toString();
				//得到剩余数据
				mystrcmd[1] = strnew.substring(tempend + 4, strnew.length());
				// Fields are fixed 4-char slices: chars 0-3 are the main command, 4-7 the sub
				// command, 8 onward the data. Example: "xx#*s$0xA00x01abc#*e$yy" gives [0]
				// "0xA00x01abc", [1] "yy", [2] "0xA0", [3] "0x01", [4] "abc". The "0x88" and
				// "0x85" branches leave [4] as "". An unrecognised prefix leaves [2]-[4] empty
				// while [0] and [1] are still set.
				if (mystrcmd[0].startsWith("0x88")) {
					// 主命令词
					mystrcmd[2] = "0x88";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);

				} else if (mystrcmd[0].startsWith("0xA0")) {
					// 主命令词
					mystrcmd[2] = "0xA0";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());

				} else if (mystrcmd[0].startsWith("0xB0")) {
					// 主命令词
					mystrcmd[2] = "0xB0";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());

				} else if (mystrcmd[0].startsWith("0xC0")) {
					// 主命令词
					mystrcmd[2] = "0xC0";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());

				} else if (mystrcmd[0].startsWith("0xD0")) {
					Log.e("leon", "goto btServecUtil.java line336");
					// 主命令词
					mystrcmd[2] = "0xD0";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());

				} else if (mystrcmd[0].startsWith("0xF0")) {
					// 主命令词
					mystrcmd[2] = "0xF0";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());

				} else if (mystrcmd[0].startsWith("0x72")) {
					// 主命令词
					mystrcmd[2] = "0x72";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());

				} else if (mystrcmd[0].startsWith("0x81")) {
					// 主命令词
					mystrcmd[2] = "0x81";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());
				} else if (mystrcmd[0].startsWith("0x82")) {
					// 主命令词
					mystrcmd[2] = "0x82";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());
				} else if (mystrcmd[0].startsWith("0x83")) {
					// 主命令词
					mystrcmd[2] = "0x83";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());
				} else if (mystrcmd[0].startsWith("0x84")) {
					// 主命令词
					mystrcmd[2] = "0x84";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());
				} else if (mystrcmd[0].startsWith("0x85")) {
					// 主命令词
					mystrcmd[2] = "0x85";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
				} else if (mystrcmd[0].startsWith("0x00")) {
					// Pairing results come in under main command "0x00" and are sliced the same
					// way as the other types.
					WLog.d(TAG, "收到配对结果，解析之。。。");
					// 主命令词
					mystrcmd[2] = "0x00";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());
				} else if (mystrcmd[0].startsWith("0x87")) {
					// 主命令词
					mystrcmd[2] = "0x87";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());
				} else if (mystrcmd[0].startsWith("0x30")) {
					// 主命令词
					mystrcmd[2] = "0x30";
					// 从命令词
					mystrcmd[3] = mystrcmd[0].substring(4, 8);
					// 数据
					mystrcmd[4] = mystrcmd[0].substring(8, mystrcmd[0].length());
				}
			} else {
				mystrcmd[0] = "";
				mystrcmd[1] = strnew;
				mystrcmd[2] = "";
				mystrcmd[3] = "";
				mystrcmd[4] = "";
			}
			// The array always holds five non-null strings, because unset slots keep their ""
			// defaults.
			return mystrcmd;
		}

	
		/**
		 * Callers must handle Exception because of the throws clause; the body only casts the
		 * system service.
		 */
		public static TelecomManager getTelecomManager(Context context) throws Exception {
			return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		}

		/**
		 * The key-down and key-up events are sent as two ordered broadcasts, in that order, so a
		 * receiver sees one complete press. The permission argument limits delivery to receivers
		 * that hold CALL_PRIVILEGED.
		 */
		public static void answerPhoneHeadsethook(Context context) {
			// Simulate a press of the headset button to pick up the call
			Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

			// Release the headset button
			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
		}

		/**
		 * The ringer is silenced before the call is accepted. Any exception from either
		 * TelecomManager call passes to the caller.
		 */
		static void answerPhoneAidl(Context context) throws Exception {
			// Set up communication with the telephony service
			TelecomManager telecomManager = getTelecomManager(context);

			// Silence the ringer and answer the call!
			telecomManager.silenceRinger();
			telecomManager.acceptRingingCall();
		}

		
		//标记为已读
		public static void updateMsgRead(Context context,String _id){
			// appendEscapedSQLString quotes and escapes _id, so the selection reads _id='value'.
			// An empty id changes nothing, and any failure, such as a missing permission, is only
			// printed.
			try{
	       		ContentValues cv = new ContentValues();
	       		if(!"".equals(_id)){
					StringBuilder _str = new StringBuilder();    				
					_str.append("_id=");
					DatabaseUtils.appendEscapedSQLString(_str, _id);
					cv.put("read", 1);
					context.getContentResolver().update(Uri.parse("content://sms"),cv, _str.toString(), null);
	       		}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public static void sendMsg(Context mcontext,String phonenumber)
		{
			// Sends the text stored under edittext_preference_msg_info, or "default" when none is
			// set, through the phone's own service centre.
			String tempValue = mcontext.getSharedPreferences(SmartWatchApp.SHARED_PREFENCE,
	        		Context.MODE_PRIVATE).getString("edittext_preference_msg_info", "default");	        	
	        // Sent and delivery PendingIntents are null, so the result of the send is never
	        // reported back.
	        android.telephony.SmsManager sms = SmsManager.getDefault();
	        sms.sendTextMessage(phonenumber, null, tempValue, null, null);
	        
		}
	
		/**
		 * The result starts with the display name of the first matching phone row, followed by the
		 * titles of the groups that raw contact belongs to. It is empty when nothing matches or
		 * the query gives no cursor; callers read element 0 as the name.
		 */
		public static ArrayList<String> getContactNameFromPhoneBook(Context mContext,String phoneNum) 
		{
			ArrayList<String> arryPhone=new ArrayList<String>();
			ContentResolver cr = mContext.getContentResolver();
	 
			// Matches only rows whose stored NUMBER equals phoneNum exactly, so a differently
			// formatted number finds nothing.
			Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
					new String[] { phoneNum }, null);
			if (null == pCur) 
			{
				return arryPhone;
			}
	 
			// Only the first matching row is used, even when several contacts share the number.
			if (pCur.moveToFirst()) 
			{
				String contactName = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String conRaw_contaclid = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));   
				arryPhone.add(contactName);
				//获得联系人分组					
					if(contactName.length()>0){	  
				    // Group lookup runs only when the name is non-empty, and it reads the group
				    // ids from that raw contact's membership rows.
				    Cursor mCursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"}, "mimetype='vnd.android.cursor.item/group_membership' AND raw_contact_id = "+conRaw_contaclid, null,
				            null);
				    while (mCursor.moveToNext()) {
				        // One Groups query per membership row; the first title of each is appended
				        // to the list.
				        Cursor countCursor = cr.query(ContactsContract.Groups.CONTENT_URI, new String[]{"title"}, "_id="+mCursor.getInt(0), null, null);	        
				        int count = countCursor.getCount();			        
				        if (count > 0) {
				            countCursor.moveToNext();	            
				            arryPhone.add(countCursor.getString(0));
				        }	        
				        if(countCursor != null){
				        	countCursor.close();
				        }
				    }	
				    if(mCursor != null){
				    	mCursor.close();
				    }
					}	         
			}
	 
			if (pCur != null) {
				pCur.close();
			}
			return arryPhone;
		}
		/*根据点击事件 发送下一页数据*/
		public static void sendOnePageData(Context mContext,int VIEW_TYPE,String idx){
			// VIEW_TYPE 1 pages SMS, 2 the call log and 3 contacts, and any other value does
			// nothing. idx must parse as an int, or parseInt throws NumberFormatException.
			int index = Integer.parseInt(idx);
			if(VIEW_TYPE == 1){
				Log.e("Send Next Page Data","发送SMS翻页数据...");
				sendNextPageSMSData(mContext,index);
				Log.e("Send Next Page Data","SMS翻页数据发送完");
			}else if(VIEW_TYPE == 2){
				Log.e("Send Next Page Data","发送CallLog翻页数据...");
				sendNextPageCalllogData(mContext,index);
				Log.e("Send Next Page Data","CallLog翻页数据发送完");
			}else if(VIEW_TYPE == 3){
				Log.e("Send Next Page Data","发送Contact翻页数据...");
				sendNextPageContactData(mContext,index);
				Log.e("Send Next Page Data","Contact翻页数据发送完");
			}
		}

		private static void sendNextPageSMSData(Context mContext,int index) {
			// The limit is appended to the sort order, so the cursor holds at most index+4 rows,
			// newest first.
			Cursor csr = mContext.getApplicationContext().getContentResolver().query(
			        Uri.parse("content://sms"), 
			        new String[] { "_id", "thread_id", "address", "person", "read", "date", "status", "type",
			                "body" }, /* 需要检索的字符串数组 */
			        null, 
			        null, 
			        "date desc limit "+(index+4));
				if (csr != null){
					// Reads from position index until moveToPosition fails, so one page is at most
					// four messages. Example: index 8 gives limit 12 and sends rows 8 to 11; fewer
					// stored messages give a shorter page.
					while (csr.moveToPosition(index++)) {
						MsgInfo tempmsg = new MsgInfo();
						tempmsg.setId(csr.getInt(0));
						tempmsg.setThread_id(csr.getString(1));
						tempmsg.setAddress(csr.getString(2));
						// Each message's address is looked up in the contacts, and the first
						// element, the display name, becomes the person.
						ArrayList<String> arryTestPhone= getContactNameFromPhoneBook(mContext,tempmsg.getAddress());
						if(arryTestPhone !=null && arryTestPhone.size()> 0){
							tempmsg.setPerson(arryTestPhone.get(0));
						}
						tempmsg.setRead(csr.getString(4));
						tempmsg.setDate(ServiceUitl.getDateTimeStr(csr.getString(5)));					
						tempmsg.setStatus(csr.getString(6));
						tempmsg.setType(csr.getInt(7));
						tempmsg.setBody(csr.getString(8));
						
						ArrayList<String> sendmsg = new ArrayList<String>();
						sendmsg.add(String.valueOf(tempmsg.getId()));
						sendmsg.add(tempmsg.getAddress());
						sendmsg.add(tempmsg.getPerson());
						sendmsg.add(String.valueOf(tempmsg.getRead()));
						sendmsg.add(tempmsg.getBody());
						sendmsg.add(tempmsg.getDate());
	
						ArrayList<String> sendmsgcmd = new ArrayList<String>();
						// Sub commands 0x21 to 0x26 pair up by index with id, address, person,
						// read, body and date.
						sendmsgcmd.add("0x21");
						sendmsgcmd.add("0x22");
						sendmsgcmd.add("0x23");
						sendmsgcmd.add("0x24");
						sendmsgcmd.add("0x25");
						sendmsgcmd.add("0x26");
						// Each of the six fields is sent as its own frame under "msgID", with no
						// pause between frames.
						SendAllMsgs(sendmsg, sendmsgcmd, "msgID", 0);
						Log.e("sendNextPageSMSData method", "发送翻页短信："+tempmsg.toString());
					}

				}
				if (csr != null) {
					csr.close();
				}
		}
		private static void sendNextPageCalllogData(Context mContext,int index) {
			Uri uri = CallLog.Calls.CONTENT_URI;   
	        // Same paging scheme as the SMS reader, but limit index+6 gives pages of up to six
	        // calls.
	        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "date desc limit "+(index+6));  
	        while(cursor.moveToPosition(index++)){
				CallInfo call = new CallInfo();
				call.set_id(cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID)));
				call.set_number(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));// 电话号码
				call.set_date(ServiceUitl.getDateTimeStr(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))));// 换算日期
				call.set_duration(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)));// 通话时间
				call.set_new(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NEW)));
				ArrayList<String> arryTestPhone = getContactNameFromPhoneBook(mContext,call.get_number());
				if(arryTestPhone !=null && arryTestPhone.size()> 0){
					call.set_name(arryTestPhone.get(0));
				}

				call.set_type(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
				Log.e("sendNextPageCalllogData", call.toString());
				
				ArrayList<String> sendmsg = new ArrayList<String>();
				sendmsg.add(String.valueOf(call.get_id()));
				sendmsg.add(call.get_number());
				sendmsg.add(call.get_date());
				sendmsg.add(String.valueOf(call.get_name()));
				sendmsg.add(String.valueOf(call.get_type()));

				ArrayList<String> sendmsgcmd = new ArrayList<String>();
				sendmsgcmd.add("0x41");
				sendmsgcmd.add("0x42");
				sendmsgcmd.add("0x43");
				sendmsgcmd.add("0x44");
				sendmsgcmd.add("0x45");
				// Sub commands 0x41 to 0x45 pair up with id, number, date, name and type, sent
				// under "weicallID".
				SendAllMsgs(sendmsg, sendmsgcmd, "weicallID", 0);
				Log.e("sendNextPageCalllogData method", "发送翻页通话记录："+sendmsgcmd.toString());
	        }
	        cursor.close();
		}
		private static void sendNextPageContactData(Context mContext,int index) {
			
			// Contacts are paged only when the checkbox_preference_communicate_phone preference is
			// true; otherwise nothing is sent.
			boolean contactPhone = mContext.getSharedPreferences(SmartWatchApp.SHARED_PREFENCE,
					Context.MODE_PRIVATE).
					getBoolean("checkbox_preference_communicate_phone", false);
			if (contactPhone) {
				// Asks for at most index+6 rows starting at row index, which gives up to six
				// contacts.
				ArrayList<CommunicateInfo> arrayList_Phone = getPhoneContacts(mContext, "PHONE",index+6,index);
				if (arrayList_Phone.size() > 0) {
					int i = -1;
					// The post-increment in the test makes i run from 0 to size-1.
					while (i++ < arrayList_Phone.size() - 1) {
						ArrayList<String> mCommunicate = new ArrayList<String>();
						mCommunicate.add(arrayList_Phone.get(i).getDisplay_name());
						mCommunicate.add(arrayList_Phone.get(i).getP_number1());
						mCommunicate.add(arrayList_Phone.get(i).getP_number2());
						mCommunicate.add(arrayList_Phone.get(i).getP_number3());
						mCommunicate.add(arrayList_Phone.get(i).getP_attri());
						// The sixth field is always the constant "1".
						mCommunicate.add("1");

						ArrayList<String> mCommunicatecmds = new ArrayList<String>();
						mCommunicatecmds.add("0x51");
						mCommunicatecmds.add("0x52");
						mCommunicatecmds.add("0x53");
						mCommunicatecmds.add("0x54");
						mCommunicatecmds.add("0x55");
						mCommunicatecmds.add("0x56");

						SendAllMsgs(mCommunicate, mCommunicatecmds, "communicateID", 0);
						Log.e("sendNextPageContactData method", "发送翻页通话记录："+arrayList_Phone.get(i).toString());
					}
				}
			}
		}
		// 获得联系人（SIM卡或手机）
				public static ArrayList<CommunicateInfo> getPhoneContacts(Context mContext,String Type,int num,int startIndex) {
					ContentResolver resolver = mContext.getContentResolver();
					ArrayList<CommunicateInfo> arrayCommunicateInfos = new ArrayList<CommunicateInfo>();
					Uri myBaseuri = null;
					if (Type.equals("SIM")) {
						myBaseuri = Uri.parse("content://icc/adn");// 获取sims卡联系人
					} else {
						myBaseuri = ContactsContract.Contacts.CONTENT_URI;
					}

					// 查询联系人数据
					Cursor cursor = resolver.query(myBaseuri, null, null, null, "_id desc limit "+num);
					// Moving to startIndex-1 makes the first moveToNext below land on startIndex;
					// with 0 the cursor stays before the first row.
					if (startIndex != 0) {
						cursor.moveToPosition(startIndex-1);
					}
					// 循环遍历
					if (cursor.getCount() > 0) {

						while (cursor.moveToNext()) {

							CommunicateInfo tempCommunicateInfo = new CommunicateInfo();

							Long contactid = cursor.getLong(cursor.getColumnIndex("_id"));

							// SIM rows give only the name and one number; the other number fields
							// and the group name are set to "".
							if (Type.equals("SIM")) {
								String disName = cursor.getString(cursor.getColumnIndex("name"));
								tempCommunicateInfo.setDisplay_name(disName);
								tempCommunicateInfo.setP_number1(cursor.getString(cursor.getColumnIndex("number")));
								tempCommunicateInfo.setP_number2("");
								tempCommunicateInfo.setP_number3("");
								tempCommunicateInfo.setP_attri("");

							} else {
								// 得到联系人名称
								String disName = cursor.getString(cursor.getColumnIndex("display_name"));
								tempCommunicateInfo.setDisplay_name(disName);

								// Phone contacts also carry a photo, their numbers and a group
								// name.
								Long photoid = cursor.getLong(cursor.getColumnIndex("photo_id"));

								// 得到联系人头像Bitamp
								Bitmap contactPhoto = null;

								// photoid 大于0 表示联系人有头像
								if (photoid > 0) {
									// The photo stream is decoded and then closed. contactPhoto
									// stays null when the contact has no photo_id.
									Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
									InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
											uri);
									contactPhoto = BitmapFactory.decodeStream(input);
									try {
										if (input != null) input.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								tempCommunicateInfo.setContactPhoto(contactPhoto);

								// 得到手机号码(每个联系人可能存在多个号码
								if (cursor.getInt(cursor.getColumnIndex("has_phone_number")) > 0) {
									// 获得联系人的电话号码列表
									String[] PHONES_PROJECTION = new String[] { "data1", "raw_contact_id" };
									Uri myuri = null;
									if (Type.equals("SIM")) {
										myuri = Uri.parse("content://icc/adn");
									} else {
										myuri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
									}
									// Two identical phone queries: cursor1 is used to find the raw
									// contact for the group lookup, and phoneCursor to collect the
									// numbers.
									Cursor phoneCursor = resolver.query(myuri, PHONES_PROJECTION, "contact_id="
											+ contactid, null, null);

									Cursor cursor1 = resolver.query(myuri, PHONES_PROJECTION, "contact_id="
											+ contactid, null, null);

									if (cursor1 != null) { 
										if (cursor1.getCount() > 0) {
											cursor1.moveToFirst();
											// Groups are looked up for the raw contact of the
											// first phone row only.
											String raw_contact_id = cursor1.getString(cursor1.getColumnIndex("raw_contact_id"));
											Cursor groupCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
													new String[] { "data1" }, "mimetype='vnd.android.cursor.item/group_membership' AND raw_contact_id = "
															+ raw_contact_id, null, null);
											while (groupCursor.moveToNext())// 循环所有的组，然后查找组名
											{

												Cursor groupNameCursor = resolver.query(
														ContactsContract.Groups.CONTENT_URI,
														new String[] { "title" },
														"_id=" + groupCursor.getInt(0), null, null);

												int count = groupNameCursor.getCount();
												if (count > 0) {
													groupNameCursor.moveToNext();
													Log.e(TAG, groupNameCursor.getString(0));
													// Each group found overwrites P_attri, so the last
													// title read is the one kept.
													tempCommunicateInfo.setP_attri(groupNameCursor.getString(0));
												}

												if (groupNameCursor != null) {
													groupNameCursor.close();
												}
											}
											groupCursor.close();

											cursor1.close();
										}
									}

									if (phoneCursor != null) {

										ArrayList<String> tempPhoneNumber = new ArrayList<String>();

										while (phoneCursor.moveToNext()) {

											// 得到手机号码
											String phoneNumber = phoneCursor.getString(0);
											// Empty numbers are skipped, so they take none of the
											// three slots.
											if (TextUtils.isEmpty(phoneNumber))
												continue;
											tempPhoneNumber.add(phoneNumber);
										}

										if (tempPhoneNumber.size() > 0) {

											// Only the first three numbers are kept, in cursor
											// order; slots without a number are left unset.
											if (tempPhoneNumber.size() == 1) {
												tempCommunicateInfo.setP_number1(tempPhoneNumber.get(0));

											} else if (tempPhoneNumber.size() == 2) {
												tempCommunicateInfo.setP_number1(tempPhoneNumber.get(0));
												tempCommunicateInfo.setP_number2(tempPhoneNumber.get(1));
											} else {
												tempCommunicateInfo.setP_number1(tempPhoneNumber.get(0));
												tempCommunicateInfo.setP_number2(tempPhoneNumber.get(1));
												tempCommunicateInfo.setP_number3(tempPhoneNumber.get(2));
											}

										}
										phoneCursor.close();
									}
								}
							}

							// A contact is added even when it has no numbers or no photo.
							arrayCommunicateInfos.add(tempCommunicateInfo);
						}
					}
					cursor.close();
					return arrayCommunicateInfos;
				}
	}
