/*
 * Shows a web page in a WebView under a title bar. The page is either the address passed in the
 * intent or, when none is given, a link fetched from the server first. onCreate configures the
 * WebView and starts loading only when the network is available; the fetch runs through
 * RequestAsyncTask, and its result reaches handler as a message. The loading dialog is shown
 * before loading, follows page progress through the chrome client, and is dismissed on errors and
 * in onDestroy.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.mode.GovAffairsResponse;
import com.miriria.net.HttpUrl;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网页服务页（如快递查询）：标题和网址由 TITLE、GOVURL 传入；
 * 没有传入网址时（首页第14格）打开服务器给出的政务公开链接（findGovAffairs 的 govAffairLink）
 */
public class AppointmentActivity extends BaseActivity {

	/** 没有传入标题时的标题，与政务公开页相同 */
	public static final String DEFAULT_TITLE = "政务公开";

	private Button title_btn_L, title_btn_R;
	private TextView T_text;
	private WebView webView;
	private ProgressDialogBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		setTranslucentStatus();
		// Passing this lets createDialog switch to the parent activity when this screen runs
		// inside a tab host.
		progressBar = ProgressDialogBar.createDialog(this);

		String title = getIntent().getStringExtra("TITLE");
		String url = getIntent().getStringExtra("GOVURL");
		if (TextUtils.isEmpty(title)) {
			title = DEFAULT_TITLE;
		}

		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText(title);
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// webView is assigned further down, but a click can only arrive after onCreate
				// returns, so the field is set by then.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		webView = (WebView) findViewById(R.id.appointment_webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means the WebView never navigates on its own. tel:
				// links go to the system handler, http and https are loaded into this same view,
				// and any other scheme is dropped.
				if (url.startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 keeps the dialog shown and 100 dismisses it; show is called on every
				// progress step while loading.
				setProgressBar(newProgress < 100);
				super.onProgressChanged(view, newProgress);
			}
		});
		// When offline, nothing is requested, the dialog is never shown, and the page stays blank.
		if (hasNetWork()) {
			setProgressBar(true);
			if (TextUtils.isEmpty(url)) {
				postGetGovAffairs();
			} else {
				webView.loadUrl(url);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 0 with a non-empty link loads that link and leaves the dialog up for the
			// chrome client to dismiss when the page finishes. A what of 0 with an empty link
			// falls through, so the dialog is dismissed and no toast appears.
			if (msg.what == 0 && !TextUtils.isEmpty(((GovAffairsResponse) msg.obj).data.govAffairLink)) {
				webView.loadUrl(((GovAffairsResponse) msg.obj).data.govAffairLink);
				return;
			}
			setProgressBar(false);
			if (msg.what == 1) {
				Toast.makeText(AppointmentActivity.this, ((GovAffairsResponse) msg.obj).message, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(AppointmentActivity.this, "获取数据失败，请重新获取", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void postGetGovAffairs() {
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, HttpUrl.FINDGOVAFFAIRS);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// The request carries the app version and the current time in milliseconds.
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(System.currentTimeMillis())));
		postTask.startAsyncTask(0, nameValuePair, new GovAffairsResponse());
	}

	private void setProgressBar(boolean visiable) {
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the title-bar button: it steps back through web
		// history first and only then falls to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity is destroyed keeps its window from outliving
		// the activity it is attached to.
		setProgressBar(false);
		super.onDestroy();
	}
}
