/*
 * API and H5 addresses; LydConstants picks HOST when neither mode is set.
 */
package com.quarivo.constants;

//release正式环境
public class LydOfficeHost {
    public static final String HOST = "https://api.service.example/gateway";
    public static final String HOST_H5_URL = "https://h5.service.example";
}
