package com.quarivo.dtovue;

/**
 * "我的" 频道
 */
public class ParamAidHomeMine extends VuePageParam {
}
