/*
 * Shows the current weather and a five-day forecast for one fixed city, using JSON fetched from a
 * weather service. initView binds the views, builds the request URL from the current time, and
 * calls getWeatherJson. A worker thread stores the raw reply in result and then posts message 1 to
 * handler. The handler is created while the activity is constructed, so handleMessage runs on the
 * main looper and fills the labels, background, air-quality line and forecast arrays from result.
 * The worker thread and the handler share result and mTimestamp, so the message is sent only after
 * result has been written.
 */
package com.miriria.zhqz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.net.HttpRequest;
import com.jalmebex.manager.DanUilManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;
import com.miriria.net.HttpUrl;

public class WeatherActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout weather_background;
	private TextView Lcity, weatherInfo, temp, pm25, tv_weather;
	private TextView week1, week2, week3, week4, week5;
	private TextView Temp1, Temp2, Temp3, Temp4, Temp5;
	private ImageView weather_pic1, weather_pic2, weather_pic3, weather_pic4, weather_pic5, weather_back;
	/**
	 * Kept in the same order as DAY_KEYS, so image[i] shows the icon for forecast day DAY_KEYS[i].
	 */
	ImageView[] image = null;
	/**
	 * Raw reply, written by the worker thread and read once by handler. If it is null or not a
	 * JSON object, the first parse throws, and the catch block leaves every view as laid out.
	 */
	private String result;
	private String url = null;
	/**
	 * Holds the request time as yyyyMMddHHmmss while the URL is built. The handler then overwrites
	 * it with the MM/dd date shown next to today's weekday.
	 */
	String mTimestamp, mCity;
	/**
	 * Index 0 is filler so the forecast's weekday number indexes a name directly: weekday 3 gives
	 * WEEK[3], 星期三. A number outside 0..7 throws and aborts the rest of the update.
	 */
	private String[] WEEK = {" ", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};
	/**
	 * Keys of the five forecast days in the response body. Each per-day array below has the same
	 * length and uses the same positions, and position 0 is shown as 今天.
	 */
	private String[] DAY_KEYS = {"f1", "f2", "f3", "f4", "f5"};
	private String[] weekday = new String[5];
	private String[] day_weather_pic = new String[5];
	private String[] day_air_temperature = new String[5];
	private String[] night_weather_pic = new String[5];
	private String[] night_air_temperature = new String[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		setTranslucentStatus();
		initView();
	}
	
	public void initView() {
		// The timestamp is part of the query, so it must be computed before url is built.
		mTimestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		url = HttpUrl.WeatherUrl + "9-2?area=衢州&needIndex=0&needMoreDay=1&showapi_appid=YOUR_APP_ID&showapi_timestamp="+mTimestamp+"&showapi_sign=YOUR_SHOWAPI_SIGN";
		weather_background = (RelativeLayout) findViewById(R.id.weather_background);
		Lcity = (TextView) findViewById(R.id.weather_city);
		weatherInfo = (TextView) findViewById(R.id.weather_info);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		temp = (TextView) findViewById(R.id.temp);
		pm25 = (TextView) findViewById(R.id.pm25);
		
		week1 = (TextView) findViewById(R.id.week_1);
		week2 = (TextView) findViewById(R.id.week_2);
		week3 = (TextView) findViewById(R.id.week_3);
		week4 = (TextView) findViewById(R.id.week_4);
		week5 = (TextView) findViewById(R.id.week_5);

		Temp1 = (TextView) findViewById(R.id.temp_1);
		Temp2 = (TextView) findViewById(R.id.temp_2);
		Temp3 = (TextView) findViewById(R.id.temp_3);
		Temp4 = (TextView) findViewById(R.id.temp_4);
		Temp5 = (TextView) findViewById(R.id.temp_5);

		weather_pic1 = (ImageView) findViewById(R.id.weather_pic_1);
		weather_pic2 = (ImageView) findViewById(R.id.weather_pic_2);
		weather_pic3 = (ImageView) findViewById(R.id.weather_pic_3);
		weather_pic4 = (ImageView) findViewById(R.id.weather_pic_4);
		weather_pic5 = (ImageView) findViewById(R.id.weather_pic_5);
		weather_back = (ImageView) findViewById(R.id.weather_back);
		image = new ImageView[]{weather_pic1,weather_pic2,weather_pic3,weather_pic4,weather_pic5};
		
		weather_back.setOnClickListener(this);
		// The request starts only after every view is bound, because handler writes to them as
		// soon as the reply arrives.
		getWeatherJson();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weather_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void getWeatherJson() {
		new Thread(new Runnable() {
			public void run() {
				// The blocking GET runs off the main thread, and result is assigned before the
				// message is sent so that handler reads this reply.
				result = HttpRequest.httpForGetRequest(url, false);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				try {
					// A missing key or a wrong type throws to the catch below, and any view
					// already updated before that point keeps its new text.
					JSONObject jo = new JSONObject(result);
					JSONObject winfo = jo.getJSONObject("showapi_res_body");
					mTimestamp = new SimpleDateFormat("MM/dd").format(new Date());
					JSONObject now = winfo.getJSONObject("now");
					// aqiDetail is read as a string and parsed again, so it works whether the
					// field is a nested object or a string holding one. The cast fails if it is
					// neither.
					JSONTokener string_aqi = new JSONTokener(now.getString("aqiDetail"));
					JSONObject aqi_pm25 = (JSONObject) string_aqi.nextValue();
					Lcity.setText("衢州");
					temp.setText(now.getString("temperature") + "°");
					// Codes are compared as strings, so "0" does not match "00". A code that is
					// not listed falls to the last branch, and "99" gets the same background and
					// label as "01" and "02".
					String weather_code = now.getString("weather_code");
					if (weather_code.equals("00")) {
						weather_background.setBackground(getResources().getDrawable(R.drawable.weather_lengtian_bg_2));
						tv_weather.setText("晴天");
					} else if (weather_code.equals("01") || weather_code.equals("02")) {
						weather_background.setBackground(getResources().getDrawable(R.drawable.weather_lengtian_bg_3));
						tv_weather.setText("阴天");
					} else if (weather_code.equals("13") || weather_code.equals("14") || weather_code.equals("15") || weather_code.equals("16") || weather_code.equals("17")
							|| weather_code.equals("26") || weather_code.equals("27") || weather_code.equals("28")) {
						tv_weather.setText("冷天");
						weather_background.setBackground(getResources().getDrawable(R.drawable.weather_lengtian_bg_1));
					} else if (weather_code.equals("18") || weather_code.equals("20") || weather_code.equals("29") || weather_code.equals("30") || weather_code.equals("31") || weather_code.equals("53")) {
						weather_background.setBackground(getResources().getDrawable(R.drawable.weather_lengtian_bg_5));
						tv_weather.setText("雾天");
					} else if (weather_code.equals("99")) {
						weather_background.setBackground(getResources().getDrawable(R.drawable.weather_lengtian_bg_3));
						tv_weather.setText("阴天");
					} else {
						weather_background.setBackground(getResources().getDrawable(R.drawable.weather_lengtian_bg_4));
						tv_weather.setText("雨天");
					}
					pm25.setVisibility(View.VISIBLE);
					// For example, aqi 42 with quality 良 displays as "  42  良".
					pm25.setText("  "+aqi_pm25.getInt("aqi")+"  "+aqi_pm25.getString("quality"));
					SimpleDateFormat sdf   =   new  SimpleDateFormat( "HH");
					Integer.parseInt(sdf.format(new Date()));
					
					for (int i = 0; i < DAY_KEYS.length; i++) {
						// Each day entry is parsed again the same way as aqiDetail, and day i's
						// values go into slot i of every array.
						JSONTokener jsonParser = new JSONTokener(winfo.getString(DAY_KEYS[i]));
						JSONObject dayForecast = (JSONObject) jsonParser.nextValue();
						weekday[i] = WEEK[dayForecast.getInt("weekday")];
						day_weather_pic[i] = dayForecast.getString("day_weather_pic");
						night_weather_pic[i] = dayForecast.getString("night_weather_pic");
						day_air_temperature[i] = dayForecast.getString("day_air_temperature");
						night_air_temperature[i] = dayForecast.getString("night_air_temperature");
						DanUilManager.getLoader().displayImage(day_weather_pic[i], image[i], DanUilManager.getOption());
					}
					weatherInfo.setText(mTimestamp + "    " + weekday[0]);
					week1.setText("今天");
					week2.setText(weekday[1]);
					week3.setText(weekday[2]);
					week4.setText(weekday[3]);
					week5.setText(weekday[4]);
					// Temperatures are shown night first, then day: night 8 and day 15 give
					// "8°/15°".
					Temp1.setText(night_air_temperature[0] + "°/" + day_air_temperature[0] + "°");
					Temp2.setText(night_air_temperature[1] + "°/" + day_air_temperature[1] + "°");
					Temp3.setText(night_air_temperature[2] + "°/" + day_air_temperature[2] + "°");
					Temp4.setText(night_air_temperature[3] + "°/" + day_air_temperature[3] + "°");
					Temp5.setText(night_air_temperature[4] + "°/" + day_air_temperature[4] + "°");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			}
		}
	};

}
