/*
 * Runs a local GreenMail IMAPS server seeded with one read and two unread messages, and registers
 * the same name as a device account. It then drives the mail account screen and the watch link to
 * check which mail frames reach the watch. The @Before step sets the server's port and a trust
 * setting as system properties, and the @After step clears them and stops the server, so each test
 * gets a fresh server and inbox. Two tests go through the app's screen and services; the third
 * calls MailManager.Mailreceive directly.
 */
package com.welrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.selnedor.smartwatch.R;
import com.welrora.modle.GmailInfo;
import com.welrora.service.EmailService;
import com.welrora.smartwatch.SmartEmailAccout;
import com.welrora.standin.ServiceHost;
import com.welrora.util.MailManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** The mail account's inbox (GreenMail, reached as imap.gmail.com through stubs/hosts) on the watch. */
@ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail's server socket asks for ciphers Conscrypt lacks
public class MailJobsTest extends AppTest {

	/**
	 * Used as the GreenMail login and as the device account name; the test expects the same text
	 * back in every 0x80/0x02 frame.
	 */
	private static final String ACCOUNT = "watch.owner@gmail.com";
	private GreenMail server;
	private MailFolder inbox;

	@Before
	public void startMailServer() throws Exception {
		// Port 0 leaves the choice of a free port to the system; the real port is read back from
		// getImaps() once the server has started.
		ServerSetup imaps = new ServerSetup(0, "127.0.0.1", "imaps");
		imaps.setServerStartupTimeout(20000); // the first start loads TLS classes in the sandbox
		server = new GreenMail(imaps);
		server.start();
		System.setProperty("mail.imaps.port", String.valueOf(server.getImaps().getPort()));
		// GreenMail serves its own certificate, so the client must accept it without a trusted
		// chain.
		System.setProperty("mail.imaps.ssl.trust", "*");
		GreenMailUser user = server.setUser(ACCOUNT, "secret");
		inbox = server.getManagers().getImapHostManager().getInbox(user);
		// The seeding order matters: only Lunch and Train are unread, and in the full list, newest
		// first, Read already comes last.
		deliver("Read already", true);
		deliver("Lunch", false);
		deliver("Train", false);
		// chooseAccount taps row 0 of the settings screen's list and expects this account there.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
	}

	@After
	public void stopMailServer() {
		System.clearProperty("mail.imaps.port");
		System.clearProperty("mail.imaps.ssl.trust");
		server.stop();
	}

	/**
	 * Appends straight into the server's inbox without going through SMTP. The read flag decides
	 * whether SEEN is set, and SEEN is what separates the unread mail sent first from the rest.
	 */
	private void deliver(String subject, boolean read) throws Exception {
		MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
		m.setFrom(new InternetAddress("friend@mail.example"));
		m.setSubject(subject);
		m.setText(subject);
		m.setSentDate(new Date());
		inbox.appendMessage(m, read ? new Flags(Flags.Flag.SEEN) : new Flags(), new Date());
	}

	/** Picks the account on the mail settings screen and types the password. */
	private void chooseAccount(String password) {
		SmartEmailAccout screen = Robolectric.buildActivity(SmartEmailAccout.class).setup().get();
		// Runs the work posted to the main looper so the account list is filled before it is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.findViewById(R.id.gmailaccout);
		shadowOf(list).performItemClick(0);
		// The row click opens a password dialog whose whole view is the EditText.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives the services time to act on the chosen account before the test goes on.
		ServiceHost.run(100);
	}

	@Test
	public void chosenAccountsMailReachesTheWatchAndAnswersItsRequests() {
		launchConnected();
		chooseAccount("secret");
		assertTrue("EmailService restarted", ServiceHost.isRunning(EmailService.class));
		// One 0x80/0x07 frame arrives per unread message, so two frames mean Lunch and Train, and
		// nothing else, have been sent.
		assertTrue("unread mail sent", ServiceHost.runUntil(() -> watch.frames("0x80", "0x07").size() == 2, 30000));
		assertEquals(List.of("Lunch", "Train"), texts("0x80", "0x03"));
		assertEquals(List.of(ACCOUNT, ACCOUNT), texts("0x80", "0x02"));
		assertEquals(List.of("1", "1"), texts("0x80", "0x07"));
		// The 0x80/0x04 frames come in the same order as the subjects, so index 1 is Train's id;
		// it is sent back further down.
		String trainUid = texts("0x80", "0x04").get(1);

		// Recorded frames are cleared so that the answer to the next request is counted from zero.
		// That answer lists all three messages, newest first, and marks the read one with 0.
		watch.forgetFrames();
		watch.send("0x84", "0x40", "");
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x80", "0x07").size() == 3, 3000));
		assertEquals(List.of("Train", "Lunch", "Read already"), texts("0x80", "0x03"));
		assertEquals(List.of("1", "1", "0"), texts("0x80", "0x07"));

		// Each 0x83/0x30 request gets one 0x85/0x50 reply. The first reply says 2; after 0x82/0x20
		// with Train's id, the next reply says 1.
		watch.send("0x83", "0x30", "");
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x85", "0x50").size() == 1, 3000));
		watch.send("0x82", "0x20", trainUid);
		watch.send("0x83", "0x30", "");
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x85", "0x50").size() == 2, 3000));
		assertEquals(List.of("2", "1"), texts("0x85", "0x50"));
	}

	@Test
	public void wrongPasswordSendsNothing() {
		launchConnected();
		chooseAccount("wrong");
		watch.send("0x84", "0x40", "");
		watch.send("0x83", "0x30", "");
		ServiceHost.run(22000); // the inbox is read every 20 s
		assertTrue(ServiceHost.isRunning(EmailService.class));
		// A null sub code matches every sub code, so the failed login produced no 0x80 frames at
		// all and no 0x85 replies.
		assertEquals(List.of(), watch.frames("0x80", null));
		assertEquals(List.of(), watch.frames("0x85", null));
	}

	@Test
	public void laterReadsReturnOnlyTheNewMail() throws Exception {
		// The first read returns all three seeded messages. A later read with 0 returns nothing
		// until Boat is delivered, and then only Boat.
		assertEquals(3, MailManager.Mailreceive(ACCOUNT, "secret", 10).size());
		assertEquals(0, MailManager.Mailreceive(ACCOUNT, "secret", 0).size());
		deliver("Boat", false);
		List<GmailInfo> got = MailManager.Mailreceive(ACCOUNT, "secret", 0);
		assertEquals(1, got.size());
		assertEquals("Boat", got.get(0).getGcontents());
	}
}
