/*
 * Starts a sport session screen. It stores the launch extras, a trace client and a Trace in public
 * static fields, then hosts one TrackUploadFragment in gwSport_container. The screen never handles
 * back itself: both the back key and onBackPressed are turned into key events on the fragment's
 * root view, so the fragment decides how the screen ends. onDestroy stops only the trace client
 * this instance created.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.miriria.base.SettingPreferences;
import com.miriria.base.TrackUploadFragment;
import com.miriria.mode.GreenWayListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 绿道运动：承载TrackUploadFragment（计步、计时、轨迹、语音播报）。
 * 线路信息和轨迹服务放在静态字段里，TrackUploadFragment和运动结束后的GreenWayShareActivity读取它们，
 * 所以本界面结束后这些字段仍保留。
 * 启动参数：GWNAME 线路名，GWID 线路id，ACTIVITYID 活动id，poiList 线路上的标记点（List&lt;PoiList&gt;）。
 */
public class GreenWaySportActivity extends FragmentActivity {

	/** 鹰眼轨迹的采集类型：采集并上传 */
	private static final int TRACE_TYPE = 2;

	public static Context mContext;
	public static SettingPreferences pf;
	public static LBSTraceClient client;
	public static Trace trace;
	public static String GWayName;
	public static String GWayId;
	public static String ActivityId;
	public static List<GreenWayListResponse.PoiList> mPoiList;

	private LBSTraceClient mClient;
	private TrackUploadFragment mFragment;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		pf = new SettingPreferences(this);
		GWayName = getIntent().getStringExtra("GWNAME");
		GWayId = getIntent().getStringExtra("GWID");
		ActivityId = getIntent().getStringExtra("ACTIVITYID");
		// Without a poiList extra this is null, so it is replaced by an empty list; readers can
		// then iterate without a null check.
		mPoiList = (List<GreenWayListResponse.PoiList>) getIntent().getSerializableExtra("poiList");
		if (mPoiList == null) {
			mPoiList = new ArrayList<GreenWayListResponse.PoiList>();
		}

		// 轨迹服务：实体名取登录用户，没有用户名时用token
		mClient = new LBSTraceClient(getApplicationContext());
		client = mClient;
		String entityName = pf.getUNAME();
		// A null or empty user name falls back to the stored token as the trace entity name.
		if (entityName == null || "".equals(entityName)) {
			entityName = pf.getTOKEN();
		}
		// The service id comes from GreenWayActivity's static field.
		trace = new Trace(getApplicationContext(), GreenWayActivity.serviceId, entityName, TRACE_TYPE);

		setContentView(R.layout.activity_gwsport);
		// After recreation, the fragment manager restores the fragment itself, and adding a new
		// one would stack a second copy. The existing one is looked up instead.
		if (savedInstanceState == null) {
			mFragment = new TrackUploadFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.gwSport_container, mFragment).commit();
		} else {
			mFragment = (TrackUploadFragment) getSupportFragmentManager().findFragmentById(R.id.gwSport_container);
		}
	}

	/**
	 * 返回键只交给TrackUploadFragment处理（运动中先弹出确认框），界面本身不因返回键关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View view = mFragment != null ? mFragment.getView() : null;
			// 根视图有焦点时它的按键监听已经收到了这个事件
			if (view != null && !view.isFocused()) {
				view.requestFocus();
				view.dispatchKeyEvent(event);
			}
			// This returns true even when the fragment has no view, so the back key never reaches
			// super and never closes the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default finish never happens; only an ACTION_DOWN event is
		// sent, with no matching ACTION_UP.
		View view = mFragment != null ? mFragment.getView() : null;
		if (view != null) {
			view.requestFocus();
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 只停掉本界面建的轨迹客户端；静态字段留给分享界面
		if (mClient != null) {
			mClient.onDestroy();
		}
	}
}
