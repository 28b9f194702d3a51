/*
 * Declares no fields, so the type alone identifies this request.
 */
package com.quarivo.dtovue;

public class ParamAidTencentFaceAlive extends VuePageParam {
    //链接失败时由腾讯云开放人脸活体检测引导客户强关程序
}
