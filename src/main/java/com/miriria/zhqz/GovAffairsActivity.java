/*
 * Fetches a government-affairs link from the findGovAffairs endpoint and shows it in a WebView
 * with JavaScript on and file access off. The first request starts on create when a network is
 * available, and the right title button repeats it. The Handler hides the progress dialog and
 * loads any non-empty link it receives. Back steps through WebView history before the screen
 * closes.
 */
package com.miriria.zhqz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.GovAffairsResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 政务公开页面
 * 
 */

public class GovAffairsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Both request sites pass REFRESH, which resets page to 1 before the call.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	SettingPreferences pf;
	private Button title_btn_L, title_btn_R;
	private TextView T_text; // title name
	private TextView head_history_text;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView govList;
	private TextView tv_loading_failed;
	private WebView webView;

	private ProgressDialogBar progressBar;
	private View mEmptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		setTranslucentStatus();
		pf = new SettingPreferences(this);
		progressBar = ProgressDialogBar.createDialog(GovAffairsActivity.this);
		initView();
	}

	private void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);

		T_text.setText("政务公开");
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_R.setBackgroundResource(R.drawable.traffic_number_nav_icon);
		title_btn_L.setOnClickListener(this);
		title_btn_R.setOnClickListener(this);

		// Single-column layout, overview mode and pinch zoom with hidden on-screen controls fit
		// the page to the screen width.
		webView = (WebView) findViewById(R.id.appointment_webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// 设置页面适应手机屏幕宽度
		webSettings.setUseWideViewPort(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		// Without a network, no request is made and the WebView stays empty.
		if (hasNetWork()) {
			postGetGovAffairsData(REFRESH);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			this.finish();
			break;
		case R.id.title_btn_right:
			if (hasNetWork()) {
				postGetGovAffairsData(REFRESH);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads each clicked link inside the same WebView rather than handing it to another app.
	 */
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Back goes to the previous page while there is history; otherwise it closes the screen, and
	 * other keys pass to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		this.finish();
		return false;
	}

	String key = "GreenWaySportRecordActivity";
	private int page = 1;
	/**
	 * Dismisses the progress dialog shown by postGetGovAffairsData for every result code, then
	 * handles a success (what 0).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				GovAffairsResponse res = (GovAffairsResponse) msg.obj;
				// A null or empty link leaves the current page as it is.
				if (res.data.govAffairLink != null
						&& res.data.govAffairLink.length() > 0) {
					webView.loadUrl(res.data.govAffairLink);
					// The client is installed after the first load starts, so later link clicks
					// stay inside the view.
					webView.setWebViewClient(new webViewClient());
				}
				break;
			case 1:
				setProgressBar(false);
				break;
			case 2:
				setProgressBar(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing if the dialog failed to be created.
	 */
	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	/**
	 * 请求网络
	 * 
	 * @param type
	 */
	private void postGetGovAffairsData(int type) {
		// Shown here and dismissed by the handler when the result arrives.
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(
				GovAffairsActivity.this, handler,
				HttpUrl.BaseUrl + "findGovAffairs");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		if (type == REFRESH) {
			page = 1;
		}
		nameValuePair.add(new BasicNameValuePair("pageNo", "" + page));
		// Asks for 15 items per page, starting from the page held in page.
		nameValuePair.add(new BasicNameValuePair("pageSize", 15 + ""));
		String appVersion = MyApplication.getInstance().getAppVersionName(
				GovAffairsActivity.this);
		nameValuePair.add(new BasicNameValuePair("version", appVersion));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));

		// The type passed in, here always REFRESH, is handed to the task with the response object
		// it fills.
		postTask
				.startAsyncTask(type, nameValuePair, new GovAffairsResponse());
	}

}
