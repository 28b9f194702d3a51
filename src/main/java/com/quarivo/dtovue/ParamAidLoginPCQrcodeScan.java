package com.quarivo.dtovue;

/**
 * 第三方扫PC登录二维码
 */
public class ParamAidLoginPCQrcodeScan extends VuePageParam {
}
