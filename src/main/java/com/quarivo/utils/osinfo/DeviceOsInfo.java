/*
 * Plain holder for the device description that DeviceOsInfoUtil.build fills in; each field stays
 * null until its setter is called.
 */
package com.quarivo.utils.osinfo;

public class DeviceOsInfo {
    private String osName;
    /**
     * Filled as model, display, manufacturer and device joined by commas.
     */
    private String osModel;
    /**
     * Filled as the release and the SDK level joined by a comma, e.g. "9,28".
     */
    private String osVersion;
    /**
     * Set to "imeidefault" by build when no IMEI could be read. Identifiers from several phone
     * slots are joined by commas.
     */
    private String osImei;
    private String osImsi;
    private String osWifimac;
    private String osIp;

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsModel() {
        return osModel;
    }

    public void setOsModel(String osModel) {
        this.osModel = osModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsImei() {
        return osImei;
    }

    public void setOsImei(String osImei) {
        this.osImei = osImei;
    }

    public String getOsImsi() {
        return osImsi;
    }

    public void setOsImsi(String osImsi) {
        this.osImsi = osImsi;
    }

    public String getOsWifimac() {
        return osWifimac;
    }

    public void setOsWifimac(String osWifimac) {
        this.osWifimac = osWifimac;
    }

    public String getOsIp() {
        return osIp;
    }

    public void setOsIp(String osIp) {
        this.osIp = osIp;
    }
}
