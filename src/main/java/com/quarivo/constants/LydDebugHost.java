package com.quarivo.constants;

public class LydDebugHost {
    public static final String HOST = "http://api.service.example/gateway";
    public static final String HOST_H5_URL = "http://h5.service.example";
}
