package com.quarivo.borrower.model;

public class MetaAuthStatus {
    ////认证状态   未开始：U、开始认证 P、认证通过：S、认证失败：F
    public static  boolean isValid(String status){
        if ("F".equals(status))
            return true;
        if ("U".equals(status))
            return true;
        if ("P".equals(status))
            return true;
        if ("S".equals(status))
            return true;
        return  false;
    }

    public final static String ST_AUTH_NOSTART="U";//未开始
    public final static String ST_AUTH_SUCCESS="S";//认证通过
    public final static String ST_AUTH_FAILURE="F";//认证失败
    public final static String ST_AUTH_PROCESSING="P";
}
