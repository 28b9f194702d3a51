/*
 * Serializable dictionary entry of key, value and order number, all held as strings.
 */
package com.quarivo.dto.entity;

import java.io.Serializable;

public class HomeBeforeLoginBean implements Serializable {
    public String dictId;
    public String dictKey;
    public String dictValue; //图片或者跳转路径
    public String id;
    public String orderNum; //序号，在首页作质量排序  0是优质，1以此类推
}
