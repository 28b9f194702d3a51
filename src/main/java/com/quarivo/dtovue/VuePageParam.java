package com.quarivo.dtovue;

import java.io.Serializable;

/**
 * VuePageParam用来传递VUE端的信息到Native
 */
public class VuePageParam implements Serializable {
}
