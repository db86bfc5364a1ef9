/*
 * Drives the browser activity under Robolectric by first entering it from the splash screen, then
 * calls its WebViewClient and WebChromeClient callbacks directly and checks the results through
 * shadow state: last loaded URL, goBack/goForward/reload counts, button background resource ids,
 * toasts, dialogs, started intents and broadcasts. The @Before step builds a fresh activity for
 * every test, so the fields are never shared between tests. The upload test needs native graphics
 * to write a real JPEG, and a media provider registered before the camera branch runs.
 */
package com.eldero.android.kuangqu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Expected first page of the activity, and the base for every other URL the tests feed in.
	 */
	private static final String PORTAL = "http://portal.example";
	private MainActivity main;
	private WebView webView;
	private ShadowWebView page;
	private WebViewClient client;

	@Before
	public void openFromSplash() {
		Splash splash = SplashTest.launch().get();
		splash.findViewById(R.id.splash_filpin).performClick();
		// The intent the splash started on the click is reused as is, so MainActivity sees
		// whatever extras the splash put on it.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivityForResult().intent).setup().get();
		webView = main.findViewById(R.id.content_webview);
		page = shadowOf(webView);
		client = page.getWebViewClient();
	}

	@Test
	public void browse() {
		assertEquals(PORTAL, page.getLastLoadedUrl());
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertTrue(settings.getBuiltInZoomControls());
		assertEquals(17, settings.getDefaultFontSize());
		assertEquals(main.getDir("database", 0).getPath(),
				((RoboWebSettings) settings).getGeolocationDatabasePath());

		// Returning true means the activity handles the link itself, and the URL then shows up as
		// loaded into the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, PORTAL + "/news"));
		assertEquals(PORTAL + "/news", page.getLastLoadedUrl());

		String mail = PORTAL + "/jact/front/front_mailpubdetail?id=1";
		client.onPageStarted(webView, PORTAL + "/mail", null);
		client.onLoadResource(webView, mail);
		assertEquals(PORTAL + "/news", page.getLastLoadedUrl());
		// The mail-detail resource is loaded as a page only on its second onLoadResource after the
		// page start; the first leaves the last URL at /news.
		client.onLoadResource(webView, mail);
		assertEquals(mail, page.getLastLoadedUrl());
	}

	@Test
	public void navigate() {
		ImageView back = main.findViewById(R.id.webview_goback_btn);
		ImageView forward = main.findViewById(R.id.webview_forword_btn);
		// With an empty history the clicks must not reach goBack or goForward.
		back.performClick();
		forward.performClick();
		assertEquals(0, page.getGoBackInvocations());
		assertEquals(0, page.getGoForwardInvocations());

		page.pushEntryToHistory(PORTAL);
		page.pushEntryToHistory(PORTAL + "/news");
		// Button images follow the history only when onPageFinished runs, so it is called after
		// the entries are pushed.
		client.onPageFinished(webView, PORTAL + "/news");
		assertEquals(R.drawable.webview_goback, shadowOf(back.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.content_linkweb_nogoforword, shadowOf(forward.getBackground()).getCreatedFromResId());

		back.performClick();
		assertEquals(1, page.getGoBackInvocations());
		// After one goBack the shadow history has a forward entry, so the icons swap once the page
		// finishes.
		client.onPageFinished(webView, PORTAL);
		assertEquals(R.drawable.content_linkweb_nogoback, shadowOf(back.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.webview_goforword, shadowOf(forward.getBackground()).getCreatedFromResId());
		forward.performClick();
		assertEquals(1, page.getGoForwardInvocations());

		main.findViewById(R.id.webview_refresh_btn).performClick();
		assertEquals(1, page.getReloadInvocations());
	}

	@Test
	public void loadErrorShowsTheNoDataPanel() {
		View nodata = main.findViewById(R.id.content_nodata);
		assertEquals(View.GONE, nodata.getVisibility());
		// -6 and -2 match WebViewClient.ERROR_CONNECT and ERROR_HOST_LOOKUP; either hides the
		// WebView, but only the host-lookup error raises a toast.
		client.onReceivedError(webView, -6, "connect", PORTAL);
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, nodata.getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		client.onReceivedError(webView, -2, "host lookup", PORTAL);
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.webview_refresh_btn).performClick();
		// Refresh alone does not restore the views; the next onPageStarted shows the WebView again
		// and hides the panel.
		client.onPageStarted(webView, PORTAL, null);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, nodata.getVisibility());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		// Only the back key is consumed; other keys fall through with false.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出程序", shadowOf(dialog).getTitle().toString());
		assertEquals("是否退出应用？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button handlers are posted to the main looper, so it is idled before checking
		// isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadHandsThePickedFileToThePage() throws Exception {
		List<Uri> received = new ArrayList<>();
		ValueCallback<Uri> callback = received::add;
		WebChromeClient chrome = page.getWebChromeClient();
		// openFileChooser with this three-argument signature is looked up on the concrete client
		// class, since the test cannot call it through the WebChromeClient type.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
		open.setAccessible(true);
		ShadowActivity activity = shadowOf(main);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

		// A second request while the first chooser is pending starts no second activity, as the
		// null check below proves.
		open.invoke(chrome, callback, "image/*", "");
		open.invoke(chrome, callback, "image/*", "");
		ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
		assertNull(activity.getNextStartedActivityForResult());
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals("附件上传", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
		// The camera capture intent is offered first among the initial intents; the main intent
		// picks content.
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri file = Uri.parse("content://files/report.pdf");
		activity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(Arrays.asList(file), received);

		open.invoke(chrome, callback, "image/*", "");
		chooser = activity.getNextStartedActivityForResult();
		// The activity creates the camera output file in DCIM/gt-browser-photos before starting
		// the chooser; the last one by sorted path is taken as it, and a 4x4 JPEG is written there
		// to stand for the shot.
		File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gt-browser-photos").listFiles();
		Arrays.sort(photos);
		File photo = photos[photos.length - 1];
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with no data means the camera path: the callback gets the photo's file Uri and
		// a media-scan broadcast is sent for it.
		activity.receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(photo), received.get(1));
		Intent scan = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(photo), scan.getData());

		open.invoke(chrome, callback, "image/*", "");
		chooser = activity.getNextStartedActivityForResult();
		// A cancel still calls the callback, with null, so the page's pending request is released
		// and a later chooser can open.
		activity.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(3, received.size());
		assertNull(received.get(2));

		List<Uri[]> picked = new ArrayList<>();
		// The newer callback follows the same rule: true when a chooser starts, false while one is
		// pending, and null rather than an empty array on cancel.
		assertTrue(chrome.onShowFileChooser(webView, picked::add, null));
		assertFalse(chrome.onShowFileChooser(webView, picked::add, null));
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
		assertTrue(chrome.onShowFileChooser(webView, picked::add, null));
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, picked.size());
		assertArrayEquals(new Uri[] { file }, picked.get(0));
		assertNull(picked.get(1));
	}
}
