/*
 * Pairs each recording type with a string code from "7" through "10" and a display label. No
 * lookup from a code back to its constant is provided.
 */
package com.quarivo.dto.entity;

public enum UserCaseRecordParamType {
    TYPE_SHANGMEN("7","上门录音"),
    TYPE_BAIFANG("8","拜访录音"),
    TYPE_OPTION_SHANGMEN("9","补充上门"),
    TYPE_OPTION_BAIFANG("10","补充拜访"),
    ;
    private String type;
    private String desc;
    UserCaseRecordParamType(String type, String desc){
        this.type = type;
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
