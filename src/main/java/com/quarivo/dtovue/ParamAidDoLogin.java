package com.quarivo.dtovue;

/**
 * 入口
 */
public class ParamAidDoLogin extends VuePageParam {
}
