/*
 * Screen where the user types a station name and returns it to the activity that started it.
 * Search trims the text and, if any is left, finishes with RESULT_OK and the name under extra
 * "mStation". Back finishes with code 0 and no extras.
 */
package com.miriria.zhqz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class TrafficBikeSearchActivity extends Activity implements View.OnClickListener {
	/**
	 * Equals the platform's RESULT_CANCELED value of 0, so callers see a back press as a cancel.
	 */
	public static final int RESULT_NULL = 0;
	
	private Button mSearchBack, mSearchBtn;
	private EditText mSearchEdit;
	private String mStation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trafficbikesearch);
		initView();
	}
	public void initView(){
		mSearchBack = (Button) findViewById(R.id.trafficsearch_back);
		mSearchBtn = (Button) findViewById(R.id.trafficsearch_btn);
		mSearchEdit = (EditText) findViewById(R.id.trafficsearch_edit);
		
		mSearchBack.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.trafficsearch_back:
			setResult(RESULT_NULL, intent);
			finish();
			break;
		case R.id.trafficsearch_btn:
			mStation = mSearchEdit.getText().toString().trim();
			// Blank or whitespace-only input sets no result and keeps the screen open for
			// retyping.
			if(!TextUtils.isEmpty(mStation)){
				intent.putExtra("mStation", mStation);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
