/*
 * Fetches one link from the server and shows it in an in-app browser. The TYPE extra picks which
 * endpoint onCreate posts to. The handler picks the matching link field from the reply and loads
 * it into the WebView. The WebView keeps http and https navigation inside itself, hands tel: links
 * to the system, and shows page alerts in a reusable popup. The title's left button and the back
 * key both step back through the page history before closing the screen.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.mode.BreakRulesResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.DanPopupWindow;
import com.miriria.widget.ProgressDialogBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class BreakRulesActivity extends BaseActivity{
	
	private WebView webView;
	private Button title_btn_L,title_btn_R;
	private TextView T_text;
	private String title;
	private int type;
	private DanPopupWindow mMenu;
	private ProgressDialogBar progressBar;
	/**
	 * Dispatches request results: what 0 means a parsed reply with links, what 1 shows the message
	 * carried in the response, and what 2 shows a fixed prompt saying the data could not be
	 * fetched and asking the user to retry.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BreakRulesResponse res =(BreakRulesResponse) msg.obj;
			switch (msg.what) {
			case 0:		
				String url = null;
				// msg.arg1 is compared against the same type codes that onCreate passes to
				// startAsyncTask, so each endpoint's reply is read through the link field that
				// belongs to it.
				if(msg.arg1 == 1){
					url =  res.data.breakRuleLink;
				}else if(msg.arg1 == 2){
					url =  res.data.newChildLink;
				}else if(msg.arg1 == 11){
					url =  res.data.domesticFlightLink;
				}else if(msg.arg1 == 12){
					url =  res.data.busTicketLink;
				}else if(msg.arg1 == 13){
					url =  res.data.navigationLink;
				}else if(msg.arg1 == 14){
					url =  res.data.highSpeedBlockLink;
				}else if(msg.arg1 == 15){
					url =  res.data.electricityLink;
				}else if(msg.arg1 == 16){
					url =  res.data.driverScoreLink;
				}else if(msg.arg1 == 17){
					url =  res.data.collegeEntranceLink;
				}else if(msg.arg1 == 18){
					url =  res.data.typhoonInfoLink;
				}else if(msg.arg1 == 19){
					url =  res.data.constructLink;
				}else if(msg.arg1 == 20){
					url =  res.data.busLink;
				}else if(msg.arg1 == 21){
					url =  res.data.courtPublicLink;
				}else if(msg.arg1 == 22){
					url =  res.data.volunteerLink;
				}else{
					url =  res.data.exitAndEntryLink;
				}
				
				// If the chosen link field is absent from the reply, nothing is loaded and the
				// page stays blank.
				if(url != null){
					webView.loadUrl(url);
				}
				break;
			// The reply object is still cast above for these branches; only case 1 reads from it.
			case 1:
				Toast.makeText(BreakRulesActivity.this, res.message, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(BreakRulesActivity.this, "获取数据失败，请重新获取", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		setTranslucentStatus();
		progressBar = ProgressDialogBar.createDialog(BreakRulesActivity.this);
		title = getIntent().getStringExtra("TITLE");
		// A missing TYPE extra gives 0, which falls through to the findExitAndEntry endpoint, and
		// the handler then reads exitAndEntryLink.
		type = getIntent().getIntExtra("TYPE", 0);
		// Codes 1, 2 and 11 to 22 each map to their own endpoint; the same code is echoed back to
		// the handler to select the link field.
		if(type == 1){
			postGetData(HttpUrl.BaseUrl + "findBreakRule",type);
		}else if(type == 2){
			postGetData(HttpUrl.BaseUrl + "findnewChildName",type);
		}else if(type == 11){
			postGetData(HttpUrl.BaseUrl + "findDomesticFlight",type);
		}else if(type == 12){
			postGetData(HttpUrl.BaseUrl + "findBusTicket",type);
		}else if(type == 13){
			postGetData(HttpUrl.BaseUrl + "travelNavigation",type);
		}else if(type == 14){
			postGetData(HttpUrl.BaseUrl + "findHighSpeedBlock",type);
		}else if(type == 15){
			postGetData(HttpUrl.BaseUrl + "waterAndElectricity",type);
		}else if(type == 16){
			postGetData(HttpUrl.BaseUrl + "findtheDriverScore",type);
		}else if(type == 17){
			postGetData(HttpUrl.BaseUrl + "collegeEntranceExam",type); 
		}else if(type == 18){
			postGetData(HttpUrl.BaseUrl + "findTyphoonInfo",type);
		}else if(type == 19){
			postGetData(HttpUrl.BaseUrl + "constructOftheTest",type);
		}else if(type == 20){
			postGetData(HttpUrl.BaseUrl + "findquzhouBus",type);
		}else if(type == 21){
			postGetData(HttpUrl.BaseUrl + "theCourtPublic",type);
		}else if(type == 22){
			postGetData(HttpUrl.BaseUrl + "volunteerService",type);
		}else{
			postGetData(HttpUrl.BaseUrl + "findExitAndEntry",type);
		}
		// The request is started before webView is assigned here, and the handler then reads
		// webView, so this order relies on the reply being handled after onCreate has returned.
		initView();
	}
	
	
	public void initView() {
		
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText(title);
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		// Behaves like the back key in onKeyDown: go back in the page history if possible,
		// otherwise close the activity.
		title_btn_L.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
                   webView.goBack();
                }else{
                    finish();
                }
			}
		});
		webView=(WebView) findViewById(R.id.appointment_webView);
		WebSettings webSettings = webView.getSettings();  
        // JavaScript is enabled because loaded pages may raise alerts, which MyWebChromeClient
        // turns into the popup; file access is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new webViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
	}
	
	/**
	 * Decides what happens to each link the page follows, so navigation never leaves the WebView
	 * by default.
	 */
	private class webViewClient extends WebViewClient {
		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url) {

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent); 
                }else if(url.startsWith("http:") || url.startsWith("https:") ) {

                    view.loadUrl(url);

                }
            // Always returns true, so the WebView never navigates by itself: http and https are
            // reloaded explicitly, tel: opens the dialer, and any other scheme is dropped.
            return true;

        }
    }
	  class MyWebChromeClient extends WebChromeClient{
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {  
	            if (newProgress == 100) {  
	            	setProgressBar(false);
	            } else {  
	            	setProgressBar(true);
	            }  
	              super.onProgressChanged(view, newProgress);
	        }
	        
	        @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result)
            {

                 // The popup is shown on the UI thread while the alert is confirmed at once, so
                 // page scripts are not left waiting for an answer.
                 runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        showExitPop(message);
                    }
                });

                // 我们不需要使用webview自己的对话框，所以我们干脆全部屏蔽。
                result.confirm();
                return true;
            }
	    }

	 
	 
	 /**
	  * Builds the popup once and reuses it; later calls only replace the message text and show it
	  * centred over the layout.
	  */
	 private void showExitPop( String str) {
			if (mMenu == null) {
				View menuView = getLayoutInflater().inflate(R.layout.about_me_exitpop, null);
				mMenu = new DanPopupWindow(menuView);
				
				// exitBtn1 reloads the current page before closing the popup, while exitBtn0 only
				// closes it.
				menuView.findViewById(R.id.exitBtn1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						webView.reload();
						mMenu.dismiss();
					}
				});
				menuView.findViewById(R.id.exitBtn0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMenu.dismiss();
					}
				});
				mMenu.setClippingEnabled(false);

				// Touches outside the popup do not dismiss it, so one of the two buttons must be
				// used.
				mMenu.setOutsideTouchable(false);
			}
			TextView tv = (TextView)mMenu.getContentView().findViewById(R.id.messge);
			tv.setText(str);
			mMenu.showAtLocation((View) findViewById(R.id.appointment_layout), Gravity.CENTER, 0, 0);
		}
	
	private void postGetData(String url,int type) {

		// Sends the app version and the current time in milliseconds; type is passed through so
		// the reply comes back tagged with it.
		RequestAsyncTask postTask = new RequestAsyncTask(BreakRulesActivity.this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date  = new Date();
		long time = date.getTime();
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(BreakRulesActivity.this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(type,nameValuePair, new BreakRulesResponse());
	}
	private void setProgressBar(Boolean visiable){
		// Guards against a dialog that was never created, since progress callbacks can arrive at
		// any point while pages load.
		if(progressBar != null){
			if(visiable){
				progressBar.show();
			}else{
				progressBar.dismiss();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history goes back and consumes the key (true); without history the
		// activity finishes and false is returned; any other key goes to the default handling.
		boolean ret = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if( webView.canGoBack()){
				webView.goBack();
			}else{
				ret = false;
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog in case a page was still loading when the activity ended.
		progressBar.dismiss();
	}
	

}
