/*
 * Immutable latitude and longitude pair, set in the constructor and only read afterwards.
 */
package com.miriria.util;

/**
 * 一个经纬度点（纬度、经度）
 */
public class Gps {

	private double wgLat;
	private double wgLon;

	public Gps(double wgLat, double wgLon) {
		this.wgLat = wgLat;
		this.wgLon = wgLon;
	}

	public double getWgLat() {
		return wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}
}
