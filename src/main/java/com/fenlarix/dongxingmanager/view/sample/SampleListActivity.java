/*
 * Hosts two tabs for one task mode, sample delivery and patient escort, each a fragment built with
 * the type extra the caller passed (0 by default). initView creates the pager adapter and links
 * the tab bar to the pager. loadFragment then fills the title and fragment lists in matching order
 * and notifies the adapter, so it must run after initView.
 */
package com.fenlarix.dongxingmanager.view.sample;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.view.sample.frag.SampleFrag;
import com.fenlarix.dongxingmanager.view.sample.frag.SickFrag;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SampleListActivity extends BaseActivity {

    private List<String> mTitleList = new ArrayList<>();
    /**
     * Kept in the same order as mTitleList, so index i of both lists belongs to one tab.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    public XTabLayout mTabLayout;
    private FragPagerAdapter fragPagerAdapter;
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_list);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        type = getIntent().getIntExtra("type", 0);
        initView();
        loadFragment();
    }

    private void loadFragment() {
        mTitleList.add("标本配送");
        // Both fragments receive the same type value.
        fragmentList.add(SampleFrag.getInstance(type));
        mTitleList.add("病人陪护");
        fragmentList.add(SickFrag.getInstance(type));
        // Needed because the pager was given the adapter while both lists were still empty.
        fragPagerAdapter.notifyDataSetChanged();
    }

    //初始化控件
    private void initView() {
        TextView textView = findViewById(R.id.title_tv);
        textView.setText("任务列表");
        mTabLayout = findViewById(R.id.home_tab);
        ViewPager viewPager = findViewById(R.id.home_vp);
        // With this behaviour only the tab on screen is resumed; the other fragment stays started
        // until it is selected.
        fragPagerAdapter = new FragPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(fragPagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Reads mTitleList and fragmentList by position, so the two lists must keep the same length
     * and order.
     */
    class FragPagerAdapter extends FragmentPagerAdapter {
        public FragPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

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
