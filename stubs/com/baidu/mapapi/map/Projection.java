// Stand-in for the Baidu map SDK's Projection: a linear mapping between LatLng and screen pixels around
// the map centre (the view's middle) at the map's zoom (256 * 2^zoom pixels per 360 degrees).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final LatLng centre;
    private final double pixelsPerDegree;
    private final int centreX;
    private final int centreY;

    Projection(MapStatus status, int width, int height) {
        this.centre = status.target;
        this.pixelsPerDegree = 256.0 * Math.pow(2, status.zoom) / 360.0;
        this.centreX = width / 2;
        this.centreY = height / 2;
    }

    public Point toScreenLocation(LatLng point) {
        if (point == null) {
            return null;
        }
        long x = centreX + Math.round((point.longitude - centre.longitude) * pixelsPerDegree);
        long y = centreY - Math.round((point.latitude - centre.latitude) * pixelsPerDegree);
        return new Point(clamp(x), clamp(y));
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        double longitude = centre.longitude + (point.x - centreX) / pixelsPerDegree;
        double latitude = centre.latitude - (point.y - centreY) / pixelsPerDegree;
        return new LatLng(latitude, longitude);
    }

    private static int clamp(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
