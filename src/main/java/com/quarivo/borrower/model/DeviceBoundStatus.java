package com.quarivo.borrower.model;

/**
 * 设备绑定
 */
public enum DeviceBoundStatus {

    BOUND_NOW_NO("0", "当前设备未绑定"),
    BOUND_NOW_YES("1", "当前设备已绑定"),
    BOUND_TWO_MORE("2", "绑定超过2台 ");

    private String code;
    private String msg;

    DeviceBoundStatus(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static DeviceBoundStatus getDeviceBoundStatus(String code) {
        DeviceBoundStatus[] values = DeviceBoundStatus.values();
        for (DeviceBoundStatus bound : values) {
            if (bound.code.equals(code)) {
                return bound;
            }
        }
        return null;
    }

}
