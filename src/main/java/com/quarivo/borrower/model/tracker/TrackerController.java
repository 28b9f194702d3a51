/*
 * Builds page-level tracking log records and posts them to the server, one public method per page.
 * Each log method first calls privBuildTrackerBean to fill the timestamp, user id and device id.
 * It then sets the page name from a constant, plus params, case and assign ids and the action, and
 * hands the record to dispatchTrack. dispatchTrack wraps the record in a LogAppRequest and posts
 * it through OKHttpUtils with a header taken from the CacheManager singleton. Both callbacks
 * ignore the result.
 */
package com.quarivo.borrower.model.tracker;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.LogAppRequest;
import com.quarivo.utils.osinfo.DeviceOsInfoUtil;

import java.util.Date;

import okhttp3.Response;

/**
 * desc   : 构建并上报各页面的埋点日志
 */

public class TrackerController
{
    // *- 首页
    static final String PAGE_TAB_HOME = "首页";
    /**
     * These page names are sent verbatim as the page field, so renaming one changes the value the
     * server receives.
     */
    static final String PAGE_TAB_TASK = "任务";
    static final String PAGE_TAB_GLOMORDER = "抢单";
    static final String PAGE_TAB_MINE = "我的";

    // *- 任务本地
    static final String PAGE_TASK_DETAIL = "任务详情";
    static final String PAGE_VISIT_LOG = "拜访日志";
    static final String PAGE_TASK_HISTORY = "历史任务";

    // *- 独立页面
    static final String PAGE_NOTICE = "通知";
    static final String PAGE_ANNOUNCE = "公告";
    static final String PAGE_AUTHORIZE = "认证中心";
    static final String PAGE_LOGIN = "登录";
    static final String PAGE_REGISTER = "注册";
    static final String PAGE_FORGOT_PWD = "忘记密码";
    static final String PAGE_DEVICE_LIST = "设备列表";

    /**
     * This fills the fields shared by every log record. Every log method calls it first, then
     * overwrites only page, params, caseId, assignId and action.
     */
    public static TrackerBean privBuildTrackerBean(Context context)
    {
        TrackerBean trackerBean = new TrackerBean();
        // Date.getTime gives milliseconds since the epoch, turned into a decimal string here.
        String timestamp = "" + new Date().getTime();
        // 只取前10位（秒级时间戳）
        trackerBean.timeStamp = timestamp.length() > 10 ? timestamp.substring(0, 10) : timestamp;
        // The user id is read at build time and travels in the body, even though dispatchTrack
        // clears it from the header.
        trackerBean.userId = CacheManager.me().getUserId();
        // The device id is whatever getOsImei returns for this context.
        trackerBean.deviceId = DeviceOsInfoUtil.build(context).getOsImei();

        return trackerBean;
    }

    /**
     * This sends one record. It reads no response, so callers get no signal of success or failure.
     */
    public static void dispatchTrack(Context context, TrackerBean appLogRequest)
    {
        LogAppRequest postBody = new LogAppRequest();
        postBody.appLogRequest = appLogRequest;

        BaseHeader header = CacheManager.me().buildBaseHeader();
        // After these two fields are cleared, the request carries no token or user id in its
        // header. The user is identified only by the userId in the record body.
        header.token = null;
        header.userId = null;

        // Both callbacks have empty bodies, so a failed upload is neither retried nor reported,
        // and a record that fails is lost.
        OKHttpUtils.postAppLogRequest(header, postBody, new IOkHttpResult()
        {
            @Override
            public void onFailure(@Nullable Response response)
            {
                // 无所谓
            }

            @Override
            public void onSuccess(@Nullable String responseBody)
            {
                // 无所谓
            }
        });
    }

    /**
     * Tab pages with no case context set caseId and assignId to null explicitly rather than
     * leaving them at their defaults.
     */
    public static void logTabHome(Context context, String action, Object params)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_TAB_HOME;
        tracker.params = params;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    public static void logTabMine(Context context, String action, Object params)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_TAB_MINE;
        tracker.params = params;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    /**
     * The parameters come in the order assignId, then caseId, while the fields are set caseId
     * first. Swapped arguments compile silently because both are Strings.
     */
    public static void logTabGlomOrder(Context context, String action, Object params, String assignId, String caseId)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_TAB_GLOMORDER;
        tracker.params = params;
        tracker.caseId = caseId;
        tracker.assignId = assignId;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    /**
     * This follows the same pattern as logTabGlomOrder, with the task tab page name.
     */
    public static void logTabTask(Context context, String action, Object params, String assignId, String caseId)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_TAB_TASK;
        tracker.params = params;
        tracker.caseId = caseId;
        tracker.assignId = assignId;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    /**
     * This uses the same assignId, caseId parameter order as the other task-related log methods.
     */
    public static void logTaskDetail(Context context, String action, Object params, String assignId, String caseId)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_TASK_DETAIL;
        tracker.params = params;
        tracker.caseId = caseId;
        tracker.assignId = assignId;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    /**
     * The notice and announcement pages log an action and params but never a case.
     */
    public static void logNotice(Context context, String action, Object params)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_NOTICE;
        tracker.params = params;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    public static void logAnnounce(Context context, String action, Object params)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_ANNOUNCE;
        tracker.params = params;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    /**
     * Visit log entries carry both ids, so each entry can be tied to a specific case and
     * assignment.
     */
    public static void logVisitLog(Context context, String action, Object params, String assignId, String caseId)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_VISIT_LOG;
        tracker.params = params;
        tracker.caseId = caseId;
        tracker.assignId = assignId;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    public static void logTaskHistory(Context context, String action, Object params, String assignId, String caseId)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_TASK_HISTORY;
        tracker.params = params;
        tracker.caseId = caseId;
        tracker.assignId = assignId;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    /**
     * The authorization center logs like the other page-only methods, with case fields set to
     * null.
     */
    public static void logAuthorize(Context context, String action, Object params)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_AUTHORIZE;
        tracker.params = params;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    /**
     * Login records only an action; params is always null here.
     */
    public static void logLogin(Context context, String action)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_LOGIN;
        tracker.params = null;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }

    /**
     * Registration has no action parameter, so the record marks only that the page was reached.
     */
    public static void logRegister(Context context)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_REGISTER;
        tracker.params = null;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = null;

        dispatchTrack(context, tracker);
    }

    /**
     * Forgot-password works like logRegister: page only, with action and params null.
     */
    public static void logForgotPwd(Context context)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_FORGOT_PWD;
        tracker.params = null;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = null;

        dispatchTrack(context, tracker);
    }

    /**
     * The device list takes an action but never params or case ids.
     */
    public static void logDeviceList(Context context, String action)
    {
        TrackerBean tracker = privBuildTrackerBean(context);
        tracker.page = PAGE_DEVICE_LIST;
        tracker.params = null;
        tracker.caseId = null;
        tracker.assignId = null;
        tracker.action = action;

        dispatchTrack(context, tracker);
    }
}
