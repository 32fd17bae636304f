/*
 * Shows the gps_pop layout as a screen whose only wired button, gpspop_Btn1, closes it by
 * finishing the activity.
 */
package com.miriria.zhqz;

import android.os.Bundle;
import android.view.View;

import com.miriria.base.BaseActivity;

public class RemindActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_pop);
		findViewById(R.id.gpspop_Btn1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
