/*
 * Hosts a two-page swipeable review screen: a ViewPager with a tab strip whose pages are the
 * repair-check list and the apply-check list. onCreate must run initView, which builds and
 * attaches the adapter, before loadFragment fills the parallel title and fragment lists and
 * notifies that adapter. Tab position 0 is the repair list and position 1 the apply list, and the
 * two fragments rely on that order when they rewrite their own tab text through the public
 * mTabLayout.
 */
package com.fenlarix.dongxingmanager.view.manager.goodscheck;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.view.manager.goodscheck.frag.GoodsApplyCheckFrag;
import com.fenlarix.dongxingmanager.view.manager.goodscheck.frag.GoodsFixCheckFrag;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsCheckActivity extends BaseActivity {

    private FragPagerAdapter fragPagerAdapter;
    /**
     * Parallel to fragmentList: index i holds the tab title of the fragment at index i, and
     * getPageTitle reads it.
     */
    private List<String> mTitleList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Public so the hosted fragments can reach it and put their row count into their own tab's
     * text.
     */
    public XTabLayout mTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_check);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        loadFragment();
    }

    private void loadFragment() {
        mTitleList.add("物料报修");
        fragmentList.add(GoodsFixCheckFrag.getInstance());
        mTitleList.add("物料申请");
        fragmentList.add(GoodsApplyCheckFrag.getInstance());
        // Both lists were empty when the adapter was attached, so it has to be told they now hold
        // two pages.
        fragPagerAdapter.notifyDataSetChanged();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("审核列表");
        mTabLayout = findViewById(R.id.home_tab);
        ViewPager viewPager = findViewById(R.id.home_vp);
        fragPagerAdapter = new FragPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(fragPagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Serves pages straight from the activity's two lists, so both lists must hold the same number
     * of entries; a position past the end of mTitleList throws IndexOutOfBoundsException in
     * getPageTitle.
     */
    class FragPagerAdapter extends FragmentPagerAdapter {
        public FragPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
