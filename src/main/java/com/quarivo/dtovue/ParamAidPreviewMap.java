package com.quarivo.dtovue;

/**
 * 地图预览
 */
public class ParamAidPreviewMap extends VuePageParam {
    /**
     * 目标地址
     */
    public String targetAddress;
}
