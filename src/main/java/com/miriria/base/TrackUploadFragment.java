/*
 * Runs one recorded greenway workout on a map: a start press runs a three-second countdown, then
 * starts the step counter service and the trace client and polls every 300 ms to refresh steps,
 * distance, time, calories and speed. Location fixes arrive through LocationListener, which keeps
 * latlng and the static pointList current; the polling handler reads them to add up distance and
 * to announce nearby points by speech, pausing looping background music while it speaks.
 * Confirming exit stops the trace; its success callback snapshots the map, saves a PNG and opens
 * the share screen with the figures. The handler codes -11, -12 and -21 hand countdown end,
 * leaving and music toggling back to the main thread.
 */
package com.miriria.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.miriria.mode.GreenWayListResponse;
import com.miriria.service.GWSportStepCounterService;
import com.miriria.service.GWStepDetector;
import com.miriria.util.BDLocationClient;
import com.miriria.util.StepUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.DanPopupWindow;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.GreenWayShareActivity;
import com.miriria.zhqz.GreenWaySportActivity;
import com.miriria.zhqz.R;
import com.miriria.zhqz.RemindActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class TrackUploadFragment extends Fragment implements View.OnClickListener,SpeechSynthesizerListener{
    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    private final String mPageName = "TrackUploadFragment";
    private View view;
    /**
     * Root under which saveScreen creates the zhqz folder holding share.png.
     */
    private String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Static flag that must be true, together with isDrawLine, for the live red line to be drawn;
     * nothing here changes it.
     */
    public static boolean isInUploadFragment = true;
    protected MapView bmapView = null;
    public BaiduMap  mBaiduMap = null;
    private BDLocationClient mLocationClient;
    BitmapDescriptor bitmap = null;
    private Marker mMarker,myLocMarker;
    /**
     * Icon for the current-position marker; it is recycled in onDestroy.
     */
    BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.traffic_location_bg);
    
    private Button title_btn_L,title_btn_R,startBtn;
    private TextView T_text,tv_show_step,tv_distance,tv_timer,tv_calories,tv_velocity;
    private CheckBox mMusic,mVoice;
    private DanPopupWindow mMenu;
    /**
     * Set by PhoneReceiver on ringing or off-hook, and read on idle to decide whether to restart
     * the music.
     */
    private boolean musicWasPlaying = false;
    /**
     * isFirstLoc makes only the first fix zoom to level 15; isDrawLine is set when the countdown
     * ends and cleared on exit; isDALine stops the history view from moving the camera more than
     * once; isStart makes back and the title button ask for confirmation.
     */
    boolean isFirstLoc = true,isDrawLine = false,isDALine = false,isStart = false ;
    /**
     * Countdown seconds still to show; exit confirmation resets it to 3 for the next run.
     */
    private int recLen = 3;
    /**
     * All in milliseconds: sportTimer is now minus startTimer, and endTimer is stamped when exit
     * is confirmed.
     */
    private long sportTimer = 0,startTimer = 0,endTimer = 0;
    /**
     * distance is in metres, as DistanceUtil returns, and is divided by 1000 only for display.
     */
    private double calories = 0.0,velocity = 0.00D,distance = 0.0;
    ProgressDialogBar progressBar; 
    /**
     * One flag per popList entry, 0 until that entry has been announced.
     */
    private int [] spoken;
    PhoneReceiver mBroadcastReceiver;
    public static List<GreenWayListResponse.PoiList> popList;
    Intent service;
    private List<LatLng> pointsLocation1 = new ArrayList<LatLng>();  
    protected OverlayOptions overlay; 
    private SpeechSynthesizer mSpeechSynthesizer;
    MediaPlayer mp;
    /**
     * Every location fix is appended here, and the start press clears it, so the red line begins
     * fresh for each run.
     */
    public static List<LatLng> pointList = new ArrayList<LatLng>();
    
    /**
     * weight feeds the calorie formula; the two intervals are handed to the trace client in
     * setInterval.
     */
    private int weight = 60,total_step = 0,gatherInterval = 5,packInterval = 10;
    /**
     * isRegister records whether powerReceiver is registered, so it is registered and unregistered
     * only once; isSynthesizeStart gates the nearby-point announcements.
     */
    private boolean isRegister = false,isSynthesizeStart = true;
    protected PowerManager pm;
    /**
     * Static, so one partial wake lock, built on the first start press, is shared by every
     * instance.
     */
    protected static PowerManager.WakeLock wakeLock = null;
    protected OnStartTraceListener startTraceListener =  null;
    protected OnStopTraceListener stopTraceListener =  null;
    private MapStatusUpdate msUpdate = null;
    private MapStatusUpdate msUpdateA = null;
    private PolylineOptions polyline = null,polylineA = null;
    /**
     * Listens for screen on and off from the start press until exit is confirmed.
     */
    private PowerReceiver powerReceiver = new PowerReceiver(); 
    
    /**
     * Schedules countdownRunnable and uiRunnable on the looper of the thread that builds the
     * fragment.
     */
    Handler timeHandler = new Handler();
    /**
     * latlng is the latest fix, mLatLng its per-tick copy, historyLatLng the previous counted
     * point, and endLatLng the start-and-end point taken from the POI list.
     */
    LatLng latlng,mLatLng,endLatLng,historyLatLng;
    
    /**
     * Announces each type "1" point once, when the user is 10 to 50 metres from it; spoken[i] marks
     * it as spoken. spoken must be sized from this same popList and keep its order.
     */
    public void speakNearbyPoints(LatLng mLatLng){
    	for (int i = 0; i < popList.size(); i++) {
    		double lat = Double.parseDouble(popList.get(i).latitude);
    		double lng = Double.parseDouble(popList.get(i).longitude);
    		LatLng mLat = new LatLng(lat, lng);
    		// Distance in metres. Example: a point 30 m away is announced once; one 8 m away is
    		// skipped and stays unspoken, so it can still be announced if the user later passes
    		// through the 10 to 50 m band.
    		double dis = DistanceUtil.getDistance(mLat, mLatLng);
    		if("1".equals(popList.get(i).type)){ 
    			if(spoken[i] == 0&&dis <= 50 &&dis >= 10){
    				// Unchecking the music box also pauses through its listener; onSpeechFinish
    				// later toggles the box back on.
    				if(audioisPlaying()){
    					mMusic.setChecked(false);
    					audioPause();
    				}
    				speak(popList.get(i).description);
    				spoken[i] = 1;

    			}
    		}
    	}
    }
    
    public TrackUploadFragment(){
    }
    
	/**
	 * Receives the empty message that uiRunnable sends on each tick and redraws every figure on
	 * the main thread.
	 */
	Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Steps come from StepUtil, not from the message, which carries no data.
			total_step = StepUtil.countStep();
			if (latlng != null) {
				if (mLatLng != null) {
					mLatLng = null;
				}
				mLatLng = new LatLng(latlng.latitude, latlng.longitude);
				// Only fixes with both coordinates above zero are counted toward distance.
				if(latlng.latitude > 0 && latlng.longitude > 0){
					// mLatLng is a new object each tick, so this reference test passes whenever a
					// previous point exists; an unchanged fix simply adds 0 metres.
					if (mLatLng != historyLatLng&&historyLatLng != null) {
						distance += DistanceUtil.getDistance(historyLatLng, mLatLng);
					}
					historyLatLng = mLatLng;
				}
			}
			// Example: weight 60 and 2000 m give 60 * 2000 * 1.036 / 1000 = 124.32 calories; 2000
			// m over 1,200,000 ms gives 2000 * 1000 * 3.6 / 1200000 = 6.0 km/h.
			if(total_step != 0 && sportTimer != 0 && distance != 0 &&distance > 0){
				calories = weight * distance * 1.036 / 1000;
				velocity = (distance * 1000 * 3.6) / sportTimer;
			}else{
				// While no step or no time has been counted, the accumulated distance is reset to
				// zero on every tick.
				distance =0;
				calories = 0;
				velocity = 0;
			}
            tv_show_step.setText(String.valueOf(total_step));
            if(distance < 0 || total_step == 0 ){
            	tv_distance.setText("0.00");
            }else{
            	tv_distance.setText(StepUtil.formatDouble(distance / 1000));
            }
            // Positive calories use the two-decimal format; zero shows as plain "0".
            if(calories > 0 ){
            	tv_calories.setText(StepUtil.formatDouble(calories));
            }else{
            	tv_calories.setText(String.valueOf((int) calories));
            }
        	tv_velocity.setText(StepUtil.formatDouble(velocity));
            if(sportTimer == 0){
            	tv_timer.setText("00:00:00");
            }else{
            	tv_timer.setText(StepUtil.getFormatTime(sportTimer));
            }
            // Announcements need a current fix; before the first fix mLatLng stays null.
            if (mLatLng != null && isSynthesizeStart) {
            	speakNearbyPoints(mLatLng);
			}
		}
	};
	
	private Runnable readRouteFile = new Runnable() {
		
		@Override
		public void run() {
			// Runs off the main thread. It reads stored points from "aaa.txt"; the green history
			// line is drawn on the main thread, which owns the map.
			final List<HashMap<String, String>> dataLocationList = MyApplication.getInstance().read("aaa.txt");
			// handler belongs to the main thread, so the drawing runs there after the file read.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showHistoryTrack(dataLocationList);
				}
			});
		}
	};
    
	/**
	 * Polls every 300 ms from countdown end until removeCallbacks(uiRunnable) runs on exit, on
	 * leaving, after the snapshot or in onDestroy.
	 */
	Runnable uiRunnable = new Runnable() { 
        public void run() { 
        	int step = 0;   
			// While the step service has not set FLAG, no time is computed and no redraw is sent,
			// but the loop keeps rescheduling.
			if (GWSportStepCounterService.FLAG) {
				Message msg = new Message();
				if (step != GWStepDetector.CURRENT_STEP) {
					step = GWStepDetector.CURRENT_STEP;
				}
				if (startTimer != System.currentTimeMillis()) {
					sportTimer = System.currentTimeMillis() - startTimer;
				}
				mHandler.sendMessage(msg);
			}
            timeHandler.postDelayed(this, 300);
        } 
    }; 
    
    /**
     * Runs once a second: runs one to three show 3, 2 and 1, and the fourth, with recLen at 0,
     * starts recording.
     */
    Runnable countdownRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(recLen > 0){
				startBtn.setText(recLen + "");
				StepUtil.startFlick(startBtn);
				// Each countdown tick overwrites startTimer; the stamp taken when recording starts
				// is the one that counts.
				startTimer = System.currentTimeMillis();
				recLen--;
			}else{
				isDrawLine = true;
				startBtn.setText("结束");
				startBtn.setEnabled(true);
				StepUtil.stopFlick(startBtn);
				// The step service was already started by the start press; this call runs again
				// when recording begins.
				GreenWaySportActivity.mContext.startService(service);
				startTimer = System.currentTimeMillis();
				startTrace();
				timeHandler.post(uiRunnable);
				Message message = new Message();
				message.what = -11;
				// The -11 message is handled only after this run returns, so the repost below is
				// already queued when removeCallbacks(countdownRunnable) runs there.
				handler.sendMessage(message);
			}
			timeHandler.postDelayed(this, 1000);
		}
	};
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_bottom, container, false);
        // Intent for the step counter service, reused for both starting and stopping it.
        service = new Intent(GreenWaySportActivity.mContext, GWSportStepCounterService.class);
        popList = GreenWaySportActivity.mPoiList;
        // popList must be non-null here; spoken takes its size from it, and speakNearbyPoints
        // indexes both arrays alike.
        spoken = new int[popList.size()];
        for (int i = 0; i < spoken.length; i++) {
        	spoken[i] = 0; 
        }
        // init finds the views and registers the phone receiver; the music player and location
        // client are set up after it.
        init();
		// 只建一个播放器：onResume每次都建的话，亮屏后旧的（正在播的）就停不掉了
		mp = MediaPlayer.create(GreenWaySportActivity.mContext, R.raw.quzhoubeijing);  
		mp.setLooping(true);
    	
        mLocationClient = new BDLocationClient(getActivity());
    	mLocationClient.setOnLocationListener(new LocationListener());
    	
    	// The root view must take focus for backlistener to receive the back key.
    	view.setFocusable(true);
    	view.setFocusableInTouchMode(true);
    	view.setOnKeyListener(backlistener);
    	if (!isGpsEnable()) {
    		Intent remindIntent = new Intent(GreenWaySportActivity.mContext, RemindActivity.class);
			// Asks the user to turn GPS on, using request code 4.
			startActivityForResult(remindIntent, 4);
		}
    	return view;
    }

    /**
     * Called only from the -11 message, once, when mSpeechSynthesizer is still null at countdown
     * end.
     */
    private void initialTts() {
    	mSpeechSynthesizer = SpeechSynthesizer.getInstance();
    	mSpeechSynthesizer.setContext(getActivity());
    	mSpeechSynthesizer.setSpeechSynthesizerListener(this);
    	mSpeechSynthesizer.setAppId("YOUR_APP_ID");
    	mSpeechSynthesizer.setApiKey("YOUR_API_KEY","YOUR_SECRET_KEY");
    	mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
    	// Mixed mode picks between online and offline synthesis, and initTts(TtsMode.MIX) must
    	// match it.
    	mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
    	mSpeechSynthesizer.initTts(TtsMode.MIX);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		initListener();
		setInterval();
		setRequestType();
		new Thread(readRouteFile).start();
		if (popList != null && popList.size() > 0) {
			addMyMarker(popList);
		}
	}
	
    public void showHistoryTrack(List<HashMap<String, String>> dataLocationList){
    	// Each onResume reads the file again: start from an empty line, not the last read's.
    	pointsLocation1.clear();
    	if (dataLocationList != null) {
    		for (int i = 0; i < dataLocationList.size(); i++) {
    			// Each row needs parsable latitude and longitude strings; Double.valueOf throws on
    			// anything else.
    			LatLng latlng = new LatLng(Double.valueOf(dataLocationList.get(i).get("latitude")),
    					Double.valueOf(dataLocationList.get(i).get("longitude")));
    			if (latlng != null) {
    				pointsLocation1.add(latlng);
    			}
    		}
    	}
    	drawHistoryTrack(pointsLocation1);
    }
    
	public void drawHistoryTrack(List<LatLng> points) {
		// A null or empty list shows the no-track toast; a single point draws nothing and shows no
		// toast.
		if (null != points && points.size() != 0) {
			if (points.size() > 1) {
				// Centres on the first and middle points at zoom 15, computed only until addMarker
				// has used it and set isDALine.
				if(!isDALine){
				LatLng llC = points.get(0);
				LatLng llD = points.get(points.size() / 2);
				LatLngBounds bounds = new LatLngBounds.Builder().include(llC).include(llD).build();
				msUpdateA = MapStatusUpdateFactory.newLatLngZoom(bounds.getCenter(), 15);
				}
				polylineA = new PolylineOptions().width(5).color(Color.GREEN).points(points);
				addMarker();
			}
		} else {
			Toast.makeText(GreenWaySportActivity.mContext, "当前查询无轨迹点", Toast.LENGTH_SHORT).show();
		}
	}

    private boolean isGpsEnable() {
    	LocationManager locationManager = ((LocationManager) getActivity()
    			.getSystemService(Context.LOCATION_SERVICE));
    	return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
    
	/**
	 * Each audio helper checks isPlaying first, so repeated start or pause calls do nothing.
	 */
	public void audioStart(){
		if(!mp.isPlaying()){
			mp.start();
		}
	}
	
	public void audioPause(){
		if(mp.isPlaying()){
			mp.pause();
		}
	}
	
	public boolean audioisPlaying (){ 
		return mp.isPlaying();
	}
	
	/**
	 * Does nothing until the synthesizer is built at countdown end.
	 */
	public void speak(String text) {
		if (null != mSpeechSynthesizer) {
			mSpeechSynthesizer.speak(text);
		}
	}
	
    public void pause() {
    	if (null != mSpeechSynthesizer) {
    		mSpeechSynthesizer.pause();
    	}
    }
    
    public void resume() {
    	if (null != mSpeechSynthesizer) {
    		mSpeechSynthesizer.resume();
    	}
    }
    /**
     * Must run after the layout is inflated, since every view is looked up from view.
     */
    private void init(){

    	title_btn_L = (Button) view.findViewById(R.id.title_btn_left);
    	title_btn_R = (Button) view.findViewById(R.id.title_btn_right);
    	T_text = (TextView) view.findViewById(R.id.title_text);
    	T_text.setText(GreenWaySportActivity.GWayName);
    	title_btn_R.setVisibility(View.INVISIBLE);
    	title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
    	title_btn_L.setOnClickListener(this);
    	progressBar = ProgressDialogBar.createDialog(getActivity());
    	mMusic = (CheckBox) view.findViewById(R.id.play_music_checkbox);
    	mVoice = (CheckBox) view.findViewById(R.id.play_voice_checkbox);
    	
    	bmapView = (MapView)view.findViewById(R.id.gwSport_bmapView);
    	bmapView.showZoomControls(false);
    	mBaiduMap= bmapView.getMap();
    	mBaiduMap.setMyLocationEnabled(true);
    	startBtn = (Button) view.findViewById(R.id.gwSport_startBtn);
    	startBtn.setOnClickListener(this);
    	
    	tv_show_step = (TextView) view.findViewById(R.id.gwSport_show_step);
    	tv_timer = (TextView) view.findViewById(R.id.gwSport_timer);
    	tv_distance = (TextView) view.findViewById(R.id.gwSport_distance);
    	tv_calories = (TextView) view.findViewById(R.id.gwSport_calories);
    	tv_velocity = (TextView) view.findViewById(R.id.gwSport_velocity);
    	
    	mMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if(isChecked){
    				audioStart();
    			}else{
    				audioPause();
    			}
    		}
    	});
    	
    	mVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if(isChecked){
    				resume();
    			}else{
    				pause();
    			}
    		}
    	});
    	
    	// The voice box stays unclickable until the -11 message has initialised speech.
    	mVoice.setClickable(false);
    	mBroadcastReceiver=new PhoneReceiver();
    	final IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); 
    	intentFilter.setPriority(Integer.MAX_VALUE);
    	// Registered on the activity here and unregistered in onDestroy.
    	getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    	
    }
    
    private void setProgressBar(Boolean visiable){
    	if(progressBar != null){
    		if(visiable){
    			progressBar.show();
    			progressBar.setCanceledOnTouchOutside(false);
    		}else{
    			progressBar.dismiss();
    		}
    	}
    } 
    
	/**
	 * Called from onStopTraceSuccess. The snapshot is taken asynchronously; its callback writes
	 * the PNG, starts the share screen and finishes the activity.
	 */
	public void saveScreen(){
		
		final File file = new File(SDPATH+"/zhqz");
		if(!file.exists()){
			file.mkdirs();
		}
		
		mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				try {
					FileOutputStream out = new FileOutputStream(file+"/share.png");
					if (snapshot.compress(Bitmap.CompressFormat.PNG, 100, out)) {
						out.flush();
						out.close();
					}
					// enddis is the metres from the last fix to the start-and-end point.
					double enddis = DistanceUtil.getDistance(latlng, endLatLng);
					Intent mIntent = new Intent(getActivity(),GreenWayShareActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("GWNAME",GreenWaySportActivity.GWayName);
					mBundle.putString("PATH",file.toString()+"/"+"share.png");
					mBundle.putLong("startTimer", startTimer);
					mBundle.putLong("endTimer", endTimer);
					mBundle.putDouble("enddis", enddis);
        			// The share screen gets the same formatted texts the user sees, plus the raw
        			// distance in metres.
        			mBundle.putString("dis", tv_distance.getText().toString());
        			mBundle.putString("distance", String.valueOf(distance));
        			mBundle.putString("speed", tv_velocity.getText().toString());
        			mBundle.putString("step", tv_show_step.getText().toString());
        			mBundle.putString("calorie", tv_calories.getText().toString());
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
					timeHandler.removeCallbacks(uiRunnable);
					setProgressBar(false);
					// This ends the flow begun by exit confirmation and dismisses the progress
					// dialog shown there.
					getActivity().finish();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			if(isStart){
				showExitPop("确定要结束记录吗？");
			}else{
				Message message = new Message();
				message.what = -12;
				handler.sendMessage(message);
			}
			break;
		// Exit confirmed: stops polling, music, speech and the step service, then stops the trace;
		// saveScreen follows only when the stop succeeds.
		case R.id.exitBtn1:
			setProgressBar(true);
			isStart = false;
			isDrawLine = false;
			timeHandler.removeCallbacks(uiRunnable);
			mMusic.setChecked(false);
			pause();
			audioPause();
			mMenu.dismiss();
			GreenWaySportActivity.mContext.stopService(service);
			recLen = 3;
			startBtn.setText("开始");
			endTimer = System.currentTimeMillis();
			stopTrace();
			if(isRegister){
				try {
					GreenWaySportActivity.mContext.unregisterReceiver(powerReceiver);
					isRegister = false;
				} catch (Exception e) {
				}
			}
			break;
		case R.id.exitBtn0:
			mMenu.dismiss();
			break;
		case R.id.gwSport_startBtn:
			// The text reads "开始" only when idle; during the countdown the button is disabled, and
			// afterwards it reads "结束", so a press here asks to finish.
			if(startBtn.getText().toString() == "开始" ||"开始".equals(startBtn.getText().toString())){
				isStart = true;
				audioStart();
				mMusic.setVisibility(View.VISIBLE);
				mVoice.setVisibility(View.VISIBLE);
				getEnterAnimator(mVoice).start();
				getEnterAnimator(mMusic).start();
				if (pointList != null) {
					pointList.clear();
				}
				startTimer = 0;
				endTimer = 0;
				sportTimer = 0;
				distance = 0;
				// Resets the shared step counter so the new run starts from zero.
				GWStepDetector.CURRENT_STEP = 0;
				GreenWaySportActivity.mContext.startService(service);
				timeHandler.post(countdownRunnable);
				// Re-enabled by countdownRunnable when recording starts.
				startBtn.setEnabled(false);
				StepUtil.stopFlick(startBtn);
				if (!isRegister) {
					if (pm == null) {
						pm = (PowerManager) GreenWaySportActivity.mContext
								.getSystemService(Context.POWER_SERVICE);
					}
					if (wakeLock == null) {
						wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
								"TrackUpload");
					}
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					filter.addAction(Intent.ACTION_SCREEN_ON);
					GreenWaySportActivity.mContext.registerReceiver(powerReceiver, filter);
					isRegister = true;
				}
			}else{
				showExitPop("确定结束运动？");
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Fades and scales the target from 0.2 to full size over 500 ms, all three at once.
	 */
	public AnimatorSet getEnterAnimator(View target) {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);  
		AnimatorSet enter = new AnimatorSet();  
		enter.setDuration(500);  
		enter.setInterpolator(new LinearInterpolator());  
		enter.playTogether(alpha, scaleX, scaleY);  
		enter.setTarget(target);  
		return enter;  
	}   
	
    private void initListener() {
		initOnStartTraceListener();
		initOnStopTraceListener();
    }
    
    private void startTrace() {
   		// Uses the trace and client held by the activity, with listeners built in onResume.
   		GreenWaySportActivity.client.startTrace(GreenWaySportActivity.trace, startTraceListener);
    }
    
    private void stopTrace() {
   		GreenWaySportActivity.client.stopTrace(GreenWaySportActivity.trace, stopTraceListener);
    }
    
    private void setInterval() {
    	GreenWaySportActivity.client.setInterval(gatherInterval, packInterval);
    }
    
    private void setRequestType() {
    	int type  = 0;
   		GreenWaySportActivity.client.setProtocolType(type);
    }
    
	private void initOnStartTraceListener() {
		startTraceListener = new OnStartTraceListener() {
			@Override
			public void onTracePushCallback(byte arg0, String arg1) {
			}

			@Override
			public void onTraceCallback(int code, String message) {
				Log.w("trace-log", code + " " + message);
			}
		};
	}
	
	private void initOnStopTraceListener() {
		stopTraceListener = new OnStopTraceListener() {
			@Override
			public void onStopTraceSuccess() {
				// Stopping the trace successfully is what triggers the snapshot and share screen.
				saveScreen();
			}

			@Override
			public void onStopTraceFailed(int code, String message) {
				// Only logs; the progress dialog shown on confirmation is dismissed only in
				// saveScreen.
				Log.e("trace-log", code + "-" + message);
			}
		};
	}
	
	/**
	 * Each fix updates latlng for the polling handler, pans the map, appends to pointList and
	 * moves the position marker; while recording, it also draws the red line.
	 */
	public class LocationListener implements BDLocationClient.OnLocationListener{

		@Override
		public void OnUpdateLocation(BDLocation location) {
			 if (location == null || bmapView == null){
                 return;
             }
			 latlng = new LatLng(location.getLatitude(), location.getLongitude());
			 MapStatusUpdate u;
			 if (isFirstLoc) {
				isFirstLoc = false;
				u = MapStatusUpdateFactory.newLatLngZoom(latlng, 15);
			}else {
				u = MapStatusUpdateFactory.newLatLng(latlng);
			}
			 mBaiduMap.animateMapStatus(u);
			pointList.add(latlng);
    	    if(myLocMarker != null){
    	    	myLocMarker.remove();
    	    	mBaiduMap.hideInfoWindow();
    	    }
				MarkerOptions ooC = new MarkerOptions()
						.position(latlng)
						.icon(mCurrentMarker)
						.perspective(false)
						.anchor(0.5f, 1f).zIndex(7);
				myLocMarker = (Marker) mBaiduMap.addOverlay(ooC);
			if(isDrawLine && isInUploadFragment){
				// The red line is redrawn from 2 up to 10000 points; after that no further line is
				// added.
				if (pointList.size() >= 2 && pointList.size() <= 10000) {
					polyline = new PolylineOptions().width(5).color(Color.RED).points(pointList);
					mBaiduMap.addOverlay(polyline);
				}
			}
		}
	}
	
	/**
	 * Later title checks override earlier ones, and type "1" overrides them all. bitmap is a
	 * field, so an entry matching no title keeps the previous entry's icon.
	 */
	public void addMyMarker(List<GreenWayListResponse.PoiList> poilist){
		for (int i = 0; i < poilist.size(); i++) {
			if ("1公里".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.gongli_1_bg);
			}
			if ("2公里".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.gongli_2_bg);
			}
			if ("3公里".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.gongli_3_bg);
			}
			if ("4公里".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.gongli_4_bg);
			}
			if ("5公里".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.gongli_5_bg);
			}
			if ("6公里".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.gongli_6_bg);
			}
			if ("洗手间".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.lvdao_image_icon_2);
			}
			if ("小卖铺".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.lvdao_image_icon_3);
			}
			if ("公园".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.lvdao_image_icon_4);
			}
			if ("就医点".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.lvdao_image_icon_5);
			}
			if ("补给点".equals(poilist.get(i).title)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.lvdao_image_icon_6);
			}
			
			if ("起终点".equals(poilist.get(i).title)) {
				// Saved for saveScreen, which measures the remaining distance to this point.
				endLatLng = new LatLng(Double.valueOf(poilist.get(i).latitude),Double.valueOf(poilist.get(i).longitude));
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.zhongdianqidian_bg);
			}
			if ("1".equals(poilist.get(i).type)) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.lvdao_image_icon_4);
			}
			
			OverlayOptions ooA = new MarkerOptions()
					.position(
							new LatLng(Double.valueOf(poilist.get(i).latitude),
									Double.valueOf(poilist.get(i).longitude)))
					.icon(bitmap).zIndex(9).draggable(true);
			mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
			Bundle bundle = new Bundle();
			// Reads popList while the loop walks poilist; onResume passes popList itself, so the
			// indexes match.
			bundle.putString("type", popList.get(i).type);
			bundle.putString("title", popList.get(i).title);
			bundle.putString("dis", popList.get(i).description);
			mMarker.setExtraInfo(bundle);
		}
	}
	
	/**
	 * Moves the camera to the history view once, then adds the green line.
	 */
	public void addMarker() {
		if (null != msUpdate) {
			mBaiduMap.setMapStatus(msUpdate);
		}
		if(null != msUpdateA && !isDALine){
		 mBaiduMap.setMapStatus(msUpdateA);
		 isDALine = true;
		}
		if (null != polylineA) {
			mBaiduMap.addOverlay(polylineA);
		}
	
	}
	
	public void showExitPop(String message) {
		// The popup is built once, so its text is set only on the first call; later calls show
		// that first message again.
		if (null == mMenu) {
			View layout = getActivity().getLayoutInflater().inflate(
					R.layout.about_me_exitpop, null);
			mMenu = new DanPopupWindow(layout);
			TextView tv = (TextView) layout.findViewById(R.id.messge);
			tv.setText(message);
			layout.findViewById(R.id.exitBtn1).setOnClickListener(this);
			layout.findViewById(R.id.exitBtn0).setOnClickListener(this);
			mMenu.setClippingEnabled(false);
			mMenu.setOutsideTouchable(false);
		}
		mMenu.showAtLocation(
				(View) view.findViewById(R.id.greenway_layout),
				Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Main-thread messages: -21 toggles the music box after speech, -12 stops polling and closes
	 * the activity, -11 ends the countdown and sets up speech once.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -21:
				if(mMusic.isChecked()){
					mMusic.setChecked(false);
				}else{
					mMusic.setChecked(true);
				}
				break;
			case -12:
		    	timeHandler.removeCallbacks(uiRunnable);
				getActivity().finish();
				break;
			case -11:
				timeHandler.removeCallbacks(countdownRunnable);
				if (mSpeechSynthesizer == null) {
					initialTts();
					mVoice.setClickable(true);
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onError(String arg0, SpeechError arg1) {
	}

	@Override
	public void onSpeechFinish(String arg0) {
		// Restarts the music, then toggles the box; after speakNearbyPoints unchecked it, this
		// checks it again.
		audioStart();
		Message message = new Message();
		message.what = -21;
		handler.sendMessage(message);
	}

	@Override
	public void onSpeechProgressChanged(String arg0, int arg1) {
	}

	@Override
	public void onSpeechStart(String arg0) {
			audioPause();
	}

	@Override
	public void onSynthesizeDataArrived(String arg0, byte[] arg1, int arg2) {
	}

	@Override
	public void onSynthesizeFinish(String arg0) {
	}

	@Override
	public void onSynthesizeStart(String arg0) {
	}
	
	/**
	 * Returns false so the back key is not consumed.
	 */
	private View.OnKeyListener backlistener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (isStart) {
						showExitPop("确定要结束记录吗？");
					} else {
						Message message = new Message();
						message.what = -12;
						handler.sendMessage(message);
					}
				}
			}
			return false;
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so the next instance can move the camera to the history view again.
		isDALine = false;
		if(mLocationClient!=null)mLocationClient.stopLocation();
		mBaiduMap.setMyLocationEnabled(false);
		bmapView.onDestroy();
		bmapView = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
		}
		if (mSpeechSynthesizer != null) {
        	mSpeechSynthesizer.release();
		}
		timeHandler.removeCallbacks(uiRunnable);
		if(mp.isPlaying()){
			mp.stop();
		}
		mp.release();
		// Unregisters the receiver registered in init.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	public class PhoneReceiver extends BroadcastReceiver{    
		@Override
		public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
		doReceivePhone(context, intent);
		}
		}
		public void doReceivePhone(Context context, Intent intent) {
		intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the current call state from TelephonyManager rather than the broadcast's extras.
		int state = telephonyManager.getCallState();
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			if(audioisPlaying() ){
				// musicWasPlaying records whether music was playing when this state arrived.
				musicWasPlaying = true;
				audioPause();
			}else{
				musicWasPlaying = false;
			}
			break;
		
		// Example: ringing while music plays pauses it and sets the flag; answering then finds it
		// paused and clears the flag, so idle restarts music only after an unanswered call.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if(audioisPlaying()){
				musicWasPlaying = true;
				audioPause();
			}else{
				musicWasPlaying = false;
			}
			break;
			
		case TelephonyManager.CALL_STATE_IDLE:
			//通话结束
			if(musicWasPlaying){
				audioStart();//继续播放
			}
			break;
		default:
			break;
		}
		}
	}

}
