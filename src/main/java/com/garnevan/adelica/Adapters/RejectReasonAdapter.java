/*
 * Lists reject reasons as titles in a RecyclerView and reports a tapped row's RejectReasonItem to
 * the listener set with setOnItemClick. The adapter keeps its own list, replaced by Refresh or
 * extended by AddData.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Models.RejectReasonItem;
import com.garnevan.adelica.R;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class RejectReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional listener; with none set, row taps are ignored.
     */
    private IOpration onItemClick = null;
    /**
     * Private list; the constructor, Refresh and AddData copy the caller's elements into it.
     */
    private List<RejectReasonItem> data = new ArrayList<>();
    /**
     * Row layout; it must contain the ccdi_txt_title id.
     */
    private int mLayoutID;
    private Activity mActivity;

    public RejectReasonAdapter(Activity activity, List<RejectReasonItem> data, int LayoutID) {
        this.data.addAll(data);
        mLayoutID = LayoutID;
        mActivity = activity;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public RejectReasonAdapter setOnItemClick(IOpration opration) {
        this.onItemClick = opration;
        return this;
    }

    public void Refresh(List<RejectReasonItem> newData) {
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void AddData(List<RejectReasonItem> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(view);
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
        AutoResizeTextView ccdi_txt_title;

        View MyView;

        public ItemView(View itemView) {
            super(itemView);
            ccdi_txt_title = itemView.findViewById(R.id.ccdi_txt_title);

            // The whole row is clickable, not only the title text.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips taps while the holder has no adapter position, which would otherwise
                    // read index -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClick != null)
                        onItemClick.onItemClick(data.get(getAdapterPosition()));
                }
            });

            MyView = itemView;
        }

        void SetBindData(RejectReasonItem item) {
            ccdi_txt_title.setText(item.getTitle());
        }
    }

    /**
     * Callback receiving the tapped reason item.
     */
    public interface IOpration {
        void onItemClick(RejectReasonItem item);
    }
}
