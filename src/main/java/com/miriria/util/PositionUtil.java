/*
 * Converts a BD-09 point to WGS-84 in two stateless steps: bd09_To_Gcj02 strips the BD-09 offset
 * to give GCJ-02, then gcj_To_Gps84 reverses the WGS-84 to GCJ-02 shift that transform computes.
 * The reversal is approximate, because the shift is evaluated at the GCJ-02 point rather than at
 * the unknown WGS-84 point. Only bd09_To_Gps84 is public, and each Gps here is built as (latitude,
 * longitude).
 */
package com.miriria.util;

/**
 * 坐标转换：WGS-84（GPS）、GCJ-02（国测局）、BD-09（百度）之间的公开换算公式。
 */
public class PositionUtil {

	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	/** 克拉索夫斯基椭球长半轴 */
	private static final double A = 6378245.0;
	/** 克拉索夫斯基椭球第一偏心率平方 */
	private static final double EE = 0.00669342162296594323;

	/**
	 * 百度坐标 BD-09 转 GPS 坐标 WGS-84（先转 GCJ-02）
	 */
	public Gps bd09_To_Gps84(double bd_lat, double bd_lon) {
		Gps gcj02 = bd09_To_Gcj02(bd_lat, bd_lon);
		return gcj_To_Gps84(gcj02.getWgLat(), gcj02.getWgLon());
	}

	/**
	 * BD-09 转 GCJ-02
	 */
	private Gps bd09_To_Gcj02(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		// z is the distance from the shifted origin and theta the angle. Each gets a small
		// correction that depends on the other axis scaled by X_PI.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// Latitude comes from the sine and longitude from the cosine, because y was built from
		// latitude and x from longitude.
		return new Gps(z * Math.sin(theta), z * Math.cos(theta));
	}

	/**
	 * GCJ-02 转 WGS-84：按 WGS-84 → GCJ-02 的偏移反推
	 */
	private Gps gcj_To_Gps84(double lat, double lon) {
		Gps gps = transform(lat, lon);
		// lat * 2 - shifted equals lat - (shifted - lat), so the forward shift is subtracted once.
		// Outside the box in outOfChina, transform returns the input unchanged, so the result is
		// the input itself.
		return new Gps(lat * 2 - gps.getWgLat(), lon * 2 - gps.getWgLon());
	}

	/**
	 * WGS-84 → GCJ-02 的偏移；国外的点不偏移
	 */
	private Gps transform(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new Gps(lat, lon);
		}
		// Both polynomials take offsets from 105°E and 35°N, so the point (35, 105) passes x = 0
		// and y = 0.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The raw shifts are converted to degrees using the meridional radius of curvature
		// A(1-EE)/(1-EE·sin²φ)^1.5 for latitude and the parallel radius A·cos φ/√(1-EE·sin²φ) for
		// longitude.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new Gps(lat + dLat, lon + dLon);
	}

	private boolean outOfChina(double lat, double lon) {
		// This is a plain rectangle, so a point anywhere inside these bounds is shifted.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
