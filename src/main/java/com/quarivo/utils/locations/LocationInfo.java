/*
 * Carries one location result as strings: coordinates plus address parts, all set through plain
 * setters. isValid decides whether the fix is usable by parsing both coordinates; the address
 * fields play no part in it.
 */
package com.quarivo.utils.locations;

import java.io.Serializable;

/**
 * 定位结果(经纬度及地址), 由 QuariVoApplication 从百度定位结果生成
 */
public class LocationInfo implements Serializable {
    // 经度
    private String lontitude;
    // 纬度
    private String latitude;
    // 详细地址
    private String addr;
    // 省
    private String province;
    // 市
    private String city;
    // 区
    private String district;
    // 街道
    private String street;

    public String getLontitude() {
        return lontitude;
    }

    public void setLontitude(String lontitude) {
        this.lontitude = lontitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * 经纬度都是有效数字时才算定位成功(百度定位失败时经纬度为 4.9E-324)
     */
    public boolean isValid() {
        // Both coordinates must pass; a valid latitude with an empty longitude still counts as a
        // failed fix.
        return isValidNumber(lontitude) && isValidNumber(latitude);
    }

    private static boolean isValidNumber(String value) {
        // Null or blank text is rejected before parsing, so an unset field never reaches
        // parseDouble.
        if (value == null || value.trim().length() == 0) {
            return false;
        }
        try {
            // Example: "120.15" parses and passes; "abc" throws and returns false below; "NaN"
            // parses to NaN and is rejected on the next line.
            double d = Double.parseDouble(value.trim());
            // Double.MIN_VALUE is the smallest positive double, so this comparison matches that
            // failure value exactly; 0.0 still counts as valid.
            return !Double.isNaN(d) && !Double.isInfinite(d) && d != Double.MIN_VALUE;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
