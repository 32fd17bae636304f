// Stand-in for the Baidu map SDK's InfoWindow: a view or image shown above a point of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public final class InfoWindow {

    /** Told when the window is tapped. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final View view;
    private final BitmapDescriptor image;
    private final LatLng position;
    private final int yOffset;
    private final OnInfoWindowClickListener listener;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.image = null;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = null;
    }

    public InfoWindow(BitmapDescriptor image, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.view = null;
        this.image = image;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    /** For tests: the window's view, or null for an image window. */
    public View getView() {
        return view;
    }

    /** For tests: the point the window is shown at. */
    public LatLng getPosition() {
        return position;
    }
}
