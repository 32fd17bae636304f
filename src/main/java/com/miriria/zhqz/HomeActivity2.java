/*
 * Builds a home screen with a banner carousel filled from a server request and a grid of 26
 * service entries, each of which opens another screen. onCreate sizes the banner area, wires every
 * entry in initView, then fires the banner request. Replies arrive as Messages on the shared
 * handler. For the banner request it fills the pager through LocalAdp; for the token request it
 * stores the new token and prfNo and opens a follow-up screen. onClick finds the tapped entry by
 * comparing the view against paired label and layout fields, checks connectivity for most entries,
 * and builds an Intent. The SettingPreferences instance pf is state shared by onClick and the
 * handler, so onCreate must create it before any click or reply can arrive.
 */
package com.miriria.zhqz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.bike.TrafficBikeActivityLbs;
import com.miriria.carport.FindCarPortActivity1;
import com.miriria.convenience.PeopleService1;
import com.miriria.listview.ProvidentDentActivity;
import com.miriria.mode.AdvImagesInfo;
import com.miriria.mode.NewTokenResponse;
import com.miriria.mode.ResAdvImages;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.SystemBarTintManager;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.AutoLoopViewPager;
import com.jalmebex.manager.DanUilManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * Serves as the click listener for all 52 entry views (26 labels plus 26 layouts), so one onClick
 * dispatches on view identity.
 */
public class HomeActivity2 extends BaseActivity implements View.OnClickListener{
	/**
	 * Preference store for the login token, prfNo and agent fields; created in onCreate, read in
	 * onClick, and written by the token reply and by both failure branches of handler.
	 */
	SettingPreferences pf;
	
	LinearLayout autoloop_relativelayout;
	
	/**
	 * Banner carousel; it gets an adapter only once the banner request returns a non-empty list.
	 */
	private AutoLoopViewPager loopView;
	
	/**
	 * Text labels of the 26 home entries; each one triggers the same action as the layout with the
	 * same number.
	 */
	private TextView home_item_1,home_item_2,home_item_3,home_item_4,home_item_5,home_item_6,
	home_item_7,home_item_8,home_item_9,home_item_10,home_item_11,home_item_12,home_item_13
	,home_item_14,home_item_15,home_item_16,home_item_17,home_item_18,home_item_19,home_item_20
	,home_item_21,home_item_22,home_item_23,home_item_24,home_item_25,home_item_26;
	
	/**
	 * Container layouts of the same 26 entries, registered with the same listener as the labels,
	 * so onClick treats a tap on either member of a pair alike.
	 */
	private LinearLayout home_item_ll_1,home_item_ll_2,home_item_ll_3,home_item_ll_4,home_item_ll_5,home_item_ll_6,
	home_item_ll_7,home_item_ll_8,home_item_ll_9,home_item_ll_10,home_item_ll_11,home_item_ll_12,home_item_ll_13
	,home_item_ll_14,home_item_ll_15,home_item_ll_16,home_item_ll_17,home_item_ll_18,home_item_ll_19,home_item_ll_20
	,home_item_ll_21,home_item_ll_22,home_item_ll_23,home_item_ll_24,home_item_ll_25,home_item_ll_26;
	
	/**
	 * 设置顶部状态栏为透明背景
	 */
	public void setTranslucentStatus() {
		// FLAG_TRANSLUCENT_STATUS exists only from KITKAT on, so older versions skip the flag; the
		// tint manager below still runs on every version.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		// Enables a tint view behind the status bar and colors it with color_43.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.color_43);
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Uses OR to set or AND-NOT to clear only the translucent-status bit, leaving every other
		// window flag untouched; the change takes effect only once the attributes are written back
		// with setAttributes.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout comes first because initView looks every view up in it, and
		// the request comes last because its reply uses loopView and pf.
		setContentView(R.layout.activity_home2);
		setTranslucentStatus();
		pf=new SettingPreferences(this);
		
		initView();
		
		// Asynchronous; the carousel is filled later, in handler when msg.what is 0 and arg1 is 0.
		postGetAdvImageData();
		
		
	}

