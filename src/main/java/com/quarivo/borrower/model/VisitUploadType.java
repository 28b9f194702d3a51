package com.quarivo.borrower.model;

public class VisitUploadType {

    //1-图片， 2-视频
    public static final String IMAGE = "1";
    public static final String VIDEO = "2";

}
