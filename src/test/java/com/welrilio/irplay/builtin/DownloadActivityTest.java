/*
 * Drives DownloadActivity by calling its WebViewClient the way page loads would, with StubServer
 * serving remote files from a folder. It checks what each kind of link saves, plays or shows.
 */
package com.welrilio.irplay.builtin;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrilio.irplay.controller.IRApp;
import com.welrilio.irplay.view.RemoteImageButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.IrEmitter;
import stubs.StubServer;

import static com.welrilio.irplay.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	/**
	 * Links are built from this prefix plus a tail: NEWSITE<n>/ names remote n, and
	 * newDownload_test.asp names a code to try.
	 */
	private static final String CATALOG = "http://www.remotes.example:5000/RemoteControl/iphone/";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private DownloadActivity activity;
	private WebView webView;
	private WebViewClient client;

	private void open(File folder) throws Exception {
		StubServer.serve(folder);
		activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		// The WebView is taken as the content's first child, and its client is called directly
		// instead of loading pages.
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		client = shadowOf(webView).getWebViewClient();
	}

	private String latestDialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void remoteLinkSavesRemoteOnceWithProgress() throws Exception {
		open(StubServer.DEFAULT_FOLDER);
		client.onPageStarted(webView, CATALOG + "NEWSITE1/", null);
		// The finish toast marks the end of the whole download.
		waitFor(() -> activity.getString(R.string.web_download_finish).equals(ShadowToast.getTextOfLatestToast()));

		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Max and progress are both 6: the dialog has counted every step by the time the toast
		// shows.
		assertEquals(6, progress.getMax());
		assertEquals(6, progress.getProgress());
		for (String name : new String[] {"wapsh0.cfg", "bg.png", "0.png", "1.png"}) {
			assertTrue(name, new File(activity.getFilesDir(), "1/" + name).isFile());
		}
		IRApp app = (IRApp) activity.getApplication();
		assertEquals("TV Remote", app.getRemoteList().get(0).getName());
		// Table R1 holds one row per button, placed by libIRPlay's list from wapsh0.cfg.
		RemoteImageButton[] buttons = app.getRemoteData("1");
		assertEquals(2, buttons.length);
		assertEquals(500, buttons[1].getPosY());
		assertArrayEquals(Files.readAllBytes(new File(StubServer.DEFAULT_FOLDER, "remotes/1/wapsh0.cfg").toPath()),
				Files.readAllBytes(new File(activity.getFilesDir(), "1/wapsh0.cfg").toPath()));

		// A second link to the same remote only shows the already-saved dialog and adds nothing.
		client.onPageStarted(webView, CATALOG + "NEWSITE1/", null);
		assertEquals(activity.getString(R.string.web_has_remote), latestDialogMessage());
		assertEquals(1, app.getRemoteList().size());
	}

	@Test
	public void linksOpenedTogetherSaveEachRemoteWhateverPathPrecedesMarker() throws Exception {
		open(StubServer.DEFAULT_FOLDER);
		// Both links are started before either finishes, and the first has an extra path segment
		// before NEWSITE1. Both remotes are still saved, and the list holds them as 1 then 2.
		client.onPageStarted(webView, "http://www.remotes.example:5000/RemoteControl/TV/iphone/NEWSITE1/", null);
		client.onPageStarted(webView, CATALOG + "NEWSITE2/", null);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		IRApp app = (IRApp) activity.getApplication();
		assertEquals("1", app.getRemoteList().get(0).getNumber());
		assertEquals("2", app.getRemoteList().get(1).getNumber());
	}

	@Test
	public void downloadErrorsShowDialogAndSaveNothing() throws Exception {
		File remote = temp.newFolder("remotes", "9");
		// This one-line filenum.txt is what leads to the token-count error below; the remote's
		// folder is not left behind.
		Files.write(new File(remote, "filenum.txt").toPath(), "1,0\n".getBytes());
		open(temp.getRoot());
		client.onPageStarted(webView, CATALOG + "NEWSITE9/", null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals(activity.getString(R.string.web_download_error_tokencount), latestDialogMessage());
		assertTrue(((IRApp) activity.getApplication()).getRemoteList().isEmpty());
		assertFalse(new File(activity.getFilesDir(), "9").exists());

		// A remote that the server lacks: the download fails at its first file.
		ShadowAlertDialog.reset();
		client.onPageStarted(webView, CATALOG + "NEWSITE8/", null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.web_download_error_database), latestDialogMessage());
		assertTrue(((IRApp) activity.getApplication()).getRemoteList().isEmpty());
	}

	@Test
	public void tryLinkPlaysCodeAndOtherLinksDoNothing() throws Exception {
		IrEmitter.install();
		open(StubServer.DEFAULT_FOLDER);
		client.onPageStarted(webView, CATALOG + "newDownload_test.asp?phoneno=&model=NEC", null);
		// Gives any background send time to happen before asserting that nothing was sent.
		Thread.sleep(300);
		assertTrue(IrEmitter.SENT.isEmpty());
		assertEquals(null, ShadowDialog.getLatestDialog());

		// With Rtype and name present the code is sent: 342 cycles at 38029 Hz become 8993 µs.
		client.onPageStarted(webView, CATALOG + "newDownload_test.asp?phoneno=&Rtype=TV&model=NEC&name=POWER", null);
		waitFor(() -> IrEmitter.SENT.size() == 1);
		assertEquals(342 * 1000000 / 38029, IrEmitter.SENT.get(0).pattern[0]);
	}

	@Test
	public void pageThatFailsToLoadShowsToastAndCloses() throws Exception {
		open(StubServer.DEFAULT_FOLDER);
		// A host lookup failure shows a toast and closes the screen.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", CATALOG);
		assertEquals(activity.getString(R.string.web_failed_load_page), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
