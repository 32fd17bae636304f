/*
 * Collects a station name from a text field and returns it to the calling activity as the mStation
 * extra with RESULT_OK. The back button returns RESULT_NULL with an empty intent.
 */
package com.miriria.bike;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miriria.base.BaseActivity;
import com.miriria.zhqz.R;

public class TrafficBikeSearchActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mSearchBack;
	private Button mSearchBtn;
	private EditText mSearchEdit;
	private String mStation;
	/**
	 * Has the same value, 0, as Activity.RESULT_CANCELED, so callers that check for cancellation
	 * see it as a cancel.
	 */
	public static final int RESULT_NULL=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trafficbikesearch);
		setTranslucentStatus();
		initView();
	}
	
	public void initView(){
		mSearchBack =(Button) findViewById(R.id.trafficsearch_back);
		mSearchBtn =(Button) findViewById(R.id.trafficsearch_btn);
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
			this.finish();
			break;
			
		case R.id.trafficsearch_btn:
			mStation = mSearchEdit.getText().toString().trim();//获取输入框数据
			// The input is trimmed first, so blank or whitespace-only input leaves the screen open
			// and returns nothing.
			if (!TextUtils.isEmpty(mStation)) {//如果不为空
				intent.putExtra("mStation", mStation);
				setResult(RESULT_OK, intent);
				
				this.finish();
			}
			
			break;

		default:
			break;
		}
		
	}

}
