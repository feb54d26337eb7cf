/*
 * Shows two review lists, sample delivery and patient escort, as pages of a ViewPager tied to an
 * XTabLayout. The integer "type" extra is read once and handed to both fragment factories, so one
 * screen serves either list variant. initView must run before loadFragment. loadFragment fills the
 * two parallel lists the adapter reads and then notifies the adapter that initView created.
 */
package com.fenlarix.dongxingmanager.view.manager.samplecheck;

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
import com.fenlarix.dongxingmanager.view.manager.samplecheck.frag.SampleCheckFrag;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.frag.SickCheckFrag;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主管的标本配送和病人陪护任务: type 0 待审核, 1 其余状态
 */
public class SampleCheckListActivity extends BaseActivity {

    /**
     * Tab titles, kept index-aligned with fragmentList so getPageTitle and getItem use the same
     * position for one page.
     */
    private List<String> mTitleList = new ArrayList<>();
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
        // Falls back to 0 when the launching intent has no "type" extra.
        type = getIntent().getIntExtra("type", 0);
        initView();
        loadFragment();
    }

    private void loadFragment() {
        mTitleList.add("标本配送");
        fragmentList.add(SampleCheckFrag.getInstance(type));
        mTitleList.add("病人陪护");
        fragmentList.add(SickCheckFrag.getInstance(type));
        // The adapter was attached while both lists were empty. The notify makes the pager and
        // tabs pick up the two pages.
        fragPagerAdapter.notifyDataSetChanged();
    }

    private void initView() {
        TextView textView = findViewById(R.id.title_tv);
        textView.setText("审核列表");
        mTabLayout = findViewById(R.id.home_tab);
        ViewPager viewPager = findViewById(R.id.home_vp);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state; pages off screen stop at started.
        fragPagerAdapter = new FragPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(fragPagerAdapter);
        // The tabs take their labels from getPageTitle through this link.
        mTabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Returns fragments from the prebuilt list instead of creating them in getItem, so getCount is
     * 2 once loadFragment has run.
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
