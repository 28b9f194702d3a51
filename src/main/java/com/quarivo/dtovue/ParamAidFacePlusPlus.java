/*
 * Has no fields, so only the class itself identifies the request.
 */
package com.quarivo.dtovue;

public class ParamAidFacePlusPlus extends VuePageParam {
    // 人脸识别第三方接口
}
