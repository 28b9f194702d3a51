// Stand-in for the WeBank http library's log settings (com.webank.mbank.wehttp.WeLog): how much of
// each request and reply WeOkHttp writes to android.util.Log.
package com.webank.mbank.wehttp;

public class WeLog {

    public enum Level {
        /** nothing is logged */
        NONE,
        /** url, request body, http code and reply body are logged */
        BODY
    }
}
