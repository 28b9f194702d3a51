package com.quarivo.dtovue;

/**
 * 第三方扫运营商二维码
 */
public class ParamAidLoginISPQrcodeScan extends VuePageParam {
}
