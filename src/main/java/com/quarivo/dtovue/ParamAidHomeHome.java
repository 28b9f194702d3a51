package com.quarivo.dtovue;

/**
 * "主页" 频道
 */
public class ParamAidHomeHome extends VuePageParam {
}
