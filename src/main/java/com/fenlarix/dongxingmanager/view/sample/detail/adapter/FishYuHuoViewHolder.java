/*
 * Holds the two image views of one item_iv_publish tile, looked up once at creation so
 * FishEnvAdapter can rebind them without searching the view tree again.
 */
package com.fenlarix.dongxingmanager.view.sample.detail.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.selfview.EaseImageView;

class FishYuHuoViewHolder extends RecyclerView.ViewHolder {
    EaseImageView mDetailIv;
    ImageView mDeleteIv;

    FishYuHuoViewHolder(View itemView) {
        super(itemView);
        mDetailIv = itemView.findViewById(R.id.detail_iv);
        mDeleteIv = itemView.findViewById(R.id.delete_iv);
    }
}
