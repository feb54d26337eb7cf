/*
 * Shows one image tile per URL in the supplied list, followed by a single trailing add tile.
 * Binding picks the tile kind from the position. Every tap goes to the AddEnvClickListener given
 * at construction: tile taps carry a flag that tells an add tap from a photo tap, and the delete
 * icon has its own callback.
 */
package com.fenlarix.dongxingmanager.view.sample.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.utils.glide.GlideApp;

import java.util.List;

public class FishEnvAdapter extends RecyclerView.Adapter<FishYuHuoViewHolder> {
    private Context mContext;
    /**
     * The constructor assigns the caller's list reference, so the adapter reads that same list on
     * every bind and count; null is treated as an empty list.
     */
    private List<String> mList;
    public AddEnvClickListener addClickListener;

    public FishEnvAdapter(Context mContext, List<String> mPhotoList,  AddEnvClickListener addEnvClickListener) {
        this.mContext = mContext;
        this.mList = mPhotoList;
        this.addClickListener = addEnvClickListener;
    }

    @Override
    public FishYuHuoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FishYuHuoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_iv_publish, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final FishYuHuoViewHolder fishYuHuoViewHolder, final int i) {
        // Positions at or past the end of the list are the add tile; with a null list only
        // position 0 exists, and it lands here.
        if (mList == null || i >= mList.size()) {
            fishYuHuoViewHolder.mDeleteIv.setVisibility(View.GONE);
            // Clearing cancels any Glide load still pending from this holder's previous photo,
            // which could otherwise replace the add image when it finishes.
            GlideApp.with(mContext).clear(fishYuHuoViewHolder.mDetailIv);
            fishYuHuoViewHolder.mDetailIv.setImageResource(R.drawable.add_photo);
            fishYuHuoViewHolder.mDetailIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fishYuHuoViewHolder.mDetailIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addClickListener.addEnvClick(true, i);
                }
            });
        } else {
            String urlStr = mList.get(i);
            fishYuHuoViewHolder.mDeleteIv.setVisibility(View.VISIBLE);
            GlideApp.with(mContext).load(urlStr).error(R.drawable.ease_default_image).centerCrop().
                    into(fishYuHuoViewHolder.mDetailIv);
            fishYuHuoViewHolder.mDetailIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addClickListener.addEnvClick(false, i);
                }
            });
            // The delete icon is wired only on photo tiles; on the add tile it is hidden, so no
            // delete callback can come from it.
            fishYuHuoViewHolder.mDeleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addClickListener.addDeleEnvClick(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the photo count, for the add tile: three URLs give four items, with
        // positions 0 to 2 as photos and 3 as the add tile.
        if (mList == null) {
            return 1;
        }
        return mList.size() + 1;
    }

    public interface AddEnvClickListener {
        void addEnvClick(boolean isAdd, int position);

        void addDeleEnvClick(int position);
    }

}
