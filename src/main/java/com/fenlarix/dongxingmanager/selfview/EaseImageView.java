/*
 * An AppCompatImageView with only the XML inflation constructor, so it can be declared in layouts
 * but not built directly in code.
 */
package com.fenlarix.dongxingmanager.selfview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 图片列表里的图片
 */
public class EaseImageView extends AppCompatImageView {

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
