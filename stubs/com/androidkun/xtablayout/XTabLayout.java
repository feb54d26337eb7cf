/*
 * Stand-in for the XTabLayout library (not served here): a row of tabs that follows a ViewPager
 * and its adapter: one tab per page titled by getPageTitle, rebuilt when the adapter changes; a
 * tab's tap shows its page, and the current page's tab is marked.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends LinearLayout {

    public class Tab {
        private final TextView mView;

        Tab(TextView view) {
            mView = view;
        }

        public Tab setText(CharSequence text) {
            mView.setText(text);
            return this;
        }
    }

    private final List<Tab> mTabs = new ArrayList<>();
    private ViewPager mViewPager;

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
        rebuild();
    }

    public Tab getTabAt(int index) {
        return index < mTabs.size() ? mTabs.get(index) : null;
    }

    private void rebuild() {
        removeAllViews();
        mTabs.clear();
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            view.setText(adapter.getPageTitle(i));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTabs.add(new Tab(view));
        }
        mark(mViewPager.getCurrentItem());
    }

    private void mark(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            // The colours are fixed here and the tab attributes in the layout file are ignored,
            // whereas XTabLayout takes its selected and normal text colours from those attributes.
            mTabs.get(i).mView.setTextColor(i == position ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
        }
    }
}
