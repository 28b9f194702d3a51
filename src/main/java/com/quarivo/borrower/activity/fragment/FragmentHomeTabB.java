/*
 * Shows the task tab to a visitor who is not logged in. The header drops the back button and gets
 * a fixed title. initViews binds the views, hides the notice box and requests the guest home data.
 * From the response, the notice text is shown as a scrolling marquee whose link opens
 * AuthorizeThirdH5Activity. The login entry logs a task-tab event, then starts HomeWebActivity
 * with a login extra and finishes the host activity.
 */
package com.quarivo.borrower.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.BaseActivity;
import com.quarivo.BaseFragment;
import com.quarivo.BuildConfig;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.thirdh5.AuthorizeThirdH5Activity;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.IntentLogin;
import com.quarivo.borrower.model.tracker.TrackerController;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.entity.HomeBeforeLoginBean;
import com.quarivo.dto.request.HomeBeforeLoginRequest;
import com.quarivo.dto.response.HomeBeforeLoginResponse;
import com.quarivo.dto.response.body.HomeBeforeLoginResponseBody;
import com.quarivo.dtovue.ParamAidThirdH5;
import com.quarivo.utils.CommonUtils;
import com.quarivo.view.AutoScrollTextView;

import java.util.List;

import okhttp3.Response;

public class FragmentHomeTabB extends BaseFragment implements View.OnClickListener {

    //文字轮播、Banner广告
    private TextView textTitle, vloginEntry;
    private LinearLayout vbannerAdsBox;
    private AutoScrollTextView vmarquee;
    private View vmarqueebox;
    private ImageView vimg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hometabb, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vbackbox.setVisibility(View.GONE);
        // Unlike the home tab, no header notice view is added.
        vtitle.setText("任务");
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        vmarquee = view.findViewById(R.id.vmarquee);
        textTitle = view.findViewById(R.id.textTitle);
        vloginEntry = view.findViewById(R.id.vlogin_entry);

        vbannerAdsBox = view.findViewById(R.id.vbannerAdsBox);
        vimg = view.findViewById(R.id.vimg);

        vmarqueebox = view.findViewById(R.id.vmarqueebox);

        // The login entry is the only click target set up here; the request below fills views
        // bound above.
        vloginEntry.setOnClickListener(this);

        //隐藏通知内容
        vmarqueebox.setVisibility(View.GONE);

        //获取首页信息
        getHomeBeforeLoginRequest();
    }

    @Override
    public void onClick(View v) {
        // The task-tab tracking call takes three extra arguments, passed as null here, and is
        // logged before navigation.
        if (v == vloginEntry) {
            TrackerController.logTabTask(getActivity(), "登录", null, null, null);
            forwardLoginPage();
        }
    }

    /**
     * NEW_TASK with CLEAR_TOP starts HomeWebActivity with the login extra, and finish closes the
     * current host; getActivity() must be non-null.
     */
    private void forwardLoginPage() {
        Intent intent = new Intent(getActivity(), HomeWebActivity.class);
        intent.putExtra(BaseActivity.KEY_LOGIN, IntentLogin.buildWayNt());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * 文字轮播
     *
     * @param tv       轮播的TextView
     * @param activity 调用此方法的Activity
     * @param content  轮播的文字内容
     */
    public static void setTextMarquee(AutoScrollTextView tv, Activity activity, String content) {
        if (tv == null)
            return;

        // The marquee only moves while single-line and selected; a repeat limit of -1 repeats it
        // without end.
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setMarqueeRepeatLimit(-1);
        tv.setSingleLine(true);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.setSelected(true);

        // activity is used without a null check, unlike tv.
        tv.initScrollTextView(activity.getWindowManager(), content);
        tv.starScroll();
    }


    /**
     * 首页(游客)
     */
    private void getHomeBeforeLoginRequest() {
        // The header comes from CacheManager, and the body holds only the application id.
        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();

        HomeBeforeLoginRequest request = new HomeBeforeLoginRequest();
        request.appId = BuildConfig.APPLICATION_ID;

        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        // Shown before the request; each callback path closes it.
        loadingDialog.show();

        OKHttpUtils.getHomeBeforeLoginInfoRequest(baseHeader, request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String resJson) {
                // A late response after the fragment lost its activity leaves the views untouched,
                // but still closes the loading dialog while its window is attached.
                if (getActivity() == null || getActivity().isFinishing()) {
                    loadingDialog.dismissIfAttached();
                    return;
                }

                loadingDialog.dismiss();

                // An answer that is not JSON, or has no body, counts as a failure.
                HomeBeforeLoginResponse resData = OKHttpUtils.fromJson(resJson, HomeBeforeLoginResponse.class);
                if (resData != null && resData.success && resData.data != null) {
                    HomeBeforeLoginResponseBody resBody = resData.data;
                    final List<HomeBeforeLoginBean> dictDtlDtoList = resBody.dictDtlDtoList;
                    final String inForm = resBody.inForm;
                    final String bgUrl = resBody.bgUrl;
                    final String inFormUrl = resBody.inFormUrl;

                    //通知预览
                    if (inForm != null && inForm.length() > 0) {
                        //显示通知内容
                        vmarqueebox.setVisibility(View.VISIBLE);

                        //Marquee文字轮播
                        FragmentHomeTabB.setTextMarquee(vmarquee, getActivity(), inForm);
                    } else {
                        // A null or empty inForm keeps the box hidden.
                        vmarqueebox.setVisibility(View.GONE);
                    }

                    // Set even when the box stays hidden; a click with a null, empty or "-"
                    // inFormUrl opens nothing.
                    vmarquee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardThirdH5Page(null, inFormUrl);
                        }
                    });

                } else {
                    // Shown for an unsuccessful flag, a null body or an unparsable answer.
                    CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                }
            }

            @Override
            public void onFailure(@Nullable Response httpResponse) {
                // Without a live activity, only the dialog is closed and no toast is shown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    loadingDialog.dismissIfAttached();
                    return;
                }

                //请求失败
                loadingDialog.dismiss();
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
            }
        });
    }

    /**
     * 转到第三方H5页面交互页
     */
    private void forwardThirdH5Page(String title, String url) {
        // Null, empty and "-" all mean there is no link, so nothing is started.
        if (url == null || url.length() == 0)
            return;

        if (url.equals("-"))
            return;

        ParamAidThirdH5 param = new ParamAidThirdH5();
        param.url = url;
        // A null title is sent as an empty string; the host is not finished, so back returns here.
        if (title == null)
            title = "";
        param.title = title;

        Intent intent = new Intent(getActivity(), AuthorizeThirdH5Activity.class);
        intent.putExtra(BaseActivity.KEY_THIRD_H5, param);
        getActivity().startActivity(intent);
    }
}
