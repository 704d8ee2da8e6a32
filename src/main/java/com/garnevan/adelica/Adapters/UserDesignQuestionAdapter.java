/*
 * Lists QuestionItem entries, each row showing the category logo, the title and a reject reason
 * when one is present. The caller chooses the row layout. Tapping a row opens a
 * QuestionPreviewDialog for the question at that position. Items are held in the adapter's own
 * list, which the constructor, Refresh and AddData fill.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Dialogs.QuestionPreviewDialog;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserDesignQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Layout inflated for every row; it must hold uqi_img_image, uqi_txt_title and
     * uqi_txt_reject_reason.
     */
    private int mLayoutID;
    private Activity mActivity;
    private List<QuestionItem> data = new ArrayList<>();

    public UserDesignQuestionAdapter(Activity mActivity, List<QuestionItem> list, int layout_id) {
        this.data.addAll(list);
        this.mLayoutID = layout_id;
        this.mActivity = mActivity;
    }

    public void Refresh(List<QuestionItem> list) {
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    public void AddData(List<QuestionItem> list) {
        this.data.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).SetBindData(this.data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class ItemView extends RecyclerView.ViewHolder {

        View MyView;
        AppCompatImageView uqi_img_image;
        AutoResizeTextView uqi_txt_title , uqi_txt_reject_reason;

        ItemView(View itemView) {
            super(itemView);

            uqi_img_image = itemView.findViewById(R.id.uqi_img_image);
            uqi_txt_title = itemView.findViewById(R.id.uqi_txt_title);
            uqi_txt_reject_reason = itemView.findViewById(R.id.uqi_txt_reject_reason);
            // The whole row opens the preview, and the question is looked up at click time after
            // the position check.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    QuestionPreviewDialog dialog = new QuestionPreviewDialog(mActivity , data.get(getAdapterPosition()));
                    dialog.show();
                }
            });
            MyView = itemView;
        }

        void SetBindData(QuestionItem item) {
            // The logo URL is the shared PublicFunctions.Category prefix followed by the item's
            // logo name.
            Picasso.get().load(PublicFunctions.Category + item.getCategory_logo()).into(uqi_img_image);
            uqi_txt_title.setText(item.getTitle());
            uqi_txt_reject_reason.setText(item.getReject_reason());
            // A blank or whitespace-only reason, such as "  ", hides the view. The VISIBLE branch
            // is needed because a recycled holder may have been hidden by an earlier item.
            if (item.getReject_reason().trim().equals("")){
                uqi_txt_reject_reason.setVisibility(View.GONE);
            }else {
                uqi_txt_reject_reason.setVisibility(View.VISIBLE);
            }
        }

    }
}
