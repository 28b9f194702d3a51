// Stand-in for the WeBank cloud face-verification SDK error (com.webank.facelight.contants.WbFaceError):
// a value holder with a code and a description.
package com.webank.facelight.contants;

public class WbFaceError {

    private String code;

    private String desc;

    public WbFaceError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
