/*
 * Shows a remote-download web page in a WebView and acts on the links the user follows. A NEWSITE
 * link yields a remote id, which the application either reports as already present or downloads.
 * An Rtype link is turned into a file URL that is handed to playURL. Download progress comes back
 * as messages through a WeakRefHandler into handlerMessage, which drives a progress dialog and
 * shows a finish toast or an error dialog.
 */
package com.welrilio.irplay.builtin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welrilio.irplay.controller.IRApp;
import com.welrilio.irplay.controller.WeakRefHandler;
import com.welrilio.irplay.data.IRPLAY;
import com.welrilio.irplay.model.IOnHandlerMessage;

import java.util.StringTokenizer;

public class DownloadActivity extends Activity implements IOnHandlerMessage {

	public class IRWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Both link kinds are caught as navigation starts, before the target page has loaded.
			if (url.matches(".*iphone/NEWSITE.*")
					|| url.matches(".*phoneno=&/NEWSITE.*")) {
				// the remote id follows the NEWSITE marker
				String[] token = url.split("NEWSITE", 2);
				// A limit of 2 leaves an empty second part when the URL ends at the marker, and
				// such links are ignored.
				if (token[1].length() == 0) {
					return;
				}
				// All slashes are stripped, so "…NEWSITE/42/" gives the id "42".
				String id = token[1].replace("/", "");
				// Navigates back to the start page so the link's own page is not left showing.
				loadStartPage();
				if (mIRApp.hasRemote(id)) {
					showExistDialog();
				} else {
					mIRApp.downloadRemote(id, mHandler);
				}
			} else if (url.matches(".*&Rtype=.*")) {
				// The URL is split on both '=' and '&', and the category, model and name are taken
				// as the 3rd, 5th and 7th tokens.
				StringTokenizer token = new StringTokenizer(url, "=&");
				// Seven tokens are needed because reading past the last one would throw
				// NoSuchElementException.
				if (token.countTokens() < 7) {
					return;
				}
				token.nextToken();
				token.nextToken();
				String category = token.nextToken() + '/';
				token.nextToken();
				String model = token.nextToken() + '/';
				token.nextToken();
				String name = token.nextToken() + ".isi";

				// For example, category "TV", model "A1" and name "Power" give
				// ".../macsolution/TV/A1/Power.isi".
				String rurl = "http://www.remotes.example:5000/macsolution/"
						+ category + model + name;
				mIRApp.playURL(rurl);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A page that fails to load closes the whole activity.
			Toast.makeText(getApplicationContext(),
					R.string.web_failed_load_page, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private IRApp mIRApp;
	private WeakRefHandler mHandler;

	private WebView mWebView;
	private AlertDialog mExistDialog;
	private AlertDialog mErrorDialog;
	private ProgressDialog mDownloadDialog;

	private static final String URL = "http://www.remotes.example:5000/RemoteControl/iphone/newDownload_test.asp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mIRApp = (IRApp) getApplication();
		mHandler = new WeakRefHandler(this);
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new IRWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		loadStartPage();
		setContentView(mWebView);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case IRPLAY.HANDLER_DOWNLOAD_START:
			// arg1 carries the total step count and becomes the dialog's maximum.
			showDownloadDialog(msg.arg1);
			break;
		case IRPLAY.HANDLER_DOWNLOAD_PROGRESS:
			// Each progress message advances the bar by one step and relies on the START message
			// having created the dialog.
			mDownloadDialog.incrementProgressBy(1);
			break;
		case IRPLAY.HANDLER_DOWNLOAD_FINISH:
			mDownloadDialog.dismiss();
			Toast.makeText(getApplicationContext(),
					R.string.web_download_finish, Toast.LENGTH_SHORT).show();
			break;
		case IRPLAY.HANDLER_DOWNLOAD_ERROR_TOKENCOUNT:
			// Sent before the download starts, so no progress dialog may be shown yet.
			if (mDownloadDialog != null) mDownloadDialog.dismiss();
			showErrorDialog(R.string.web_download_error_tokencount);
			break;
		case IRPLAY.HANDLER_DOWNLOAD_ERROR_DATABASE:
			// Also sent when the download fails before its progress dialog is shown.
			if (mDownloadDialog != null) mDownloadDialog.dismiss();
			showErrorDialog(R.string.web_download_error_database);
			break;
		}
	}

	private void loadStartPage() {
		mWebView.loadUrl(URL);
	}

	private void showExistDialog() {
		// Built once and reused; its button reloads the start page.
		if (mExistDialog == null) {
			mExistDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.web_has_remote)
					.setNeutralButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadStartPage();
								}
							}).setCancelable(false).create();
		}
		mExistDialog.show();
	}

	private void showErrorDialog(int resId) {
		// A single dialog is reused, and only its message is replaced on each call.
		if (mErrorDialog == null) {
			mErrorDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setNeutralButton(R.string.confirm, null).create();
		}
		mErrorDialog.setMessage(getString(resId));
		mErrorDialog.show();
	}

	private void showDownloadDialog(int max) {
		// A new dialog is created for every download, replacing the reference to any earlier one.
		mDownloadDialog = new ProgressDialog(this);
		mDownloadDialog.setTitle(R.string.web_download_title);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setMax(max);
		mDownloadDialog.setProgress(0);
		mDownloadDialog.show();
	}

}
