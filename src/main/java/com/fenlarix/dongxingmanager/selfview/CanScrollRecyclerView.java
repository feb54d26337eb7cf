/*
 * A RecyclerView that measures itself to the full height of its items, so a surrounding scroll
 * container does the scrolling instead of the list.
 */
package com.fenlarix.dongxingmanager.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 嵌在滚动页面里的列表: 按全部内容测量高度, 由外层负责滚动
 */
public class CanScrollRecyclerView extends RecyclerView {

    public CanScrollRecyclerView(Context context) {
        super(context);
    }

    public CanScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The huge AT_MOST spec lets the list grow to fit all of its content; shifting right by
        // two keeps the size inside the bits MeasureSpec reserves for size.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
