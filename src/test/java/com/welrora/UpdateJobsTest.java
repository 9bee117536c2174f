/*
 * Checks the update paths end to end: the firmware sender against the watch, the app update check
 * and download against WebServices, and the file log on disk. Results are read from the watch's
 * frames and received bytes, from log lines under the AppUpdater tag, and from the files the code
 * writes.
 */
package com.welrora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrora.smartwatch.AppUpdater;
import com.welrora.smartwatch.FirmwareUpdater;
import com.welrora.util.WLog;
import com.welrora.standin.ServiceHost;
import com.welrora.standin.WebServices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class UpdateJobsTest extends AppTest {

	@Test
	public void firmwareUpdateRunsToItsEndTwiceInARow() throws Exception {
		byte[] file;
		// The asset the watch must end up holding byte for byte.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("encrypt-soar-gg230.bin")) {
			file = in.readAllBytes();
		}
		// Set before connecting, so the version query that follows the connect leads to the update
		// dialog.
		watch.firmwareVersion = "V1.3-N-P7";
		launchConnected();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the version query after connecting
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				// Round two queries again, since the first query only followed the connect; both
				// rounds must then run the same way.
				FirmwareUpdater.getInstance().queryFirmwareVer();
			}
			assertTrue(ServiceHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Exactly one 0x30/0x03 frame is expected per send, which is why frames are forgotten
			// after each round.
			assertTrue(ServiceHost.runUntil(() -> watch.frames("0x30", "0x03").size() == 1, 10000));
			assertArrayEquals(file, watch.firmware());
			// The UpdateThread must have stopped and the updater returned to STATE_NONE before a
			// second round can start.
			assertTrue("the sender ended", ServiceHost.runUntil(() -> !sending(), 2000));
			assertEquals(FirmwareUpdater.STATE_NONE, FirmwareUpdater.getState());
			watch.forgetFrames();
		}
	}

	private static boolean sending() {
		// Scans every live thread of the JVM for an UpdateThread.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof FirmwareUpdater.UpdateThread && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** The main screen's start checks the update server's version file: newer only for a higher code. */
	@Test
	public void appUpdateCheckReportsANewerVersionOnlyForAHigherCode() throws Exception {
		WebServices.start();
		launch();
		assertTrue(ServiceHost.runUntil(() -> logged("有新版本，询问是否需要升级？"), 5000));
		ShadowLog.clear();
		// Raising the installed versionCode to 2 makes the check report no update; the log was
		// cleared first so only this launch's lines count.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		launch();
		assertTrue(ServiceHost.runUntil(() -> logged("不需要升级"), 5000));
		assertTrue(!logged("有新版本，询问是否需要升级？"));
	}

	/** The latest screen's handler follows the download; a package sent with no length is saved whole. */
	@Test
	public void appUpdateDownloadsThePackageForTheLatestScreen() throws Exception {
		WebServices.start();
		launch();
		assertTrue(ServiceHost.runUntil(() -> logged("有新版本，询问是否需要升级？"), 5000));
		List<Integer> got = new ArrayList<>();
		AppUpdater.newInstance(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records every message code; the wait ends once code 2 arrives, after which the
				// saved file must equal the served package.
				got.add(msg.what);
			}
		}).startDownload();
		assertTrue(ServiceHost.runUntil(() -> got.contains(2), 5000));
		assertArrayEquals(WebServices.apk(), Files.readAllBytes(new File(AppUpdater.LOCAL_TEMP_DIR, "smartwatch-1.1.apk").toPath()));
	}

	private static boolean logged(String msg) {
		return ShadowLog.getLogsForTag("AppUpdater").stream().anyMatch(l -> l.msg.equals(msg));
	}

	@Test
	public void fileLogHoldsTheLines() throws Exception {
		String line = "line " + System.nanoTime();
		WLog.d("UpdateJobsTest", line);
		WLog.e("UpdateJobsTest", line);
		File dir = new File(WLog.LOG_FILE_PATH).getParentFile();
		String text = "";
		// All files named smartwatch-log- plus 8 digits beside LOG_FILE_PATH are read, so the test
		// does not rely on which file took the lines; the nanoTime text keeps files from earlier
		// runs from matching.
		for (File f : dir.listFiles((d, name) -> name.matches("smartwatch-log-\\d{8}"))) {
			text += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		assertTrue(text, text.contains("[D][UpdateJobsTest]") && text.contains("[E][UpdateJobsTest]") && text.contains(":" + line + "\r\n"));
	}
}
