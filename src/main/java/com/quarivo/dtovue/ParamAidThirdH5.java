/*
 * Carries a page URL or file name plus an optional title.
 */
package com.quarivo.dtovue;

public class ParamAidThirdH5 extends VuePageParam {
    // 页面URL或文件名
    public String url = null;
    // 页面标题,如果是从已有的云端文件缓存中读取的，则这个值无效
    public String title = null;
}
