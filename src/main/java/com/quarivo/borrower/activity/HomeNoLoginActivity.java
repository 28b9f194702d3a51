/*
 * Hosts the four-tab guest home screen. initViews looks up the tab TextViews and wires their
 * clicks, and onClick maps a tapped view back to its index. showTab then hides every other tab's
 * fragment and shows the chosen one, adding it to vcontainer the first time. Fragments are found
 * again by their TAB_TAGS tag, so each tab's page is created at most once per fragment manager and
 * keeps its state while hidden. The index order of TAB_TAGS, vtabs and newTabFragment must stay
 * aligned.
 */
package com.quarivo.borrower.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.borrower.activity.fragment.FragmentHomeTabA;
import com.quarivo.borrower.activity.fragment.FragmentHomeTabB;
import com.quarivo.borrower.activity.fragment.FragmentHomeTabC;
import com.quarivo.borrower.activity.fragment.FragmentHomeTabGlomOrders;

/**
 * 未登录(游客)首页: 底部 首页/任务/抢单/我的 四个标签, 每个标签的页面在第一次显示时才创建
 */
public class HomeNoLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment tags, one per tab; position i must match vtabs[i] and the branch in newTabFragment
     * for i.
     */
    private static final String[] TAB_TAGS = {"TAB_HOME", "TAB_TASK", "TAB_GLOMORDERS", "TAB_MINE"};

    /**
     * Filled in TAB_TAGS order; onClick finds a tapped view's index by reference identity.
     */
    private TextView[] vtabs;

    /**
     * -1 means no tab shown yet, so the first showTab(0) is never skipped by the same-tab check.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_nologin);
    }

    @Override
    public void initViews() {
        super.initViews();
        vtabs = new TextView[]{
                findViewById(R.id.vtab_home),
                findViewById(R.id.vtab_task),
                findViewById(R.id.vtab_glomorders),
                findViewById(R.id.vtab_mine)};
        for (TextView vtab : vtabs) {
            vtab.setOnClickListener(this);
        }
        //默认显示首页
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < vtabs.length; i++) {
            if (v == vtabs[i]) {
                showTab(i);
                return;
            }
        }
    }

    /**
     * Any index other than 0, 1 or 2 falls through to the last tab, e.g. 3 gives FragmentHomeTabC.
     */
    private Fragment newTabFragment(int index) {
        if (index == 0) {
            return new FragmentHomeTabA();
        } else if (index == 1) {
            return new FragmentHomeTabB();
        } else if (index == 2) {
            return new FragmentHomeTabGlomOrders();
        }
        return new FragmentHomeTabC();
    }

    /**
     * 隐藏其它标签页, 显示选中的标签页(没有则创建)
     */
    private void showTab(int index) {
        // Tapping the tab that is already selected does nothing, and no transaction is started.
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            vtabs[i].setSelected(i == index);
            // A fragment left in the manager, for example one restored after recreation, is found
            // here and reused instead of being added twice.
            Fragment fragment = fragmentManager.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    fragmentTransaction.add(R.id.vcontainer, newTabFragment(i), TAB_TAGS[i]);
                } else {
                    fragmentTransaction.show(fragment);
                }
            } else if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
        // commitAllowingStateLoss lets a tab switch go through even after the activity state was
        // saved, at the cost of the switch possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