	public void initView(){
		
		loopView=(AutoLoopViewPager)findViewById(R.id.autoLoopViewPager1);
		// The banner area gets one third of the display height, e.g. a 1920 px tall display gives
		// 640 px.
		int screenHeight=getWindowManager().getDefaultDisplay().getHeight( );
		int thirdHeight=screenHeight/3;
		
		int bottomHeight=screenHeight*2/3-65;
		
		 RelativeLayout autoloop_relativelayout = (RelativeLayout) findViewById(R.id.autoloop_relativelayout);
		 // The resize goes through the view's existing LayoutParams so the parent's params type is
		 // kept; only the height is changed.
		 ViewGroup.LayoutParams params = autoloop_relativelayout.getLayoutParams();
		 autoloop_relativelayout.getLayoutParams();
		 
		 
		 params.height=thirdHeight;
		 autoloop_relativelayout.setLayoutParams(params);
		 
		 // Adds 10 px of bottom padding below the carousel content.
		 autoloop_relativelayout.setPadding(0, 0, 0, 10);

		
		// Looks up all 26 labels by id; if an id is missing from activity_home2, the matching
		// setOnClickListener call below throws NullPointerException.
		home_item_1=(TextView)findViewById(R.id.home_item_1);
		home_item_2=(TextView)findViewById(R.id.home_item_2);
		home_item_3=(TextView)findViewById(R.id.home_item_3);
		home_item_4=(TextView)findViewById(R.id.home_item_4);
		home_item_5=(TextView)findViewById(R.id.home_item_5);
		home_item_6=(TextView)findViewById(R.id.home_item_6);
		home_item_7=(TextView)findViewById(R.id.home_item_7);
		home_item_8=(TextView)findViewById(R.id.home_item_8);
		home_item_9=(TextView)findViewById(R.id.home_item_9);
		home_item_10=(TextView)findViewById(R.id.home_item_10);
		home_item_11=(TextView)findViewById(R.id.home_item_11);
		home_item_12=(TextView)findViewById(R.id.home_item_12);
		home_item_13=(TextView)findViewById(R.id.home_item_13);
		home_item_14=(TextView)findViewById(R.id.home_item_14);
		home_item_15=(TextView)findViewById(R.id.home_item_15);
		home_item_16=(TextView)findViewById(R.id.home_item_16);
    	home_item_17=(TextView)findViewById(R.id.home_item_17);
    	home_item_18=(TextView)findViewById(R.id.home_item_18);
    	home_item_19=(TextView)findViewById(R.id.home_item_19);
    	home_item_20=(TextView)findViewById(R.id.home_item_20);
    	home_item_21=(TextView)findViewById(R.id.home_item_21);
    	home_item_22=(TextView)findViewById(R.id.home_item_22);
    	home_item_23=(TextView)findViewById(R.id.home_item_23);
    	home_item_24=(TextView)findViewById(R.id.home_item_24);
    	home_item_25=(TextView)findViewById(R.id.home_item_25);
    	home_item_26=(TextView)findViewById(R.id.home_item_26);
		
    	home_item_1.setOnClickListener(this);
		home_item_2.setOnClickListener(this);
		home_item_3.setOnClickListener(this);
		home_item_4.setOnClickListener(this);
		home_item_5.setOnClickListener(this);
		home_item_6.setOnClickListener(this);
		home_item_7.setOnClickListener(this);
		home_item_8.setOnClickListener(this);
		home_item_9.setOnClickListener(this);
		home_item_10.setOnClickListener(this);
		home_item_11.setOnClickListener(this);
		home_item_12.setOnClickListener(this);
		home_item_13.setOnClickListener(this);
		home_item_14.setOnClickListener(this);
		home_item_15.setOnClickListener(this);
		home_item_16.setOnClickListener(this);
    	home_item_17.setOnClickListener(this);
    	home_item_18.setOnClickListener(this);
    	home_item_19.setOnClickListener(this);
    	home_item_20.setOnClickListener(this);
    	home_item_21.setOnClickListener(this);
    	home_item_22.setOnClickListener(this);
    	home_item_23.setOnClickListener(this);
    	home_item_24.setOnClickListener(this);
    	home_item_25.setOnClickListener(this);
    	home_item_26.setOnClickListener(this);
		
		
    	
    	// Repeats the lookup and listener registration for the 26 container layouts.
    	home_item_ll_1=(LinearLayout)findViewById(R.id.home_item_ll_1);
		home_item_ll_2=(LinearLayout)findViewById(R.id.home_item_ll_2);
		home_item_ll_3=(LinearLayout)findViewById(R.id.home_item_ll_3);
		home_item_ll_4=(LinearLayout)findViewById(R.id.home_item_ll_4);
		home_item_ll_5=(LinearLayout)findViewById(R.id.home_item_ll_5);
		home_item_ll_6=(LinearLayout)findViewById(R.id.home_item_ll_6);
		home_item_ll_7=(LinearLayout)findViewById(R.id.home_item_ll_7);
		home_item_ll_8=(LinearLayout)findViewById(R.id.home_item_ll_8);
		home_item_ll_9=(LinearLayout)findViewById(R.id.home_item_ll_9);
		home_item_ll_10=(LinearLayout)findViewById(R.id.home_item_ll_10);
		home_item_ll_11=(LinearLayout)findViewById(R.id.home_item_ll_11);
		home_item_ll_12=(LinearLayout)findViewById(R.id.home_item_ll_12);
		home_item_ll_13=(LinearLayout)findViewById(R.id.home_item_ll_13);
		home_item_ll_14=(LinearLayout)findViewById(R.id.home_item_ll_14);
		home_item_ll_15=(LinearLayout)findViewById(R.id.home_item_ll_15);
		home_item_ll_16=(LinearLayout)findViewById(R.id.home_item_ll_16);
		home_item_ll_17=(LinearLayout)findViewById(R.id.home_item_ll_17);
		home_item_ll_18=(LinearLayout)findViewById(R.id.home_item_ll_18);
		home_item_ll_19=(LinearLayout)findViewById(R.id.home_item_ll_19);
		home_item_ll_20=(LinearLayout)findViewById(R.id.home_item_ll_20);
		home_item_ll_21=(LinearLayout)findViewById(R.id.home_item_ll_21);
		home_item_ll_22=(LinearLayout)findViewById(R.id.home_item_ll_22);
		home_item_ll_23=(LinearLayout)findViewById(R.id.home_item_ll_23);
		home_item_ll_24=(LinearLayout)findViewById(R.id.home_item_ll_24);
		home_item_ll_25=(LinearLayout)findViewById(R.id.home_item_ll_25);
		home_item_ll_26=(LinearLayout)findViewById(R.id.home_item_ll_26);
		
		home_item_ll_1.setOnClickListener(this);
		home_item_ll_2.setOnClickListener(this);
		home_item_ll_3.setOnClickListener(this);
		home_item_ll_4.setOnClickListener(this);
		home_item_ll_5.setOnClickListener(this);
		home_item_ll_6.setOnClickListener(this);
		home_item_ll_7.setOnClickListener(this);
		home_item_ll_8.setOnClickListener(this);
		home_item_ll_9.setOnClickListener(this);
		home_item_ll_10.setOnClickListener(this);
		home_item_ll_11.setOnClickListener(this);
		home_item_ll_12.setOnClickListener(this);
		home_item_ll_13.setOnClickListener(this);
		home_item_ll_14.setOnClickListener(this);
		home_item_ll_15.setOnClickListener(this);
		home_item_ll_16.setOnClickListener(this);
		home_item_ll_17.setOnClickListener(this);
		home_item_ll_18.setOnClickListener(this);
		home_item_ll_19.setOnClickListener(this);
		home_item_ll_20.setOnClickListener(this);
		home_item_ll_21.setOnClickListener(this);
		home_item_ll_22.setOnClickListener(this);
		home_item_ll_23.setOnClickListener(this);
		home_item_ll_24.setOnClickListener(this);
		home_item_ll_25.setOnClickListener(this);
		home_item_ll_26.setOnClickListener(this);
		
	}
	/**
	 * 请求最新首页服务项目图片
	 */
	private void postGetAdvImageData() {
		// Posts to banner/findBanner with a millisecond epoch timeStamp as the only parameter.
		// Request code 0 and the ResAdvImages instance go with the task, and handler reads arg1 0
		// as this banner reply.
		RequestAsyncTask postTask = new RequestAsyncTask(this,handler,
				HttpUrl.BaseUrl + "banner/findBanner");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date=new Date();
		long time=date.getTime();

		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(0, nameValuePair,new ResAdvImages());
	}
	
	
	/**
	 * 自动更新Token
	 */
	private void postUpDataToken() {
		// Sends the stored token, the app version name and a timeStamp to user/getNewToken under
		// request code 1. Only onClick for item 1 calls it, when a token exists but prfNo is
		// empty. The next screen is chosen when the reply reaches handler.
		RequestAsyncTask postTask = new RequestAsyncTask(this,handler,
				HttpUrl.BaseUrl + "user/getNewToken");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date=new Date();
		long time=date.getTime();
		nameValuePair.add(new BasicNameValuePair("token",pf.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(1, nameValuePair,new NewTokenResponse());
	}
	
	
	
	
	/**
	 * Created on the main thread as a field, so it binds to that thread's looper and may touch
	 * views directly. msg.what gives the outcome (0, 1 or 2 as marked below). On success, arg1 is
	 * read as the request code (0 banner, 1 token) and obj as the matching response object.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 0:// 成功
				switch (msg.arg1) {
				
				case 0:		//获取最新首页服务项目图片
					ResAdvImages res=(ResAdvImages) msg.obj;
					// A null or empty list sets nothing, leaving the carousel with no adapter and
					// the indicator unattached.
					if(res.data!=null&&res.data.size()>0){
						// Builds a new LocalAdp for each reply, wrapping res.data itself, with the
						// activity as the context used for link clicks.
						loopView.setAdapter(new LocalAdp(HomeActivity2.this,res.data));
								    
				    	// Boundary caching, scroll factor and interval are set before
				    	// startAutoScroll, so the first automatic scroll already uses them.
				    	loopView.setBoundaryCaching(true);
				    	loopView.setAutoScrollDurationFactor(10);
						loopView.setInterval(3000);
						loopView.startAutoScroll();
						
						
						CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
						
						// This indicator library needs the pager to have an adapter when
						// setViewPager is called, which is why the indicator is attached only
						// after setAdapter.
						indicator.setViewPager(loopView);
						indicator.requestLayout();
					}
					break;
				
				case 1 :	//下载最新Token
					NewTokenResponse tokenRes=(NewTokenResponse) msg.obj;
					// Overwrites token and prfNo with the server's values, then checks the stored
					// prfNo again. If it is still null or empty, ProvidentFundActivity opens;
					// otherwise ProvidentDentActivity opens.
					pf.setTOKEN(tokenRes.data.newToken);
					pf.setPrfNo(tokenRes.data.prfNo);
					
					Intent intent=new Intent();
					if (pf.getPrfNo()==null|| pf.getPrfNo().equals("")) {
						intent.setClass(HomeActivity2.this, ProvidentFundActivity.class);
						intent.putExtra("IsPersonActivity",false);// 是否在PersonActivity进入查询
					} else {
						intent.setClass(HomeActivity2.this, ProvidentDentActivity.class);
					}
					startActivity(intent);
					break;
				}
				break;
			// Both failure outcomes clear prfNo, whichever request failed. A later tap on item 1
			// with a token present then starts another token refresh instead of opening
			// ProvidentDentActivity.
			case 1: // 请求失败
				pf.setPrfNo("");
				Toast.makeText(HomeActivity2.this, "数据获取失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case 2: 	// 网络异常
				pf.setPrfNo("");
				Toast.makeText(HomeActivity2.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
			    break;
			default:
				break;
			}
		}

	};

	/**
	 * Pager adapter with one image page per AdvImagesInfo. A tap on a page opens its url, and
	 * pages removed from the pager are kept in a queue for reuse.
	 */
	static class LocalAdp extends PagerAdapter {
		Context context;
		List<AdvImagesInfo> data;

		private LayoutInflater lay;

		private View mage;

		/**
		 * Next view id for a freshly inflated page; it starts at 100 and grows by one per
		 * inflation, while reused pages keep the id they already have.
		 */
		private int count = 100;
		/**
		 * destroyItem puts removed pages here and instantiateItem takes them out again, so views
		 * are reused instead of inflated anew.
		 */
		private Queue<View> views = new LinkedList<View>();

		LocalAdp(Context ctx, List<AdvImagesInfo> listNews) {
			this.data = listNews;
			lay = LayoutInflater.from(ctx);
			this.context=ctx;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// poll returns null on an empty queue, which is the signal to inflate a new page.
			mage = views.poll();
			if (mage == null) {
				mage = lay.inflate(R.layout.news_gallery_page, null);
				mage.setId(count++);
			}

			// FIT_XY stretches the image to the page. The click listener is replaced at every bind
			// so it captures this position, and a recycled view never keeps the target of its
			// previous page.
			ImageView iv = (ImageView) mage.findViewById(R.id.mage);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			
			//点击打开广告详情页面
			iv.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					String url=data.get(position).url;
					
					// A null or empty url does nothing; otherwise ACTION_VIEW lets the system
					// choose an app for the parsed uri.
					if(url!=null&&!url.equals("")&&url.length()>0){
						
						Uri content_url = Uri.parse(data.get(position).url);
						
						Intent intent = new Intent();

						intent.setAction(Intent.ACTION_VIEW);

						intent.setData(content_url);

						// context is the activity passed to the constructor, so the view intent
						// starts from an activity context.
						context.startActivity(intent);
						
					}
					
					
					
				}
			});

			// Image loading is handed to DanUilManager's loader with its shared display options,
			// keyed by the entry's image field.
			DanUilManager.getLoader().displayImage(data.get(position).image, iv, DanUilManager.getOption());

			// The page must be in the container before it is returned; the returned view is also
			// the key that isViewFromObject compares.
			container.addView(mage);

			return mage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Queues the page for reuse, then detaches it from the pager.
			View mage = (View) object;
			views.add(mage);
			container.removeView(mage);
		}

		 

		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A plain identity check is enough because instantiateItem returns the page view
			// itself as the key.
			return arg0 == arg1;
		}

		
		
		@Override
		public int getCount() {
			 
			// One page per banner entry. data is non-null here because handler builds the adapter
			// only for a non-empty list.
			return data.size();
		}

	}

	
	
	
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		
		// Three routes: no token opens LoginActivity, flagged as entered from the home screen. A
		// token but no prfNo triggers the asynchronous token refresh, and handler picks the
		// screen. A token and a prfNo open ProvidentDentActivity directly.
		if(v==home_item_1||v==home_item_ll_1){
			if (HomeActivity2.this.hasNetWork()) {
				
				if (pf.getTOKEN().equals("")) {
					intent.setClass(this, LoginActivity.class);
					intent.putExtra("IsHomeActivity", true);
					startActivity(intent);
				} else {
					if (pf.getPrfNo()==null|| pf.getPrfNo().equals("")) {
						
						postUpDataToken();
						
					} else {
						intent.setClass(this, ProvidentDentActivity.class);
						
						startActivity(intent);
						
					}
				}
				// Runs after all three routes, including the refresh route, where no activity has
				// been started yet.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			}
			
		}else if(v==home_item_2||v==home_item_ll_2){
			if (HomeActivity2.this.hasNetWork()) {
				// Many entries share BreakRulesActivity. TITLE gives the heading text and TYPE an
				// integer code that differs per entry (1, 11 to 19, 2, 0, 21 and 22 appear below).
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "机动车违法");
				intent.putExtra("TYPE", 1);
				HomeActivity2.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_3||v==home_item_ll_3){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, TrafficMapActivity.class);
				HomeActivity2.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
			
		}else if(v==home_item_4||v==home_item_ll_4){
			
			if (HomeActivity2.this.hasNetWork()) {
				// Items 4 and 5 start their screens without the slide-in animation that the other
				// branches apply.
				intent.setClass(this, PeopleService1.class);
				HomeActivity2.this.startActivity(intent);

			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			}	
		}else if(v==home_item_5||v==home_item_ll_5){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, FindCarPortActivity1.class);
				startActivity(intent);

			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			}
			
			
		}else if(v==home_item_6||v==home_item_ll_6){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, TrafficBikeActivityLbs.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_7||v==home_item_ll_7){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, TrafficBusActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
			
		}else if(v==home_item_8||v==home_item_ll_8){
			
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, GreenWayActivity.class);//高速公路
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
			
		}else if(v==home_item_9||v==home_item_ll_9){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "国内航班");
				intent.putExtra("TYPE", 11);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
			
		}else if(v==home_item_10||v==home_item_ll_10){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "查汽车票");
				intent.putExtra("TYPE", 12);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}

		}else if(v==home_item_11||v==home_item_ll_11){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "高速出行导航");
				intent.putExtra("TYPE", 13);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
			
		}else if(v==home_item_12||v==home_item_ll_12){
			
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "高速易堵路段");
				intent.putExtra("TYPE", 14);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_13||v==home_item_ll_13){
			
			
			if (HomeActivity2.this.hasNetWork()) {
				// AppointmentActivity gets a title and a page address in GOVURL here, whereas item
				// 14 opens it with no extras at all.
				intent.setClass(this, AppointmentActivity.class);
				intent.putExtra("TITLE", "快递查询");
				intent.putExtra("GOVURL", "http://m.kuaidi100.com/index_all.html");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_14||v==home_item_ll_14){
			
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, AppointmentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_15||v==home_item_ll_15){
			
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "缴电费");
				intent.putExtra("TYPE", 15);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_16||v==home_item_ll_16){
			
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "驾驶员记分");
				intent.putExtra("TYPE", 16);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_17||v==home_item_ll_17){
			
		
			if (HomeActivity2.this.hasNetWork()) {
				
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "新生儿重名");
				intent.putExtra("TYPE", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else {
				Toast.makeText(this, "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_18||v==home_item_ll_18){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, WeatherActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(this, "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_19||v==home_item_ll_19){
			
			if (HomeActivity2.this.hasNetWork()) {
			
			intent.setClass(this, BreakRulesActivity.class);
			intent.putExtra("TITLE", "成人高考");
			intent.putExtra("TYPE", 17);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
		
		}else if(v==home_item_20||v==home_item_ll_20){
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "出入境办证");
				intent.putExtra("TYPE", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
		
		}else if(v==home_item_21||v==home_item_ll_21){
		
			// The only entry that starts its screen without checking connectivity first.
			intent.setClass(this, EnvironmentTabActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
		}else if(v==home_item_22||v==home_item_ll_22){
			
			if (HomeActivity2.this.hasNetWork()) {
				
			intent.setClass(this, BreakRulesActivity.class);
			intent.putExtra("TITLE", "实时台风信息");
			intent.putExtra("TYPE", 18);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_23||v==home_item_ll_23){
			
			if (HomeActivity2.this.hasNetWork()) {
			intent.setClass(this, BreakRulesActivity.class);
			intent.putExtra("TITLE", "建设厅考试");
			intent.putExtra("TYPE", 19);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_24||v==home_item_ll_24){
			
			if (HomeActivity2.this.hasNetWork()) {
				// Chooses the screen from stored agent state. An empty agent-login flag opens
				// AgentLoginActivity. A company type equal to the corporate legal-person value
				// opens Agency_OwnerListActivity. Any other logged-in agent opens
				// AgentListActivity.
				if(pf.getIsAgentLogin().equals("")){
					intent.setClass(this, AgentLoginActivity.class);
				}else if(pf.getCompanyType().equals("企业法人"))
				{
					intent.setClass(this, Agency_OwnerListActivity.class);
					
				}
				else{
					intent.setClass(this, AgentListActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_25||v==home_item_ll_25){
			
			
			if (HomeActivity2.this.hasNetWork()) {
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "浙江法院公开");
				intent.putExtra("TYPE", 21);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}else if(v==home_item_26||v==home_item_ll_26){
			
			
			if (HomeActivity2.this.hasNetWork()) {
				// Last entry; a tap on a view that matches none of the 26 pairs falls through
				// every branch without starting anything.
				intent.setClass(this, BreakRulesActivity.class);
				intent.putExtra("TITLE", "志愿者服务");
				intent.putExtra("TYPE", 22);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				Toast.makeText(getBaseContext(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
		}
		
		
		
		
	}
	
	
	
}
