/*
 * Is a marker type without fields, so only its class carries meaning.
 */
package com.quarivo.dtovue;

public class ParamAidOrcFacePlus extends VuePageParam {
    // 身份证ORC识别第三方接口face++
}
