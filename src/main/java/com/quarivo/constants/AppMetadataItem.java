package com.quarivo.constants;

public class AppMetadataItem {
    public String appId;
    public String appName;
    public String baiduAppKey;

    /**
     * The constructor is package-private, so only classes in com.quarivo.constants can create
     * instances.
     */
    AppMetadataItem(String appId, String appName, String baiduAppKey) {
        this.appId = appId;
        this.appName = appName;
        this.baiduAppKey = baiduAppKey;
    }
}
