/*
 * API and H5 addresses; LydConstants picks HOST in debug, non-dev builds.
 */
package com.quarivo.constants;

public class LydDebugHost {
    public static final String HOST = "https://api.service.example/gateway";
    public static final String HOST_H5_URL = "https://h5.service.example";
}
