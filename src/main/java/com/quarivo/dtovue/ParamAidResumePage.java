package com.quarivo.dtovue;

/**
 * 恢复页面
 */
public class ParamAidResumePage extends VuePageParam {
}
