/*
 * Builds one plain-text message from the content and the link, then opens the system chooser with
 * the app name as subject. If no app can receive it, a toast reports that instead. authSSO is an
 * empty hook for callers that forward activity results.
 */
package com.miriria.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.miriria.zhqz.R;

/**
 * 分享：把分享内容和链接交给系统的分享面板（ACTION_SEND 选择器），由用户选目标应用。
 */
public class UmengShareUtils {

	private Activity mActivity;
	/** 分享的文字 */
	private String mContent;
	/** 分享的链接 */
	private String mUrl;

	public UmengShareUtils(Activity activity, String content, String url) {
		this.mActivity = activity;
		this.mContent = content;
		this.mUrl = url;
	}

	/**
	 * 打开分享面板
	 */
	public void share() {
		StringBuilder text = new StringBuilder();
		if (mContent != null && !"".equals(mContent)) {
			text.append(mContent);
		}
		// The link is added only when it differs from the content, so it is not repeated. Content
		// "news" and url "u" give "news u", and if both are empty, an empty EXTRA_TEXT is still
		// sent.
		if (mUrl != null && !"".equals(mUrl) && !mUrl.equals(mContent)) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(mUrl);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			// The chooser lets the user pick a target each time, and the catch covers the case
			// where nothing can handle ACTION_SEND.
			mActivity.startActivity(Intent.createChooser(intent, "分享到"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "没有可用于分享的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享面板返回的结果：系统分享无需授权回调，这里没有要做的
	 */
	public void authSSO(int requestCode, int resultCode, Intent data) {
	}
}
