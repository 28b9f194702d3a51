/*
 * Holds the name of the app's custom JPush message permission as a constant.
 */
package com.quarivo;

public final class Manifest {
  public static final class permission {
    /**
     * 自定义权限，对应AndroidManifest.xml文件中的permission字段
     */
    public static final String JPUSH_MESSAGE = "com.rkxd.quarivo.permission.JPUSH_MESSAGE";
  }
}
