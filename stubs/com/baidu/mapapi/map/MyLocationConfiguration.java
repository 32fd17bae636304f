// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the my-location layer would be shown;
// the stand-in map draws no such layer.
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
