package com.miriria.mode;

import java.io.Serializable;

/**
 * 天气实体类
 *
 */
public class WeatherData implements Serializable {

	private static final long serialVersionUID = -2141874893414752681L;

	public Showapi_res_body showapi_res_body;
	public int showapi_res_code;
	public String showapi_res_error;

	/**
	 * 当前天气
	 */
	public class Now {
		/** 空气质量指数 */
		public int aqi;
		/** 空气质量 */
		public AqiDetail aqiDetail;
		/** 湿度 */
		public String sd;
		/** 气温 */
		public String temperature;
		/** 更新时间 */
		public String temperature_time;
		/** 天气 */
		public String weather;
		/** 天气代码 */
		public String weather_code;
		/** 天气图标 */
		public String weather_pic;
		/** 风向 */
		public String wind_direction;
		/** 风力 */
		public String wind_power;
	}

	/**
	 * 空气质量
	 */
	public class AqiDetail {
		/** aqi = 68 */
		public int aqi;
		/** area = 湖北 */
		public String area;
		/** area_code = 420102 */
		public String area_code;
		/** co = 1.328 */
		public double co;
		/** no2 = 63 */
		public int no2;
		/** o3 = 105 */
		public int o3;
		/** o3_8h = 82 */
		public int o3_8h;
		/** pm10 = 113 */
		public int pm10;
		/** pm2_5 = 56 微细粒子状物PM2.5 */
		public int pm2_5;
		/** primary_pollutant = PM10 */
		public String primary_pollutant;
		/** quality = 良 */
		public String quality;
		/** so2 = 25 */
		public int so2;
	}

	/**
	 * 地点
	 */
	public class CityInfo {
		/** 行政区域编码 */
		public String c1;
		/** c10 = 0 */
		public String c10;
		/** c11 = 027 */
		public String c11;
		/** 省级行政区域编码 */
		public String c12;
		/** c15 = 武汉 */
		public String c15;
		/** c16 = Wuhan */
		public String c16;
		/** c17 = +8 */
		public String c17;
		/** c2 = WUHAN */
		public String c2;
		/** c3 = 武汉 */
		public String c3;
		public String c4;
		/** c5 = 中国 */
		public String c5;
		/** c6 = 中国,湖北,武汉 */
		public String c6;
		/** c7 = 30.583332 */
		public String c7;
		/** c8 = 114.283333 */
		public String c8;
		/** c9 = 421000 */
		public String c9;
		/** latitude = 30.583332 */
		public double latitude;
		/** longitude = 114.283333 */
		public double longitude;
	}

	/**
	 * 今日天气
	 */
	public class F1 {
		/** 大气压 */
		public String air_press;
		/** 时间 */
		public String day;
		/** 气温 */
		public String day_air_temperature;
		/** 天气 */
		public String day_weather;
		/** 白天天气代码 */
		public String day_weather_code;
		/** 白天天气图标 */
		public String day_weather_pic;
		/** 风向 */
		public String day_wind_direction;
		/** 风力 */
		public String day_wind_power;
		/** 降水 */
		public String jiangshui;
		/** 气温 */
		public String night_air_temperature;
		/** night_weather = 阵雨转阴 */
		public String night_weather;
		/** 夜间天气代码 */
		public String night_weather_code;
		public String night_weather_pic;
		/** night_wind_direction = 东南风 */
		public String night_wind_direction;
		/** night_wind_power = 1-3级 */
		public String night_wind_power;
		/** 日出日落 */
		public String sun_begin_end;
		/** weekday = 1 weekday=1 周一 weekday=2 周二 weekday=3 周三 weekday=4
		 * 周四 weekday=5 周五 weekday=6 周六 weekday=0 周日 */
		public int weekday;

		/** 紫外线 */
		public String ziwaixian;
	}

	/**
	 * 明日天气
	 */
	public class F2 {
		public int weekday;
		/** day = 20161020 */
		public String day;
		/** day_air_temperature = 24 */
		public String day_air_temperature;
		/** day_weather = 阴转阵雨 */
		public String day_weather;
		/** day_weather_code = 04 */
		public String day_weather_code;
		public String day_weather_pic;
		/** day_wind_direction = 东风 */
		public String day_wind_direction;
		/** day_wind_power = 1-3级 */
		public String day_wind_power;
		/** night_air_temperature = 22 */
		public String night_air_temperature;
		/** night_weather = 阵雨转阴 */
		public String night_weather;
		/** night_weather_code = 03 */
		public String night_weather_code;
		public String night_weather_pic;
		/** night_wind_direction = 东南风 */
		public String night_wind_direction;
		/** night_wind_power = 1-3级 */
		public String night_wind_power;
		/** 日出日落 */
		public String sun_begin_end;
	}

	/**
	 * 3日天气
	 */
	public class F3 {
		public int weekday;
		/** day = 20161021 */
		public String day;
		/** day_air_temperature = 24 */
		public String day_air_temperature;
		/** day_weather = 阵雨 */
		public String day_weather;
		/** day_weather_code = 03 */
		public String day_weather_code;
		public String day_weather_pic;
		/** day_wind_direction = 北风转东北风 */
		public String day_wind_direction;
		/** day_wind_power = 1-3级 */
		public String day_wind_power;
		/** night_air_temperature = 20 */
		public String night_air_temperature;
		/** night_weather = 阴转阵雨 */
		public String night_weather;
		/** night_weather_code = 04 */
		public String night_weather_code;
		public String night_weather_pic;
		/** night_wind_direction = 东风 */
		public String night_wind_direction;
		/** night_wind_power = 1-3级 */
		public String night_wind_power;

		/** 日出日落，日出时间在前，日落时间在后，两个时间戳以短线分割 */
		public String sun_begin_end;
	}

	/**
	 * 预报
	 */
	public class Showapi_res_body {

		public Now now;
		public int ret_code;
		/** 更新时间 yyyyMMddHH24mmss */
		public String time;

		public F1 f1;
		public F2 f2;
		public F3 f3;

		public CityInfo cityInfo;
	}

}
