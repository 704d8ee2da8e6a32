/*
 * Shows leagues in one row layout chosen by the caller, each row with a league logo loaded from
 * its URL and its minimum cup count followed by a plus sign. The constructor, Refresh and AddData
 * fill the adapter's own list, and every row is built by the single ItemView holder.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.GameLeagueItem;
import com.garnevan.adelica.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LeagueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GameLeagueItem> data = new ArrayList<>();
    /**
     * Layout resource inflated for every row. It must contain views with ids lil_img_image and
     * lil_txt_cup, or findViewById returns null and binding fails.
     */
    private int mLayoutID=0;
    private Activity mActivity;

    public LeagueListAdapter(Activity activity, List<GameLeagueItem> data, int layout_id) {
        this.data.addAll(data);
        mLayoutID=layout_id;
        mActivity=activity;
    }

    public void Refresh(List<GameLeagueItem> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void AddData(List<GameLeagueItem> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Uses the activity's inflater and does not attach to the parent, since RecyclerView adds
        // the row itself. viewType is ignored because there is only one layout.
        view =mActivity.getLayoutInflater().inflate(mLayoutID,parent,false);
        return new LeagueListAdapter.ItemView(view);

    }

    /**
     * The cast always holds, because onCreateViewHolder creates only ItemView.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LeagueListAdapter.ItemView)holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemView extends RecyclerView.ViewHolder {
        View MyView;
        AppCompatImageView lil_img_image;
        StrokeTextView lil_txt_cup;

        ItemView(View view) {
            super(view);
            lil_img_image = view.findViewById(R.id.lil_img_image);
            lil_txt_cup = view.findViewById(R.id.lil_txt_cup);
            MyView = view;
        }

        void SetBindData(GameLeagueItem item) {
            // The logo string is used as a full URL, with no base path added. The cup text appends
            // "+", so a minimum of 100 shows "100+".
            Picasso.get().load(item.getImg_logo()).into(lil_img_image);
            lil_txt_cup.setText(item.getMin_cup()+"+");
        }



    }

}
