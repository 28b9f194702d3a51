package com.quarivo.constants;

//release正式环境
public class LydOfficeHost {
    public static final String HOST = "http://api.service.example/gateway";
    public static final String HOST_H5_URL = "http://h5.service.example";
}
