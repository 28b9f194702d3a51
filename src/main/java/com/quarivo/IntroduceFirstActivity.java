/*
 * First-run guide: a ViewPager shows three images, and tapping the last one records a launch
 * through CacheSharePreference, opens HomeNoLoginActivity and finishes the guide. An
 * AgreementIntroduceDialog is shown each time onCreate runs. The back key is consumed, so the
 * guide is left only through that last image.
 */
package com.quarivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarivo.borrower.activity.HomeNoLoginActivity;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.dialogs.AgreementIntroduceDialog;

import java.util.ArrayList;

/**
 * 引导页
 */
public class IntroduceFirstActivity extends BaseActivity {
    /**
     * Adapter that builds all page views up front and keys each page by its Integer position
     * rather than by the view itself.
     */
    static class IntroductViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> mViewList = new ArrayList<>();
        int[] drawables=new int[]{R.drawable.yindaoye1,R.drawable.yindaoye2,R.drawable.yindaoye3};
        Activity activity;
        public IntroductViewPagerAdapter(final Activity activity) {
            // drawables is a field initializer, so it is already filled when this constructor body
            // runs; pages are built in drawable order.
            for (int i = 0; i < drawables.length; i++) {
                View itemView =  View.inflate(activity, R.layout.item_introduct_first, null);
                ImageView imageView = itemView.findViewById(R.id.vimg);
                imageView.setImageResource(drawables[i]);

                //最后一张
                if(i==drawables.length-1){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //记录统计
                            CacheSharePreference.writeLaunchTimes(activity);

                            //首页
                            Intent intent = new Intent(activity, HomeNoLoginActivity.class);
                            // CLEAR_TOP with NEW_TASK clears activities above an existing
                            // HomeNoLoginActivity in its task before it is shown; finish() then
                            // removes the guide itself.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                }
                mViewList.add(itemView);
            }
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            //Warning：不要在这里调用removeView
            container.addView(mViewList.get(position));
            // The position Integer is the page key that isViewFromObject maps back to a view.
            return position;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Turns the key back into an index via toString and parseInt, for example key 2
            // matches the third view.
            return view == mViewList.get(Integer.parseInt(object.toString()));
        }

    }

    ViewPager vpager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_first);

        //启动一次，展示协议
        {
            new AgreementIntroduceDialog(this).show();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        vpager=findViewById(R.id.vpager);
        vpager.setAdapter(new IntroductViewPagerAdapter(this));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back presses so the guide cannot be dismissed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
