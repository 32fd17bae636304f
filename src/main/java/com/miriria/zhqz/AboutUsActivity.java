/*
 * Shows the about-us screen: a title bar whose left arrow button closes the activity and whose
 * right button is hidden, and a tappable row that opens AboutusDataActivity.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miriria.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {
	
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	
	private LinearLayout data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setTranslucentStatus();
		
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("关于我们");
		
		// INVISIBLE still reserves the button's layout space, unlike GONE.
		title_btn_R.setVisibility(View.INVISIBLE);
		
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}		
		});
		
		data = (LinearLayout) findViewById(R.id.aboutus_ll_data);
		// The data row starts AboutusDataActivity on top, leaving this screen on the back stack.
		data.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutUsActivity.this, AboutusDataActivity.class);
				startActivity(intent);
			}
			
		});
	}
}
