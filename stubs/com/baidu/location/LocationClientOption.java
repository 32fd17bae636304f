// Stand-in for the Baidu location SDK's LocationClientOption: keeps the settings the stand-in LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

    /** Location modes; the app only asks for high accuracy (spelt as the app spells it). */
    public enum LocationMode {
        Hight_Accuracy
    }

    private int scanSpan;
    private boolean needAddress;

    /** The mode, coordinate type, direction, GPS and process settings change nothing here: the stand-in
     * reports the device's fixes as they come, its coordinates taken as map coordinates. */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between repeated fixes; below 1000 the client reports once per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    int getScanSpan() {
        return scanSpan;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
