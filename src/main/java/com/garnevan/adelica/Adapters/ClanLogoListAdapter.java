/*
 * Shows clan logo images in a row layout chosen by the caller and passes a tapped logo's item to
 * an optional listener. The list is copied in; Refresh replaces it and AddData appends, and each
 * triggers a full redraw.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.ClanLogoItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClanLogoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setOnItemClick is called; taps are ignored while it is null.
     */
    private IOpration onItemClick = null;
    private List<ClanLogoItem> data = new ArrayList<>();
    private Activity mActivity;
    /**
     * The caller's layout must contain a view with id cli_img_item, because the holder sets a
     * click listener on it without a null check.
     */
    private int mLayoutID;

    public ClanLogoListAdapter(Activity activity, List<ClanLogoItem> data, int layoutID) {
        this.data.addAll(data);
        this.mLayoutID = layoutID;
        this.mActivity = activity;
    }

    /**
     * Returns the adapter so the listener can be set in the same expression that builds it.
     */
    public ClanLogoListAdapter setOnItemClick(IOpration onItemClick) {
        this.onItemClick = onItemClick;
        return this;
    }

    public void Refresh(List<ClanLogoItem> newList) {
        this.data.clear();
        this.data.addAll(newList);
        notifyDataSetChanged();
    }

    public void AddData(List<ClanLogoItem> newestList) {
        this.data.addAll(newestList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same caller-supplied layout, so viewType is ignored.
        View itemView = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(itemView);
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

        View MyView;

        PushImageView cli_img_item;

        ItemView(@NonNull View itemView) {
            super(itemView);

            cli_img_item = itemView.findViewById(R.id.cli_img_item);
            cli_img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against the -1 position reported while the list is changing, which
                    // would make data.get throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClick != null)
                        onItemClick.onItemClick(data.get(getAdapterPosition()));
                }
            });

            this.MyView = itemView;
        }

        void SetBindData(ClanLogoItem item) {
            Picasso.get()
                    .load(PublicFunctions.clan + item.getImg_group())
                    .into(cli_img_item);
            // The image name is also kept as the view's tag, so it can be read from the view
            // alone.
            cli_img_item.setTag(item.getImg_group());
        }

    }

    /**
     * Receives the ClanLogoItem whose logo was tapped.
     */
    public interface IOpration {
        void onItemClick(ClanLogoItem itemInfo);
    }

}
