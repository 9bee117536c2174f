package com.welrora.util;

import android.util.Log;

import com.sun.mail.imap.IMAPFolder;
import com.welrora.modle.GmailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;

/**
 * Reads the account's inbox over IMAP (SSL). Any "mail.*" system property overrides the session
 * setting of the same name (e.g. mail.imaps.port).
 */
public class MailManager {
	private static final String TAG = "MailManager";
	public static final String IMAP_HOST = "imap.gmail.com";
	public static final int IMAP_PORT = 993;
	/** Highest UID handed out so far; n == 0 returns only mail above it. */
	private static long lastUid = 0;

	/**
	 * n > 0: the n newest inbox mails; n == 0: the mails new since the last call. Oldest first,
	 * each with its IMAP UID as number and state "1" when unread. Null on any failure.
	 */
	public static synchronized ArrayList<GmailInfo> Mailreceive(String user, String password, int n) {
		Properties props = new Properties();
		props.setProperty("mail.store.protocol", "imaps");
		props.setProperty("mail.imaps.host", IMAP_HOST);
		props.setProperty("mail.imaps.port", String.valueOf(IMAP_PORT));
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("mail.")) {
				props.setProperty(key, System.getProperty(key));
			}
		}
		Store store = null;
		try {
			store = Session.getInstance(props).getStore();
			store.connect(user, password);
			IMAPFolder inbox = (IMAPFolder) store.getFolder("INBOX");
			inbox.open(Folder.READ_ONLY);
			int total = inbox.getMessageCount();
			Message[] msgs;
			if (n > 0) {
				msgs = inbox.getMessages(Math.max(1, total - n + 1), total);
				lastUid = 0; // this account's newest mail, read below, is the new mark
			} else {
				msgs = inbox.getMessagesByUID(lastUid + 1, UIDFolder.LASTUID);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			ArrayList<GmailInfo> list = new ArrayList<GmailInfo>();
			for (Message m : msgs) {
				long uid = inbox.getUID(m);
				// "uid:*" always matches the newest mail, even when its uid is below the range
				if (n == 0 && uid <= lastUid) {
					continue;
				}
				Address[] from = m.getFrom();
				String sender = from != null && from.length > 0 && from[0] instanceof InternetAddress
						? ((InternetAddress) from[0]).getAddress() : "";
				Date date = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
				list.add(new GmailInfo(date != null ? sdf.format(date) : "", sender, user,
						m.getSubject() != null ? m.getSubject() : "", String.valueOf(uid),
						String.valueOf(total), String.valueOf(m.getMessageNumber()),
						m.isSet(Flags.Flag.SEEN) ? "0" : "1", ""));
				lastUid = Math.max(lastUid, uid);
			}
			inbox.close(false);
			return list;
		} catch (Exception e) {
			Log.e(TAG, "Mailreceive failed: " + e);
			return null;
		} finally {
			if (store != null) {
				try {
					store.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
