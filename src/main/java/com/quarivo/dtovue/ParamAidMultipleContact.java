/*
 * Carries a list of single contacts plus a shared type and platform.
 */
package com.quarivo.dtovue;

import java.util.List;

/**
 * 多联系人
 */
public class ParamAidMultipleContact extends VuePageParam {
    public String type = null;
    public List<ParamAidSingleContact> contacts = null;
    public String platform = null;
}
