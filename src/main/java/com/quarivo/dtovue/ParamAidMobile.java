/*
 * Carries one phone number, as a string, for the call request.
 */
package com.quarivo.dtovue;

/**
 * 拨打电话
 */
public class ParamAidMobile extends VuePageParam {
    public String mobile = null;
}
