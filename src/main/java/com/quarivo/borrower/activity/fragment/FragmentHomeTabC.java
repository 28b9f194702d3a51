/*
 * Shows the mine tab to a visitor who is not logged in, where every tappable item leads to login.
 * initViews registers the login entry and the three vmenu rows with this fragment. onClick treats
 * all four alike: it logs the same mine-tab event and starts HomeWebActivity with a login extra.
 */
package com.quarivo.borrower.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivo.BaseActivity;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.IntentLogin;
import com.quarivo.borrower.model.tracker.TrackerController;

public class FragmentHomeTabC extends BaseFragment implements View.OnClickListener {
    private LinearLayout vmenusbox1, vloginInfo;
    private RelativeLayout vmenuIdentity, vmenuBankcard, vmenuFaceplus;
    private TextView vloginEntry;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hometabc, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        vloginInfo = view.findViewById(R.id.vlogin_info);
        vloginEntry = view.findViewById(R.id.vlogin_entry);
        vmenusbox1 = view.findViewById(R.id.vmenusbox1);

        vmenuIdentity = view.findViewById(R.id.vmenu_identity);
        vmenuBankcard = view.findViewById(R.id.vmenu_bankcard);
        vmenuFaceplus = view.findViewById(R.id.vmenu_faceplus);

        vloginEntry.setOnClickListener(this);

        vmenuIdentity.setOnClickListener(this);
        vmenuBankcard.setOnClickListener(this);
        vmenuFaceplus.setOnClickListener(this);
    }

    /**
     * The clicked view is not checked, so a menu row and the login entry both log the label "登录"
     * and go to login.
     */
    @Override
    public void onClick(View v) {
        TrackerController.logTabMine(getActivity(), "登录", null);
        forwardLoginPage();
    }

    /**
     * NEW_TASK and CLEAR_TOP start the login page, and finish closes the current host so it does
     * not stay behind it; getActivity() must be non-null.
     */
    private void forwardLoginPage() {
        Intent intent = new Intent(getActivity(), HomeWebActivity.class);
        intent.putExtra(BaseActivity.KEY_LOGIN, IntentLogin.buildWayNt());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
