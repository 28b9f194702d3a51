/*
 * Shows the home tab to a visitor who is not logged in and offers the way to log in. initHeader
 * hides the back button, sets the app name and adds a header notice view. initViews binds the
 * views, hides the notice box and requests the guest home data. The response fills a scrolling
 * notice, one banner per dictionary entry and a background image, and clicks on these open
 * AuthorizeThirdH5Activity with the linked URL. Login clicks start HomeWebActivity with a login
 * extra and finish the host activity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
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

public class FragmentHomeTabA extends BaseFragment implements View.OnClickListener {

    //文字轮播、Banner广告
    private TextView textTitle, textSubTitle, vloginEntry;
    /**
     * Banner items are only appended here, one per dictionary entry in each successful response.
     */
    private LinearLayout vbannerAdsBox;
    private AutoScrollTextView vmarquee;
    private View vmarqueebox;
    private ImageView vimg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hometaba, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vbackbox.setVisibility(View.GONE);
        vtitle.setText(R.string.app_name);

        View view = View.inflate(vtitle.getContext(), R.layout.layout_header_notice, null);
        vactionbuttons.addView(view);
        // The notice view leads straight to login without a tracking event, unlike the
        // vlogin_entry click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardLoginPage();
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        vmarquee = view.findViewById(R.id.vmarquee);
        textTitle = view.findViewById(R.id.textTitle);
        textSubTitle = view.findViewById(R.id.textSubTitle);
        vloginEntry = view.findViewById(R.id.vlogin_entry);

        vbannerAdsBox = view.findViewById(R.id.vbannerAdsBox);
        vimg = view.findViewById(R.id.vimg);

        vmarqueebox = view.findViewById(R.id.vmarqueebox);

        // Clicks go to onClick on this fragment; the request below fills the views bound above, so
        // binding comes first.
        vloginEntry.setOnClickListener(this);

        //隐藏通知内容
        vmarqueebox.setVisibility(View.GONE);


        //首页(游客)
        getHomeBeforeLoginRequest();
    }

    @Override
    public void onClick(View v) {
        // Only vlogin_entry is handled, and the tracking event is logged before the host activity
        // is finished.
        if (v == vloginEntry) {
            TrackerController.logTabHome(getActivity(), "登录", null);
            forwardLoginPage();
        }
    }

    /**
     * NEW_TASK and CLEAR_TOP start HomeWebActivity with the login extra and clear activities above
     * it, and finish closes the current host; getActivity() must be non-null here.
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

        // A TextView marquee only moves while it is single-line and selected; a repeat limit of -1
        // repeats it forever.
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setMarqueeRepeatLimit(-1);
        tv.setSingleLine(true);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.setSelected(true);

        // tv is null-checked but activity is not; its window manager is passed along with the text
        // before scrolling starts.
        tv.initScrollTextView(activity.getWindowManager(), content);
        tv.starScroll();
    }


    /**
     * 首页(游客)
     */
    private void getHomeBeforeLoginRequest() {
        // The common header comes from CacheManager, and the body carries only the application id.
        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();

        HomeBeforeLoginRequest request = new HomeBeforeLoginRequest();
        request.appId = BuildConfig.APPLICATION_ID;

        // Each callback closes the dialog while its window is still attached.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        // The dialog is shown before the request, and every callback path below closes it.
        loadingDialog.show();

        OKHttpUtils.getHomeBeforeLoginInfoRequest(baseHeader, request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String resJson) {
                // With no live activity, the views are left as they are.
                if (getActivity() == null || getActivity().isFinishing()) {
                    loadingDialog.dismissIfAttached();
                    return;
                }

                loadingDialog.dismiss();

                // An answer that is not JSON, or has no body, counts as a failure. When success is
                // true, the body's dictDtlDtoList is used without a null check.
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
                        FragmentHomeTabA.setTextMarquee(vmarquee, getActivity(), inForm);
                    } else {
                        // A null or empty inForm keeps the notice box hidden.
                        vmarqueebox.setVisibility(View.GONE);
                    }

                    // The listener is set even when the box is hidden; a click with a null, empty
                    // or "-" inFormUrl does nothing in forwardThirdH5Page.
                    vmarquee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardThirdH5Page(null, inFormUrl);
                        }
                    });

                    // dictKey is the banner image URL and dictValue its link; for example, two
                    // entries add two banner items in list order, each opening its own link.
                    for (HomeBeforeLoginBean dict : dictDtlDtoList) {
                        final String imgUrl = dict.dictKey;
                        final String imgLinkUrl = dict.dictValue;

                        // item_home_banner_ads must have a FrameLayout as its first child, which
                        // in turn holds the ImageView first, or the casts below throw.
                        ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(), R.layout.item_home_banner_ads, null);
                        FrameLayout frameLayout = (FrameLayout) viewGroup.getChildAt(0);
                        vbannerAdsBox.addView(viewGroup);

                        // The whole item is the click target, not just the image.
                        viewGroup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                forwardThirdH5Page(null, imgLinkUrl);
                            }
                        });

                        ImageView imageView = (ImageView) frameLayout.getChildAt(0);
                        // Picasso loads the image in the background and sets it when ready.
                        Picasso.get().load(imgUrl).into(imageView);
                    }

                    //首页背景图
                    if (bgUrl != null) {
                        Picasso.get().load(bgUrl).into(vimg);
                    }

                } else {
                    // A null, unsuccessful or bodiless response shows the network error toast.
                    CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                }
            }

            @Override
            public void onFailure(@Nullable Response httpResponse) {
                // Same rule as onSuccess: without a live activity, only the dialog is closed.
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
        // A null, empty or "-" URL means no link, so nothing opens; for example, a banner whose
        // dictValue is "-" does nothing when tapped.
        if (url == null || url.length() == 0)
            return;

        if (url.equals("-"))
            return;

        ParamAidThirdH5 param = new ParamAidThirdH5();
        param.url = url;
        // A null title becomes an empty string; the host activity stays open, so back returns to
        // this tab.
        if (title == null)
            title = "";
        param.title = title;

        Intent intent = new Intent(getActivity(), AuthorizeThirdH5Activity.class);
        intent.putExtra(BaseActivity.KEY_THIRD_H5, param);
        getActivity().startActivity(intent);
    }
}
