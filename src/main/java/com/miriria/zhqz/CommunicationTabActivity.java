/*
 * Hosts the interaction screen as a TabActivity with two tabs: tag "1" shows
 * CommunicationTab1Activity and tag "3" shows CitiyAboutMeActivity. btn1 and btn3 switch between
 * the tabs and recolor themselves, while btn2 opens CitiyFeedBackActivity for a signed-in user,
 * passing the last chosen tab, or the login screen otherwise. A receiver registered in onCreate
 * and unregistered in onDestroy shows the alert dot when the stored message count is above zero.
 * The title-bar button clears that count. onResume selects the tab from the Intent's "Tab" extra.
 */
package com.miriria.zhqz;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.miriria.base.SettingPreferences;
import com.miriria.listview.CommMessageReminderActivity;
import com.miriria.listview.CommunicationTab1Activity;
import com.miriria.util.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

/*
 * 互动首页
 */
@SuppressWarnings("deprecation")
public class CommunicationTabActivity extends TabActivity implements View.OnClickListener{

    private TextView T_text;
    private TextView btn3,btn1;
    private LinearLayout btn2;
    private TabHost mHost;
    private ImageView iv_alert;
    private SettingPreferences sp;
	/**
	 * Last tab chosen with btn1 or btn3 (1 or 3); it is forwarded to CitiyFeedBackActivity.
	 */
	private int tab=1;
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            //判断是否有数据
        	if(!sp.getMESSAGE_NUM().equals("")&&Integer.parseInt(sp.getMESSAGE_NUM())>0){
        		// An empty stored count hides the dot. Otherwise the count is parsed as an integer
        		// and the dot shows only above zero: "2" shows it, "0" hides it.
        		iv_alert.setVisibility(View.VISIBLE);
        	}else{
        		iv_alert.setVisibility(View.GONE);
        	}
        }
    };
    
    public void setTranslucentStatus() {
		// On API 19 and above the translucent status flag is set first; the tint manager then
		// colors the status bar on every version.
		if (Build.VERSION.SDK_INT >= 19) {
			this.setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.color_43);
	}
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window
            // flags as they are.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication);
        setTranslucentStatus();
		initTabHost();
		//注册广播
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		// Listens for the "jason.broadcast.action" action; the matching unregisterReceiver call is
		// in onDestroy.
		registerReceiver(broadcastReceiver, filter);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	// A Tab extra of 3 or 1 picks that tab. Any other value, including a missing extra (0),
    	// leaves the tab and colors as they are. Because onResume runs on every return, the
    	// Intent's tab is reapplied each time.
    	if(getIntent().getIntExtra("Tab", 0)==3){
    		T_text.setText("我的互动");
    		mHost.setCurrentTabByTag("3");
    		btn1.setTextColor(getResources().getColor(R.color.color_6060));
    		btn3.setTextColor(getResources().getColor(R.color.color_4cd864));
    	}else if(getIntent().getIntExtra("Tab", 0)==1){
    		T_text.setText("互动");
    		mHost.setCurrentTabByTag("1");
    		btn3.setTextColor(getResources().getColor(R.color.color_6060));
    		btn1.setTextColor(getResources().getColor(R.color.color_4cd864));
    	}
    	
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(broadcastReceiver);
    }
    
    private void initTabHost(){
    	sp = new SettingPreferences(CommunicationTabActivity.this);
    	T_text = (TextView) findViewById(R.id.title_text);
   	    T_text.setText("互动");
        final Button title_btn_L = (Button)findViewById(R.id.title_btn_left);
	    final ImageView title_btn_R = (ImageView)findViewById(R.id.title_btn_right);
	    title_btn_R.setBackgroundResource(R.drawable.interactive_nav_icon);
	    title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
	    iv_alert = (ImageView) findViewById(R.id.iv_alert);
	    
		title_btn_L.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
    	
    	//初始化TabHost
    	mHost = getTabHost();
    	// The tags "1" and "3" are the keys that setCurrentTabByTag uses throughout this class.
    	mHost.addTab(mHost.newTabSpec("1").setIndicator("1")
				   .setContent(new Intent(this,CommunicationTab1Activity.class)));
    	mHost.addTab(mHost.newTabSpec("3").setIndicator("3")
				   .setContent(new Intent(this,CitiyAboutMeActivity.class)));   
    	btn1 = (TextView) findViewById(R.id.radio_btn1);
    	btn2 = (LinearLayout) findViewById(R.id.radio_btn2);
    	btn3 = (TextView) findViewById(R.id.radio_btn3);
    	btn1.setOnClickListener(this);
    	btn2.setOnClickListener(this);
    	btn3.setOnClickListener(this);
    	title_btn_R.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				// Only a logged-in user opens the reminder screen; the stored count is then
				// cleared and the dot hidden.
				if(new SettingPreferences(CommunicationTabActivity.this).checkIsLogin()){
    					startActivity(new Intent(CommunicationTabActivity.this,CommMessageReminderActivity.class));
    					sp.setMESSAGE_NUM("");
    					iv_alert.setVisibility(View.GONE);
				}
    		}
    	});
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A result code of 1 selects tab "3"; the only activity started for a result here is the
    	// login screen launched from btn3.
    	if(resultCode==1){
    		mHost.setCurrentTabByTag("3");
    		btn1.setTextColor(getResources().getColor(R.color.color_6060));
			btn3.setTextColor(getResources().getColor(R.color.color_4cd864));
		}
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_btn1:
			tab=1;
			T_text.setText("互动");
			mHost.setCurrentTabByTag("1");
			btn1.setTextColor(getResources().getColor(R.color.color_4cd864));
			btn3.setTextColor(getResources().getColor(R.color.color_6060));
			break;
		case R.id.radio_btn2:
			Intent intent=new Intent();
			// Without a token the login screen opens. With a token, both labels are dimmed, the
			// feedback screen opens with the current tab, and this activity finishes.
			if(sp.getTOKEN().equals("")){
				intent.setClass(CommunicationTabActivity.this, LoginActivity.class);
				intent.putExtra("IsHomeActivity", true);
				startActivity(intent);
			}else{
				btn1.setTextColor(getResources().getColor(R.color.color_6060));
				btn3.setTextColor(getResources().getColor(R.color.color_6060));
				intent.setClass(CommunicationTabActivity.this, CitiyFeedBackActivity.class);
				intent.putExtra("tab", tab);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.radio_btn3:
			// tab and the title change before the login check, so they update even when the login
			// screen is shown instead.
			tab=3;
			T_text.setText("我的互动");
			// This local variable shadows the sp field but reads the same preferences.
			SettingPreferences sp=new SettingPreferences(CommunicationTabActivity.this);
			if(sp.getTOKEN().equals("")){
				startActivityForResult(new Intent(CommunicationTabActivity.this, LoginActivity.class),1);
			}else{
				mHost.setCurrentTabByTag("3");
				btn1.setTextColor(getResources().getColor(R.color.color_6060));
				btn3.setTextColor(getResources().getColor(R.color.color_4cd864));
			}
			break;
			
		}
	}
}
