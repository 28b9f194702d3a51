/*
 * Carries an office document's name, URL and type, all null until set.
 */
package com.quarivo.dtovue;

public class ParamAidOfficeBook extends VuePageParam {
    /**
     * 文件名称
     **/
    public String name = null;
    /**
     * url地址
     **/
    public String url = null;
    /**
     * office文件的类型,doc,docx等
     **/
    public String type = null;
}
