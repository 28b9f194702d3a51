package com.quarivo.dtovue;

/**
 * 消息消息点击点开回调
 */
public class ParamAidNoticeClick extends VuePageParam {
}
