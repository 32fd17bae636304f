// Stand-in for the Baidu map SDK's MyLocationData: the user's position for the my-location layer, built
// with MyLocationData.Builder; the stand-in map draws no such layer, so nothing is kept.
package com.baidu.mapapi.map;

public final class MyLocationData {

    private MyLocationData() {
    }

    public static final class Builder {

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
