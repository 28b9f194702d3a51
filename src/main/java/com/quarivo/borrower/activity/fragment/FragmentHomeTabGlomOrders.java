/*
 * Shows the order-grabbing home tab before the user logs in. initViews wires the login entry,
 * hides the marquee box and sends the before-login info request. That request's success callback
 * fills and reveals the marquee and makes a click on it open an H5 page. The login entry logs a
 * tracker event, restarts HomeWebActivity with a login extra and finishes the current host. Both
 * request callbacks first check that the host activity exists and is not finishing, so a response
 * that arrives after the user has left touches no views.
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

//首页抢单页
public class FragmentHomeTabGlomOrders extends BaseFragment implements View.OnClickListener {
    /**
     * Scrolling notice text, filled only when the before-login response carries a non-empty inForm
     * string.
     */
    private AutoScrollTextView vmarquee;
    private TextView textTitle;
    private TextView vloginEntry;
    private LinearLayout vbannerAdsBox;
    private ImageView vimg;
    /**
     * Container around the marquee; it stays hidden until a response with notice text arrives, so
     * no empty strip shows while loading or after an error.
     */
    private View vmarqueebox;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_hometab_glomorders, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    protected void initHeader() {
        super.initHeader();
        // The back button is hidden because this page is a top-level tab with nothing to go back
        // to.
        vbackbox.setVisibility(View.GONE);
        vtitle.setText("抢单");
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        vmarquee = rootView.findViewById(R.id.vmarquee);//跑马灯
        textTitle = rootView.findViewById(R.id.textTitle);
        vloginEntry = rootView.findViewById(R.id.vlogin_entry);
        vbannerAdsBox = rootView.findViewById(R.id.vbannerAdsBox);
        vimg = rootView.findViewById(R.id.vimg);
        vmarqueebox = rootView.findViewById(R.id.vmarqueebox);
        vloginEntry.setOnClickListener(this);
        vmarqueebox.setVisibility(View.GONE);
        // 获取首页登陆前信息
        getHomeBeforeLoginRequest();
    }

    @Override
    public void onClick(View v) {
        // Only the login entry registers this fragment as its click listener, so any other view
        // reaching here is ignored.
        if (v == vloginEntry) {
            TrackerController.logTabGlomOrder(getActivity(), "登录", null, null, null);
            forwardLoginPage();
        }

    }

    private void forwardLoginPage() {
        Intent intent = new Intent(getActivity(), HomeWebActivity.class);
        intent.putExtra(BaseActivity.KEY_LOGIN, IntentLogin.buildWayNt());
        // With NEW_TASK plus CLEAR_TOP, any activities above an existing HomeWebActivity in its
        // task are removed instead of a new screen being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        // Finishes the host after the launch, so it is not left in the back stack under the login
        // page.
        getActivity().finish();
    }

    /**
     * 设置跑马灯
     */
    public static void setTextMarquee(AutoScrollTextView tvMarquee, Activity activity, String testStr) {
        // A null view is skipped. The activity is used only for its WindowManager, which is handed
        // to the custom view's init call.
        if (tvMarquee != null) {
            //设置滚动属性
            //设置一直滚动
            tvMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            //设置无限循环
            tvMarquee.setMarqueeRepeatLimit(-1);
            //设置单行显示
            tvMarquee.setSingleLine(true);
            //获取焦点
            tvMarquee.setFocusable(true);
            tvMarquee.setFocusableInTouchMode(true);
            // A TextView marquee only animates while the view is selected or focused, so selecting
            // it starts scrolling without any user touch.
            tvMarquee.setSelected(true);
            tvMarquee.initScrollTextView(activity.getWindowManager(), testStr);
            // The text is given to initScrollTextView before starScroll is called, so scrolling
            // starts on the new text.
            tvMarquee.starScroll();
        }

    }

    private void getHomeBeforeLoginRequest() {
        //请求基础数据
        BaseHeader header = CacheManager.me().buildBaseHeader();
        //请求数据
        HomeBeforeLoginRequest request = new HomeBeforeLoginRequest();
        // Identifies the calling app by its build application id.
        request.appId = BuildConfig.APPLICATION_ID;
        //弹框
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        // The dialog is dismissed in both callbacks, but only while the host activity is still
        // alive.
        loadingDialog.show();
        OKHttpUtils.getHomeBeforeLoginInfoRequest(header, request, new IOkHttpResult() {

            @Override
            public void onSuccess(@Nullable String response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                    HomeBeforeLoginResponse homeBeforeLoginResponse = OKHttpUtils.fromJson(response, HomeBeforeLoginResponse.class);
                    // The body counts as usable only if parsing gave an object, its success flag
                    // is true and data is non-null. Any miss gets the same network-error toast as
                    // a transport failure.
                    boolean success = homeBeforeLoginResponse != null && homeBeforeLoginResponse.success && homeBeforeLoginResponse.data != null;
                    if (success) {
                        HomeBeforeLoginResponseBody data = homeBeforeLoginResponse.data;
                        List<HomeBeforeLoginBean> dictDtlDtoList = data.dictDtlDtoList;
                        String inForm = data.inForm;
                        final String bgUrl = data.bgUrl;
                        final String inFormUrl = data.inFormUrl;
                        // Example: inForm "" or null hides the box; inForm "abc" shows the box and
                        // starts "abc" scrolling.
                        if (inForm != null && inForm.length() > 0) {
                            vmarqueebox.setVisibility(View.VISIBLE);
                            setTextMarquee(vmarquee, FragmentHomeTabGlomOrders.this.getActivity(), inForm);
                        } else {
                            vmarqueebox.setVisibility(View.GONE);
                        }
                        // The listener is attached whether or not notice text arrived. A null
                        // title is passed, so the H5 page opens with an empty title.
                        vmarquee.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                forwardThirdH5Page(null, inFormUrl);
                            }
                        });

                    } else {
                        CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {

                if (getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                    CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                }
            }
        });
    }

    private void forwardThirdH5Page(String title, String url) {
        // Null, empty and "-" URLs are all ignored. Any other string opens
        // AuthorizeThirdH5Activity with a ParamAidThirdH5 extra.
        if (url == null || url.length() == 0) {
            // do nothing
        } else if (url.equals("-")) {
            // do nothing
        } else {
            ParamAidThirdH5 thirdH5 = new ParamAidThirdH5();
            thirdH5.url = url;
            // A null title becomes "", so the target page never receives a null title.
            thirdH5.title = title == null ? "" : title;
            Intent intent = new Intent(getActivity(), AuthorizeThirdH5Activity.class);
            intent.putExtra(BaseActivity.KEY_THIRD_H5, thirdH5);
            getActivity().startActivity(intent);
        }
    }

}
