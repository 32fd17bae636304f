// Stand-in for the Baidu location SDK's BDLocation: one fix (position, accuracy, bearing, time, kind, address parts).
package com.baidu.location;

public class BDLocation {

    /** Kind of a fix that came from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Kind of a fix that came from any other provider. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final boolean hasRadius;
    private final float radius;
    private final float direction;
    private final String time;
    private final int locType;
    String city;
    String addrStr;
    String street;
    String streetNumber;

    BDLocation(double latitude, double longitude, boolean hasRadius, float radius, float direction,
            String time, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasRadius = hasRadius;
        this.radius = radius;
        this.direction = direction;
        this.time = time;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasRadius() {
        return hasRadius;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Bearing in degrees, 0 when the fix has none. */
    public float getDirection() {
        return direction;
    }

    /** Fix time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
