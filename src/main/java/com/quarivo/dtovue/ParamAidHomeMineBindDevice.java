package com.quarivo.dtovue;

/**
 * HomeMine:"我的" 频道;HomeHome:"主页" 频道
 */
public class ParamAidHomeMineBindDevice extends VuePageParam {
}
