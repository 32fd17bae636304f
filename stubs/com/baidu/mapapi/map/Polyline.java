// Stand-in for the Baidu map SDK's Polyline: the line overlay BaiduMap.addOverlay makes from PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class Polyline extends Overlay {

    private final List<LatLng> points;
    private final int color;
    private final int width;

    Polyline(List<LatLng> points, int color, int width) {
        this.points = Collections.unmodifiableList(points);
        this.color = color;
        this.width = width;
    }

    /** For tests: the line's points. */
    public List<LatLng> getPoints() {
        return points;
    }

    /** For tests: the line's ARGB colour. */
    public int getColor() {
        return color;
    }
}
