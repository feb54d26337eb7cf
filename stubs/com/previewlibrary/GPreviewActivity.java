/*
 * Stand-in for the preview library's preview screen (not served here): shows one image of the
 * list full screen with a "n/total" indicator; tapping goes to the next image.
 */
package com.previewlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class GPreviewActivity extends Activity {

    public static final String EXTRA_URLS = "preview_urls";
    public static final String EXTRA_INDEX = "preview_index";

    private List<String> mUrls;
    private int mIndex;
    private ImageView mImage;
    private TextView mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        mIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mImage = new ImageView(this);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(mImage);
        mIndicator = new TextView(this);
        mIndicator.setTextColor(Color.WHITE);
        root.addView(mIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap moves to the next image and wraps from the last to the first, whereas the
                // library's preview pages by swiping.
                mIndex = (mIndex + 1) % mUrls.size();
                show();
            }
        });
        setContentView(root);
        show();
    }

    private void show() {
        mIndicator.setText((mIndex + 1) + "/" + mUrls.size());
        Glide.with(this).load(mUrls.get(mIndex)).into(mImage);
    }
}
