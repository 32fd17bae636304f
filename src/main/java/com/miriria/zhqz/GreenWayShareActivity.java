/*
 * Shows the result screen after a greenway workout: it uploads a route image, then submits the
 * sport record, then fills in the returned badge and stats and enables sharing. onCreate reads the
 * route and marker lists from the static fields of TrackUploadFragment and the timing and stat
 * values from the Intent, so both must be set before this activity starts. sendPostPicture runs
 * the multipart upload on a background thread and always ends in postAddSportRecord, whose
 * RequestAsyncTask reports back through handler. A successful reply reaches setTextShow, which
 * creates umengShareUtils; the share button and onActivityResult rely on it from then on. The map
 * shows a red line and markers at once and a green line once a background file read finishes.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.base.TrackUploadFragment;
import com.miriria.mode.GreenWayListResponse;
import com.miriria.mode.GreenWayShareResponse;
import com.miriria.mode.ImagesList;
import com.miriria.net.MathsUtil;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.StepUtil;
import com.miriria.util.UmengShareUtils;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.net.HttpUrl;

public class GreenWayShareActivity extends BaseActivity implements View.OnClickListener{

	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	
	private Button  mShareBtn;
	private Button  mMySportRecord;
	private Button  mRank;
	
	private ImageView  titleImg;
	
	private TextView  mTitle;
	private TextView  mMoney;
	private TextView  mSportTime;
	private TextView  mStep;
	private TextView  mSpeed;
	private TextView  mCalorie;
	private TextView  mDistance;
	
	protected MapView bmapView = null;
    public BaiduMap mBaiduMap = null;
    /**
     * Static, so these map option objects, the camera update and the marker icon are shared by
     * every instance of this activity rather than owned by one.
     */
    private static PolylineOptions polylineA = null;
    private static PolylineOptions polylineB = null;
    /**
     * Collects the points read from the route file; showActiveLine appends to it and never clears
     * it.
     */
    private List<LatLng> pointsLocation2 = new ArrayList<LatLng>();
    private static MapStatusUpdate msUpdate = null;
    static BitmapDescriptor bitmap = null;
    
    private List<GreenWayListResponse.PoiList> mPopList;
    private List<LatLng> mPointList;
    
    public SettingPreferences pf;
    
    private ProgressDialogBar progressBar;
    
    private String  filePath;
    
    private UmengShareUtils umengShareUtils;
    
    /**
     * Epoch milliseconds taken from the Intent; sportTimer is their difference, e.g. 1,000,000 to
     * 2,800,000 gives 1,800,000 ms.
     */
    long  startTimer;
    long  endTimer;
    long  sportTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setTranslucentStatus();
		
		pf=new SettingPreferences(this);
		
		progressBar=ProgressDialogBar.createDialog(this);
		
		filePath=getIntent().getStringExtra("PATH");
		
		mPopList=TrackUploadFragment.popList;
		mPointList=TrackUploadFragment.pointList;
		
		// A missing extra reads as 0, so a missing start time makes sportTimer equal to the raw
		// end timestamp.
		startTimer= getIntent().getLongExtra("startTimer", 0);
		endTimer= getIntent().getLongExtra("endTimer", 0);
		
		sportTimer=endTimer-startTimer;
		
		initView();
		
		// The progress dialog is shown here and again in onPreExecute; each later stage of the
		// upload chain hides it and shows it again.
		setProgressBar(true);
		sendPostPicture(filePath);
	}
	
	
	public void initView()
	{
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text=(TextView) findViewById(R.id.title_text);
		T_text.setText(getIntent().getStringExtra("GWNAME"));
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		
		titleImg=(ImageView) findViewById(R.id.share_imageView1);
		
		mShareBtn=(Button) findViewById(R.id.share_btn);
		mMySportRecord=(Button) findViewById(R.id.share_my_btn);
		mRank=(Button) findViewById(R.id.share_rank_btn);
		
		mShareBtn.setOnClickListener(this);
		mMySportRecord.setOnClickListener(this);
		mRank.setOnClickListener(this);
		
		mTitle=(TextView) findViewById(R.id.share_title);
		mMoney=(TextView) findViewById(R.id.share_money);
		mSportTime=(TextView) findViewById(R.id.share_time);
		mStep=(TextView) findViewById(R.id.share_step);
		mSpeed=(TextView) findViewById(R.id.share_speed);
		mCalorie=(TextView) findViewById(R.id.share_cal);
		mDistance=(TextView) findViewById(R.id.share_dis);
		
		bmapView = (MapView) findViewById(R.id.share_bmapView);
		bmapView.showZoomControls(false);
		mBaiduMap = bmapView.getMap();
		drawLine();
	}
	
	public void drawLine()
	{
		// The file read runs off the main thread and posts its line back, so the green line
		// usually appears after the red line and markers drawn below.
		new Thread(readRouteFile).start();
		// A polyline needs at least two points, so a shorter list draws nothing.
		if(mPointList!=null&&mPointList.size()>=2)
			drawLine(mPointList);
		
		// addMyMarker centres the camera on element 0, so it is only called with a non-empty list.
		if(mPopList!=null&&mPopList.size()>0)
			addMyMarker(mPopList);
	}

	/**
	 * Called from handler only on a successful server reply; creating umengShareUtils here is what
	 * makes the share button do anything.
	 */
	public  void setTextShow(GreenWayShareResponse.ShareData sd)
	{
		umengShareUtils=new UmengShareUtils(this, sd.shareUrl, sd.shareUrl);
		mTitle.setText("恭喜获得“"+sd.title+"”勋章");
		mMoney.setText("您战胜了"+sd.percent+"的选手");
		mSportTime.setText(StepUtil.getFormatTime(sportTimer));
		mStep.setText(sd.step+" 步");
		mSpeed.setText(sd.speed+" 公里/h");
		mCalorie.setText(sd.calorie+" 千卡");
		// Distance is shown without a unit suffix, unlike step, speed and calorie.
		mDistance.setText(String.valueOf(sd.distance));
		
		// Each known badge title selects its drawable; a title that matches none leaves the image
		// as the layout set it.
		if("种子选手".equals(sd.title))
			titleImg.setBackgroundResource(R.drawable.jibu_xunzhang_icon4);
		if("运动先锋".equals(sd.title))
			titleImg.setBackgroundResource(R.drawable.jibu_xunzhang_icon3);
		if("能量达人".equals(sd.title))
			titleImg.setBackgroundResource(R.drawable.jibu_xunzhang_icon2);
		if("绿道达人".equals(sd.title))
			titleImg.setBackgroundResource(R.drawable.jibu_xunzhang_icon1);
	}
	
	@Override
	public void onClick(View v) {
		// One Intent is built up front and used only by the two navigation cases.
		Intent intent=new Intent();
		switch(v.getId())
		{
		case R.id.title_btn_left:
			
			finish();
			break;
		case R.id.share_btn:
			// 服务器答复成功后才有分享内容
			if (umengShareUtils != null) {
				umengShareUtils.share();
			}
			break;
		case R.id.share_my_btn:
			intent.setClass(this, GreenWaySportRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.share_rank_btn:
			intent.setClass(this, GreenWayRankActiviy.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the share helper so its sign-in flow can complete;
		// this assumes setTextShow has already run.
		umengShareUtils.authSSO(requestCode, resultCode, data);
	}
	
	/**
	 * Each map in the list must hold parsable "latitude" and "longitude" strings, otherwise
	 * Double.valueOf throws on the UI thread.
	 */
	public void showActiveLine(List<HashMap<String, String>> dataLocationList)
	{
		if(dataLocationList!=null)
		{
			for(int i=0;i<dataLocationList.size();i++)
			{
				LatLng latlng=new LatLng(Double.valueOf(dataLocationList.get(i).get("latitude")), 
						 Double.valueOf(dataLocationList.get(i).get("longitude")));
				if(latlng!=null)
				pointsLocation2.add(latlng);
			}
		}
		// Called even for a null list, in which case the accumulated points are drawn again as
		// they are.
		drawActiveLine(pointsLocation2);
	}
	public void drawActiveLine(List<LatLng> points) {
		polylineA = new PolylineOptions().width(5).color(Color.GREEN)
				.points(points);
		if (polylineA != null) {
			mBaiduMap.addOverlay(polylineA);
		}
	}
	/**
	 * Reads the stored track through MyApplication off the main thread, then hands the list to
	 * showActiveLine on the UI thread.
	 */
	private Runnable readRouteFile = new Runnable() {
		@Override
		public void run() {
			final List<HashMap<String, String>> dataLocationList = MyApplication.getInstance().read("aaa.txt");
			// 地图只能在主线程里画
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showActiveLine(dataLocationList);
				}
			});
		}
	};
	
	public void drawLine(List<LatLng> points) {
		polylineB = new PolylineOptions().width(5).color(Color.RED)
				.points(points);
		if (polylineB != null) {
			mBaiduMap.addOverlay(polylineB);
		}
	}
	
	/**
	 * Chooses an icon per point by title, e.g. "3公里" gives the gongli_3 drawable; a "1" type
	 * overrides any title.
	 */
	public  void addMyMarker(List<GreenWayListResponse.PoiList> poilist)
	{
		for(int i=0;i<poilist.size();i++)
		{
			if("1公里".equals(poilist.get(i).title))
			{
				// bitmap is static and is not reset per item, so a point whose title and type
				// match no case reuses the icon of the previous point, or whatever icon an earlier
				// instance left behind.
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gongli_1_bg);
			}
			
			if("2公里".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gongli_2_bg);
			}
			
			if("3公里".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gongli_3_bg);
			}
			if("4公里".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gongli_4_bg);
			}
			if("5公里".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gongli_5_bg);
			}
			if("6公里".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gongli_6_bg);
			}
			if("洗手间".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.lvdao_image_icon_2);
			}
			if("小卖铺".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.lvdao_image_icon_3);
			}
			if("公园".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.lvdao_image_icon_4);
			}
			if("就医点".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.lvdao_image_icon_5);
			}
			if("补给点".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.lvdao_image_icon_6);
			}
			if("起终点".equals(poilist.get(i).title))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.zhongdianqidian_bg);
			}
			
			if("1".equals(poilist.get(i).type))
			{
				bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.lvdao_image_icon_4);
			}
			// Marker coordinates are strings parsed with Double.valueOf, so a missing or malformed
			// value throws and stops the remaining markers.
			MarkerOptions ooA = new MarkerOptions()
			  .position(new LatLng(Double.valueOf(poilist.get(i).latitude), Double.valueOf(poilist.get(i).longitude))).icon(bitmap).zIndex(9)
			.draggable(true);
			mBaiduMap.addOverlay(ooA);		}
	    // The camera centres on the first point at zoom level 16, regardless of how the other
	    // points are spread.
	    msUpdate = MapStatusUpdateFactory.newLatLngZoom(
			new LatLng(Double.valueOf(poilist.get(0).latitude), Double.valueOf(poilist.get(0).longitude)), 16f);
		
	    if (msUpdate != null) {
			mBaiduMap.setMapStatus(msUpdate);
		}
	}
	
	/**
	 * Runs on the main thread for RequestAsyncTask replies; the dialog is dismissed first for
	 * every what code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GreenWayShareResponse res = (GreenWayShareResponse) msg.obj;

			setProgressBar(false);
			switch (msg.what) {
			// Only what code 0 fills in the screen; code 1 shows the server's message and code 2 a
			// fixed load-failure text.
			case 0:
				if (res != null && !"".equals(res)) {
					setTextShow(res.data);
				}
				break;
			case 1:
				Toast.makeText(GreenWayShareActivity.this, res.message, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:// 数据加载失败
				Toast.makeText(GreenWayShareActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
				.show();
				break;
			}
		}

	};
	
	/**
	 * 上传图片以及数据
	 */
	public void sendPostPicture(String path) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String result) {

				setProgressBar(false);
				// Any failure path still submits the sport record, just with an empty image value,
				// so the workout is recorded even without a picture.
				if(result==null||"".equals(result))
				{
					postAddSportRecord("");
					return;
				}
				try {
					// A non-200 upload leaves the background result as "0", which is not a JSON
					// object, so it lands in the catch block and posts an empty image.
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					object.getString("message");
					if (code == 200) {
						JSONObject dataObject = object.getJSONObject("data");
						JSONArray mJsonArray = dataObject.getJSONArray("images");
						for (int i = 0; i < mJsonArray.length(); i++) {

							ImagesList info = new ImagesList();
							JSONObject jsonObject = mJsonArray
									.getJSONObject(i);
							info.filePath = jsonObject.getString("filePath");
							info.fileUrl = jsonObject.getString("fileUrl");
							// The first image entry with a non-empty filePath is posted and ends
							// the loop; its server path, not the local path, becomes the record's
							// image.
							if(info.filePath!=null&&!"".equals(info.filePath))
							{
								postAddSportRecord(info.filePath);
								return;
							}else
							{
								postAddSportRecord("");
							}
						}
					} else {
						postAddSportRecord("");
					}
				} catch (JSONException e) {
					postAddSportRecord("");
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setProgressBar(true);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				
				// Runs on a background thread; the token and context come from static fields of
				// GreenWaySportActivity rather than from this activity.
				String url = HttpUrl.UPLOAD;
				// 获取各个参数
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Date date = new Date();
				long time = date.getTime();
				nameValuePair.add(new BasicNameValuePair("token",
						GreenWaySportActivity.pf.getTOKEN()));
				nameValuePair.add(new BasicNameValuePair("version",
						MyApplication.getInstance().getAppVersionName(
								GreenWaySportActivity.mContext)));
				nameValuePair.add(new BasicNameValuePair("timeStamp", String
						.valueOf(time)));
				// The field list is replaced by whatever MathsUtil returns for this URL, and that
				// list is what gets sent as form parts.
				nameValuePair = MathsUtil.postEncryptionValuePair(url,
						nameValuePair);
				// Stays "0" when the status is not 200 or the request throws, which onPostExecute
				// then treats as a failed upload.
				String result = "0";
				
				HttpParams httpParams = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);  //设置连接超时
				HttpConnectionParams.setSoTimeout(httpParams, 30000);    //设置请求超时
				HttpConnectionParams.setTcpNoDelay(httpParams, true);
				HttpClient httpclient = new DefaultHttpClient(httpParams);
				
				HttpPost httppost = new HttpPost(url);

				MultipartEntity mpEntity = new MultipartEntity();

				// Each field is added as a UTF-8 text part so non-ASCII values keep their encoding
				// inside the multipart body.
				for (NameValuePair x : nameValuePair) {
					String key = x.getName();
					String value = x.getValue();
					try {
						mpEntity.addPart(key, new StringBody(value, Charset
								.forName("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String mimeType = "image/jpeg";
				// The file at path is attached as "image1" with a JPEG type whatever the file
				// really contains.
				File imgFile = new File(path);
				FileBody fb = new FileBody(imgFile, mimeType);
				mpEntity.addPart("image1", fb);
				httppost.setEntity(mpEntity);

				try {
					HttpResponse response = httpclient.execute(httppost);
					String resultMsg = response.getStatusLine().getStatusCode()
							+ "";
					if (resultMsg.equals("200")) {
						result = EntityUtils.toString(response.getEntity());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

		}.execute();
	}
	
	/**
	 * Builds the record from Intent extras and the timers and posts it with request code 0 so the
	 * reply arrives in handler.
	 */
	private void postAddSportRecord(String filePath)
	{
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(
				GreenWaySportActivity.mContext, handler,
				HttpUrl.BaseUrl + "user/addSportRecord");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		
		double enddis=getIntent().getDoubleExtra("enddis", 0);
		// The "dis" extra must be present and numeric; parseDouble throws on null or unparsable
		// text.
		double dis=Double.parseDouble(getIntent().getStringExtra("dis"));
		String state="";
		// The record is marked "1" only when both limits hold, e.g. enddis 300 and dis 4.5 give
		// "1", while enddis 600 or dis 3.9 give "0".
		if(enddis<=500&&dis>=4)
			state="1";
		else
			state="0";
		
		String activityID=GreenWaySportActivity.ActivityId;
		// A null activity id is sent as an empty string instead.
		if(activityID==null||"".equals(activityID))
			activityID="";
		nameValuePair.add(new BasicNameValuePair("token",pf.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("greenwayId",GreenWaySportActivity.GWayId));
		nameValuePair.add(new BasicNameValuePair("activityId",activityID));
		nameValuePair.add(new BasicNameValuePair("distance",getIntent().getStringExtra("distance")));
		nameValuePair.add(new BasicNameValuePair("beginDate",getTimeFormat(startTimer)));
		nameValuePair.add(new BasicNameValuePair("endDate",getTimeFormat(endTimer)));
		nameValuePair.add(new BasicNameValuePair("speed",getIntent().getStringExtra("speed")));
		// The cast applies before the division, so the seconds value is computed from the int form
		// of sportTimer, e.g. 1,800,000 ms becomes "1800".
		nameValuePair.add(new BasicNameValuePair("sportTime",String.valueOf((int)sportTimer/1000)));
		nameValuePair.add(new BasicNameValuePair("step",getIntent().getStringExtra("step")));
		nameValuePair.add(new BasicNameValuePair("calorie",getIntent().getStringExtra("calorie")));
		nameValuePair.add(new BasicNameValuePair("image",filePath));
		nameValuePair.add(new BasicNameValuePair("state", state));
		nameValuePair.add(new BasicNameValuePair("version",
				MyApplication.getInstance().getAppVersionName(
						GreenWaySportActivity.mContext)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));
		postTask.startAsyncTask(0, nameValuePair, new GreenWayShareResponse());
	}
	
	/**
	 * Formats epoch milliseconds in the device's default time zone, e.g. a start time of 0 prints
	 * as 1970-01-01 08:00:00 on a UTC+8 device.
	 */
	public String getTimeFormat(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(new Date(time));
	}
	
	/**
	 * Accepts a boxed Boolean, so passing null would throw when it is unboxed; a missing dialog
	 * makes every call a no-op.
	 */
	private void setProgressBar(Boolean visiable) {
		if (progressBar == null) {
			return;
		}
		if (visiable) {
			progressBar.show();
		} else {
			progressBar.dismiss();
		}
		
	}
}
