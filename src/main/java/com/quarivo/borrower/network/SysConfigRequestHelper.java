/*
 * Fetches the pre-login home configuration and stores the file expiry time, storage endpoint and
 * bucket in a private SharedPreferences file, where the static getters read them later.
 * getHomeBeforeLoginRequest writes only after a successful, well-formed response. A failed or
 * malformed call therefore leaves whatever was stored before, and until the first success the
 * getters return their defaults. Every read and write goes through getPreferences, so the keys
 * written in the callback must match the keys the getters read.
 */
package com.quarivo.borrower.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.quarivo.BuildConfig;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.dto.request.HomeBeforeLoginRequest;
import com.quarivo.dto.response.HomeBeforeLoginResponse;
import com.quarivo.dto.response.body.HomeBeforeLoginResponseBody;
import com.quarivo.utils.LogUtil;

import okhttp3.Response;

/**
 * 系统配置：从登录前首页配置接口读取文件过期时间、OSS endpoint、bucket，保存在本地
 */
public class SysConfigRequestHelper {

    /**
     * Name of the preferences file; the three KEY_ constants below are the only entries ever
     * written into it.
     */
    private static final String FNAME = "sys_config_preference";
    private static final String KEY_FILE_EXPIRED_TIME = "KEY_FILE_EXPIRED_TIME";
    private static final String KEY_OOS_ENDPOINT = "KEY_OOS_ENDPOINT";
    private static final String KEY_OOS_BUNCKET = "KEY_OOS_BUNCKET";

    /**
     * 服务端尚未给出文件过期时间时的取值：永不过期。
     * 不能是 0（RecordAudioFileManager 会把所有录音当作过期删除），
     * 也不用负数（RecordAudioFileManager 会因此不再列出任何录音）。
     */
    public static final long FILE_EXPIRED_TIME_UNKNOWN = Long.MAX_VALUE;

    /**
     * 与 HomeBeforeLoginResponseBody 的默认值一致
     */
    private static final String DEFAULT_OOS_ENDPOINT = "http://oss-cn-hangzhou.aliyuncs.com";
    private static final String DEFAULT_OOS_BUNCKET = "rkxd";

    /**
     * 请求系统配置并保存；失败时保留原有配置
     */
    public static void getHomeBeforeLoginRequest(Activity activity) {
        // The application context is captured instead of the activity, so the asynchronous
        // callback does not hold the activity and can still write preferences after the activity
        // is gone.
        final Context context = activity.getApplicationContext();

        HomeBeforeLoginRequest request = new HomeBeforeLoginRequest();
        request.appId = BuildConfig.APPLICATION_ID;

        OKHttpUtils.getHomeBeforeLoginInfoRequest(CacheManager.me().buildBaseHeader(), request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String body) {
                try {
                    // Gson returns null for a null or empty body, which the check below handles.
                    // Malformed JSON throws and is caught at the end, so nothing is written in
                    // either case.
                    HomeBeforeLoginResponse response = OKHttpUtils.newGson().fromJson(body, HomeBeforeLoginResponse.class);
                    // Each of these conditions returns before an editor is opened, so the
                    // previously stored values survive.
                    if (response == null || !response.success || response.data == null) {
                        return;
                    }
                    HomeBeforeLoginResponseBody data = response.data;
                    SharedPreferences.Editor editor = getPreferences(context).edit();
                    long fileExpiredTime = data.getFileExpiredTime();
                    // 0 表示服务端没有配置，按未知处理
                    if (fileExpiredTime != 0) {
                        // Example: a server value of 86400000 is stored as-is and returned
                        // unchanged by getFileExpiredTime.
                        editor.putLong(KEY_FILE_EXPIRED_TIME, fileExpiredTime);
                    } else {
                        // The key is removed rather than set to 0, so getFileExpiredTime falls
                        // back to FILE_EXPIRED_TIME_UNKNOWN.
                        editor.remove(KEY_FILE_EXPIRED_TIME);
                    }
                    // If the server leaves these values null, SharedPreferences treats putString
                    // with null as a removal, so the getters fall back to their defaults.
                    editor.putString(KEY_OOS_ENDPOINT, data.getOosEndpoint());
                    editor.putString(KEY_OOS_BUNCKET, data.getOosBuncket());
                    // apply updates the in-memory values at once and writes to disk
                    // asynchronously, so the getters see the new values immediately without
                    // blocking this callback.
                    editor.apply();
                } catch (Exception e) {
                    // If parsing or editing fails before apply, the edits are never applied and
                    // the stored configuration stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                // On failure only a log line is written; stored values or defaults stay in effect.
                LogUtil.println("系统配置获取失败");
            }
        });
    }

    /**
     * 录音文件过期时间（毫秒）；未获取到时返回 FILE_EXPIRED_TIME_UNKNOWN，不会返回 0
     */
    public static long getFileExpiredTime(Context context) {
        // A missing key yields FILE_EXPIRED_TIME_UNKNOWN directly. A stored 0, which this class
        // never writes itself, is mapped to the same value on the next line, so callers never see
        // 0.
        long fileExpiredTime = getPreferences(context).getLong(KEY_FILE_EXPIRED_TIME, FILE_EXPIRED_TIME_UNKNOWN);
        return fileExpiredTime == 0 ? FILE_EXPIRED_TIME_UNKNOWN : fileExpiredTime;
    }

    public static String getOosEndpoint(Context context) {
        return getPreferences(context).getString(KEY_OOS_ENDPOINT, DEFAULT_OOS_ENDPOINT);
    }

    public static String getOosBuncket(Context context) {
        return getPreferences(context).getString(KEY_OOS_BUNCKET, DEFAULT_OOS_BUNCKET);
    }

    /**
     * MODE_PRIVATE makes the file readable only by this app; all methods here use this one file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FNAME, Context.MODE_PRIVATE);
    }
}
