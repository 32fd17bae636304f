package com.miriria.zhqz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.widget.ProgressDialogBar;

/**
 * 网页服务页（快递查询、预约挂号等）：标题和网址由 TITLE、GOVURL 传入，
 * 没有传入时显示预约挂号页面
 */
public class AppointmentActivity extends BaseActivity {

	/** 没有传入网址时打开的预约挂号页面 */
	public static final String DEFAULT_URL = System.getProperty("appointment.url", "http://www.zj12580.cn/");
	public static final String DEFAULT_TITLE = "预约挂号";

	private Button title_btn_L, title_btn_R;
	private TextView T_text;
	private WebView webView;
	private ProgressDialogBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		setTranslucentStatus();
		progressBar = ProgressDialogBar.createDialog(this);

		String title = getIntent().getStringExtra("TITLE");
		String url = getIntent().getStringExtra("GOVURL");
		if (TextUtils.isEmpty(title)) {
			title = DEFAULT_TITLE;
		}
		if (TextUtils.isEmpty(url)) {
			url = DEFAULT_URL;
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
				setProgressBar(newProgress < 100);
				super.onProgressChanged(view, newProgress);
			}
		});
		if (hasNetWork()) {
			setProgressBar(true);
			webView.loadUrl(url);
		}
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
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		setProgressBar(false);
		super.onDestroy();
	}
}
