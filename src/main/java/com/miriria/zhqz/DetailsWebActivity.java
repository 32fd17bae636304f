/*
 * Shows an HTML body passed in the "content" extra inside a WebView, under a title bar whose back
 * button closes the screen. The title is a fixed label when "dataType" is 1, and the "title" extra
 * otherwise.
 */
package com.miriria.zhqz;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.miriria.base.BaseActivity;

/**
 * 资讯详情
 */
public class DetailsWebActivity extends BaseActivity implements
		View.OnClickListener {

	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	private WebView mDetailsWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailsweb);
		setTranslucentStatus();
		initView();
	}

	public void initView() {

		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);

		T_text = (TextView) findViewById(R.id.title_text);

		// dataType 1 gives the fixed label. Any other value, including the default 0 when the
		// extra is absent, uses the "title" extra.
		if (getIntent().getIntExtra("dataType", 0) == 1) {
			T_text.setText("资讯");
		} else
			T_text.setText(getIntent().getStringExtra("title"));
		// INVISIBLE rather than GONE keeps the button's space, so the title keeps its position in
		// the bar.
		title_btn_R.setVisibility(View.INVISIBLE);

		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);

		title_btn_L.setOnClickListener(this);

		String htmContent = getIntent().getStringExtra("content");
		mDetailsWeb = (WebView) findViewById(R.id.details_webview);

		// The HTML is loaded as a string with an about:blank base URL and no history URL, so
		// relative links in the content have no real origin to resolve against.
		mDetailsWeb.loadDataWithBaseURL("about:blank", htmContent, "text/html",
				"UTF-8", null);
	}

	@Override
	public void onClick(View v) {

		if (v == title_btn_L) {
			finish();
		}
	}
}
