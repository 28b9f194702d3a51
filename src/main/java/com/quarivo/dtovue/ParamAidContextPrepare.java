package com.quarivo.dtovue;

/**
 * 就绪
 */
public class ParamAidContextPrepare extends VuePageParam {
}
