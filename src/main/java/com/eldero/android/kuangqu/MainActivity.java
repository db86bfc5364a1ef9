/*
 * Hosts one web address in a WebView with back, forward and refresh buttons, and swaps to a
 * no-data panel when a load fails. onCreate binds the views, then initWebView configures settings,
 * attaches the page and chrome clients, and loads the start address. A file input in the page
 * opens a chooser that offers a camera capture alongside a content picker. The page's pending
 * callback waits in mUploadMessage until onActivityResult hands it the picked Uri, the captured
 * photo's file Uri, or null. Pressing Back asks for confirmation before closing rather than
 * stepping through web history.
 */
package com.eldero.android.kuangqu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;

public class MainActivity extends Activity implements View.OnClickListener {
	protected LinearLayout nodataLinear;
	private String url = "http://portal.example";
	private WebView webView;
	private ImageView gobackBtn;
	private ImageView forwordBtn;
	private ImageView refreshBtn;
	/**
	 * Set by onPageStarted and cleared after every onLoadResource, so onLoadResource can tell
	 * whether a page start came just before the current resource.
	 */
	private boolean pageStarted = false;
	/**
	 * Path the camera intent was told to write to, or empty when no capture is recorded; filename
	 * holds its last segment, used as the gallery title.
	 */
	private String mCameraFilePath = "";
	private String filename = "";
	/**
	 * Pending file-input callback from the page; while it is non-null, further chooser requests
	 * are ignored until onActivityResult clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private static final int FILECHOOSER_RESULTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views must be bound first, since initWebView attaches listeners to them.
		findViewById();
		initWebView();
	}

	// 获取控件id
	private void findViewById() {
		gobackBtn = (ImageView) findViewById(R.id.webview_goback_btn);
		forwordBtn = (ImageView) findViewById(R.id.webview_forword_btn);
		refreshBtn = (ImageView) findViewById(R.id.webview_refresh_btn);
		webView = (WebView) findViewById(R.id.content_webview);
		nodataLinear = (LinearLayout) findViewById(R.id.content_nodata);
	}

	// 给网页添加属性
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 支持变焦
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// 设置字体大小
		webSettings.setDefaultFontSize(17);
		// 设置图片可加载
		webSettings.setLoadsImagesAutomatically(true);
		// JS设置
		webSettings.setJavaScriptEnabled(true);
		// 默认缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 隐藏缩放控制按钮
		webSettings.setDisplayZoomControls(false);
		// 启用数据库
		webSettings.setDatabaseEnabled(true);
		// 获取路径
		String dir = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		// webview定位
		webSettings.setGeolocationEnabled(true);
		// The geolocation store goes into the app-private "database" directory obtained just
		// above.
		webSettings.setGeolocationDatabasePath(dir);
		// html5
		webSettings.setDomStorageEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLongClickable(true);

		webView.setWebViewClient(new MyWebViewClient());
		gobackBtn.setOnClickListener(this);
		forwordBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		webView.setWebChromeClient(new WebChromeClient() {

					public void openFileChooser(ValueCallback<Uri> uploadMsg) {
						openFileChooser(uploadMsg, "");
					}

					// Only a request arriving while none is pending opens the chooser. The picker
					// goes in as EXTRA_INTENT and the camera intent as an extra initial option, so
					// both are offered. Each opening calls takePhoto, which records a fresh target
					// path.
					public void openFileChooser(ValueCallback<Uri> uploadMsg,
							String acceptType) {
						if (mUploadMessage == null) {
							mUploadMessage = uploadMsg;
							Intent i = new Intent(Intent.ACTION_GET_CONTENT);
							i.addCategory(Intent.CATEGORY_OPENABLE);
							i.setType("*/*");
							Intent cameraIntent = takePhoto();
							Intent chooserIntent = createChooserIntent(cameraIntent);
							chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
							startActivityForResult(
									chooserIntent,
									FILECHOOSER_RESULTCODE);
						}
					}

					public void openFileChooser(ValueCallback<Uri> uploadMsg,
							String acceptType, String capture) {
						openFileChooser(uploadMsg, acceptType);
					}

					@Override
					public boolean onShowFileChooser(WebView view,
							final ValueCallback<Uri[]> filePathCallback,
							FileChooserParams fileChooserParams) {
						// Adapts the single-Uri callback to the array form: null passes through as
						// null, and a Uri becomes a one-element array.
						ValueCallback<Uri> uploadMsg = new ValueCallback<Uri>() {
							public void onReceiveValue(Uri value) {
								filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
							}
						};
						openFileChooser(uploadMsg);
						// True only when this adapter became the pending callback; if another
						// request was already pending, openFileChooser ignored it and false is
						// returned.
						return mUploadMessage == uploadMsg;
					}
				});
		// 如果url不为空，加载网络信息
		if (url == null || "".equals(url)) {
			Toast.makeText(this, "此信息无外链地址", Toast.LENGTH_SHORT).show();
		} else {
			webView.clearView();
			webView.loadUrl(url);
		}

	}

	@SuppressLint("ResourceAsColor")
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 在webview中打开
			
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The page is hidden and the no-data panel shown until onPageStarted reverses this on
			// the next load; only host lookup failures also get a toast.
			webView.setVisibility(View.GONE);
			nodataLinear.setVisibility(View.VISIBLE);
			if (errorCode == ERROR_HOST_LOOKUP) {
				Toast.makeText(MainActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageFinished(WebView view, String url) {
			// Button images are refreshed once each page finishes, when the history state is
			// settled.
			if (webView.canGoBack()) {
				gobackBtn.setBackgroundResource(R.drawable.webview_goback);
			} else {
				gobackBtn.setBackgroundResource(R.drawable.content_linkweb_nogoback);
			}
			if (webView.canGoForward()) {
				forwordBtn.setBackgroundResource(R.drawable.webview_goforword);
			} else {
				forwordBtn.setBackgroundResource(R.drawable.content_linkweb_nogoforword);
			}
			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			pageStarted = true;
			webView.setVisibility(View.VISIBLE);
			nodataLinear.setVisibility(View.GONE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {

			super.onLoadResource(view, url);
			// Reloads a matching mail-detail resource as the main page only if no page start came
			// since the previous resource. For example, after a start the first such resource sees
			// true and is skipped; a later matching resource with no new start sees false and is
			// loaded.
			if (url.contains("jact/front/front_mailpubdetail?") && !pageStarted) {
				webView.loadUrl(url);
			}
			pageStarted = false;
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.webview_goback_btn:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.webview_forword_btn:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.webview_refresh_btn:
			// Refresh does nothing when no start address is set.
			if (url != null && !"".equals(url)) {
				webView.reload();
			}
			break;

		default:
			break;
		}
	}

	// 按返回键弹出退出确认框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		boolean isOK = false;
		// Back is always consumed here: the dialog's confirm button finishes the activity and
		// cancel only dismisses it. Other keys return false, leaving them unhandled by this
		// method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出程序");
			builder.setMessage("是否退出应用？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			isOK = true;
		}

		return isOK;
	}
	

	  /**
	   * Builds a camera capture intent that writes to a new timestamped file in a folder under the
	   * public DCIM directory, for example DCIM/gt-browser-photos/1700000000000.jpg. The path and
	   * name are stored in fields for onActivityResult, and each call replaces the previous ones.
	   */
	  public Intent takePhoto() {
		    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    takePhotoIntent.putExtra(Intent.EXTRA_TITLE, "TakePhoto");
		    takePhotoIntent.putExtra("mime_type", "image/jpg");
		    // Create the File where the photo should go
		    File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		        photoDir = new File(photoDir.getAbsolutePath()+File.separator+"gt-browser-photos");
		        photoDir.mkdirs();
		        filename = System.currentTimeMillis() + ".jpg";
		        mCameraFilePath = photoDir.getAbsolutePath() + File.separator + filename;
		        Uri fileUri = Uri.fromFile(new File(mCameraFilePath));
		        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		    return takePhotoIntent;
		  }

		  /**
		   * The given intents become extra initial options; the caller supplies the main intent
		   * through EXTRA_INTENT.
		   */
		  private Intent createChooserIntent(Intent... intents) {
		    Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		    chooser.putExtra(Intent.EXTRA_TITLE, "附件上传");
		    return chooser;
		  }
	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only check here if it's the chooser (containing camera + file browser)
	    if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
	      return;
	    }

	    // A cancelled result or one with no intent counts as no Uri.
	    Uri result = ((intent == null || resultCode != RESULT_OK) ? null
	        : intent.getData());

	    // A successful result with no Uri while a camera path is recorded is taken as a capture.
	    // The photo is added to the media store, a media scan is requested, and the page gets the
	    // file Uri. The capture fields are then cleared.
	    if (result == null && resultCode == RESULT_OK && !"".equals(mCameraFilePath)) {
	      try {
	        MediaStore.Images.Media.insertImage(getContentResolver(), mCameraFilePath, filename, null);
	      } catch (FileNotFoundException e) {
	        e.printStackTrace();
	      }
	      sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
	          Uri.parse("file://" + mCameraFilePath)));
	      mUploadMessage.onReceiveValue(Uri.fromFile(new File(mCameraFilePath)));
	      mUploadMessage = null;
	      mCameraFilePath = "";
	      filename = "";
	      return;
	    } else {
	      // Otherwise the page gets the picked Uri, or null on cancel. Clearing the callback
	      // allows the next chooser request.
	      mUploadMessage.onReceiveValue(result);
	      mUploadMessage = null;
	    }
	  }
}
