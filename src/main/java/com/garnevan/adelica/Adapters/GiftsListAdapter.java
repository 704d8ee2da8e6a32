/*
 * Lists gift entries in a RecyclerView. Each row shows an icon, a title and a reward amount with
 * its icon, and the reward area is hidden when the amount is 0. Tapping a row runs the Runnable
 * stored in that item, so each gift's action comes from the data rather than the adapter. The rows
 * are copied into an adapter-owned list, replaced by Refresh or extended by AddData.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Models.giftItem;
import com.garnevan.adelica.R;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class GiftsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned list: the constructor copies the caller's items, so later changes to the
     * caller's list show only after Refresh or AddData.
     */
    private List<giftItem> data;
    private Activity mActivity;
    private int mLayoutID;

    public GiftsListAdapter(Activity activity, List<giftItem> _data, int layoutID) {
        data = new ArrayList<>();
        data.addAll(_data);
        mLayoutID = layoutID;
        mActivity = activity;
    }

    /**
     * Replaces all rows and redraws the whole list.
     */
    public void Refresh(List<giftItem> _data) {
        data.clear();
        data.addAll(_data);
        notifyDataSetChanged();
    }

    /**
     * Appends rows after the current ones and redraws every row.
     */
    public void AddData(List<giftItem> _data) {
        data.addAll(_data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View myView;
        myView = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(myView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemView extends RecyclerView.ViewHolder {

        AppCompatImageView gd_img_image;
        AutoResizeTextView gd_txt_title;
        AppCompatImageView gd_img_reward;
        AutoResizeTextView gd_txt_reward;
        RelativeLayout gd_lay_reward;
        View MyView;

        ItemView(View itemView) {
            super(itemView);
            gd_img_image = itemView.findViewById(R.id.gd_img_image);
            gd_txt_title = itemView.findViewById(R.id.gd_txt_title);
            gd_img_reward = itemView.findViewById(R.id.gd_img_reward);
            gd_txt_reward = itemView.findViewById(R.id.gd_txt_reward);
            gd_lay_reward = itemView.findViewById(R.id.gd_lay_reward);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while the holder has no adapter position, for example during a
                    // removal, is ignored, so data.get is never called with NO_POSITION.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    data.get(getAdapterPosition()).getAction().run();
                }
            });
            MyView = itemView;
        }

        void SetBindData(giftItem item) {
            // The image and reward-type values are used directly as resource ids from the item.
            gd_img_image.setImageResource(item.getImg_icon());
            gd_txt_title.setText(item.getTitle());
            gd_img_reward.setImageResource(item.getReward_type());
            gd_txt_reward.setText(String.valueOf(item.getReward()));
            // Visibility is set both ways because holders are reused: a row hidden for reward 0
            // must show again when rebound to an item with reward 5.
            if (item.getReward() == 0)
                gd_lay_reward.setVisibility(View.GONE);
            else
                gd_lay_reward.setVisibility(View.VISIBLE);
        }
    }

}
