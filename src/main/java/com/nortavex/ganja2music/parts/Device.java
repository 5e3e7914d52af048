/*
 * Holds the device description as plain fields with a getter and setter each and no checks; every
 * String starts null and every int starts 0 until its setter runs.
 */
package com.nortavex.ganja2music.parts;

/**
 * Description of the device sent with task androidCall (see RestfulSettingUp).
 */
public class Device {

    /**
     * Each setter stores its value as given, so null strings and zero or negative numbers are kept
     * unchanged.
     */
    private String deviceName;
    private String imei;
    private String netProvider;
    private int osVersion;
    private String osName;
    private int versionCode;
    /**
     * Height and width are set separately, and nothing keeps them consistent with each other.
     */
    private int dispHeight;
    private int dispWidth;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNetProvider() {
        return netProvider;
    }

    public void setNetProvider(String netProvider) {
        this.netProvider = netProvider;
    }

    public int getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getDispHeight() {
        return dispHeight;
    }

    public void setDispHeight(int dispHeight) {
        this.dispHeight = dispHeight;
    }

    public int getDispWidth() {
        return dispWidth;
    }

    public void setDispWidth(int dispWidth) {
        this.dispWidth = dispWidth;
    }

}
