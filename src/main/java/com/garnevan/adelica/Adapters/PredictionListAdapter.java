/*
 * Shows a list of games to predict in a RecyclerView; each row has home and away flags and names,
 * the game time as header, the actual results and the user's predictions. A row whose status is 0
 * shows a prediction button, and any other status hides the button and shows the result block
 * instead. Button taps hand the row's PredictionItem to the listener registered with
 * setOnItemClick. The adapter keeps its own list, replaced by Refresh or extended by AddData.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.PredictionItem;
import com.garnevan.adelica.R;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PredictionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional listener; while it is null, prediction button taps do nothing.
     */
    private IOpration onItemClick = null;
    /**
     * Private list; the constructor, Refresh and AddData copy the caller's elements into it.
     */
    private List<PredictionItem> data = new ArrayList<>();
    /**
     * Layout inflated per row; it must contain every pli_ and grt_ id that ItemView looks up.
     */
    private int mLayoutID;
    private Activity mActivity;

    public PredictionListAdapter(Activity activity, List<PredictionItem> data, int LayoutID) {
        this.data.addAll(data);
        mLayoutID = LayoutID;
        mActivity = activity;
    }

    /**
     * Returns this so the call can be chained straight after the constructor.
     */
    public PredictionListAdapter setOnItemClick(IOpration opration) {
        this.onItemClick = opration;
        return this;
    }

    /**
     * Replaces all rows and redraws the list.
     */
    public void Refresh(List<PredictionItem> newData) {
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Appends rows; notifyDataSetChanged rebinds every visible row.
     */
    public void AddData(List<PredictionItem> newData) {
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
        AutoResizeTextView pli_txt_header;
        StrokeTextView pli_btn_prediction;
        AppCompatImageView pli_img_home_flag;
        AutoResizeTextView pli_txt_home_username, grt_txt_result_home, grt_txt_predict_home;
        AppCompatImageView pli_img_away_flag;
        AutoResizeTextView pli_txt_away_username, grt_txt_result_away, grt_txt_predict_away;
        RelativeLayout pli_lay_result;

        View MyView;

        public ItemView(View sheetItem) {
            super(sheetItem);
            pli_txt_header = sheetItem.findViewById(R.id.pli_txt_header);
            pli_btn_prediction = sheetItem.findViewById(R.id.pli_btn_prediction);
            pli_img_home_flag = sheetItem.findViewById(R.id.pli_img_home_flag);
            pli_txt_home_username = sheetItem.findViewById(R.id.pli_txt_home_username);
            grt_txt_result_home = sheetItem.findViewById(R.id.grt_txt_result_home);
            grt_txt_predict_home = sheetItem.findViewById(R.id.grt_txt_predict_home);
            pli_img_away_flag = sheetItem.findViewById(R.id.pli_img_away_flag);
            pli_txt_away_username = sheetItem.findViewById(R.id.pli_txt_away_username);
            grt_txt_result_away = sheetItem.findViewById(R.id.grt_txt_result_away);
            grt_txt_predict_away = sheetItem.findViewById(R.id.grt_txt_predict_away);
            pli_lay_result = sheetItem.findViewById(R.id.pli_lay_result);

            pli_btn_prediction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The NO_POSITION guard avoids reading index -1 when the holder is detached
                    // from a row.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClick != null)
                        onItemClick.onItemClick(data.get(getAdapterPosition()));
                }
            });

            MyView = sheetItem;
        }

        void SetBindData(PredictionItem item) {
            // Flag images are loaded by Picasso from the item's image values into the two image
            // views.
            Picasso.get().load(item.getHome_image()).into(pli_img_home_flag);
            Picasso.get().load(item.getAway_image()).into(pli_img_away_flag);
            pli_txt_home_username.setText(item.getHome_name());
            pli_txt_away_username.setText(item.getAway_name());
            // Scores and predictions are numbers shown through String.valueOf; for example, a home
            // result of 2 displays "2".
            grt_txt_result_home.setText(String.valueOf(item.getHome_result()));
            grt_txt_result_away.setText(String.valueOf(item.getAway_result()));
            grt_txt_predict_home.setText(String.valueOf(item.getHome_prediction()));
            grt_txt_predict_away.setText(String.valueOf(item.getAway_prediction()));
            pli_txt_header.setText(item.getP_game_time());
            // Both branches set both views so a recycled holder never keeps the layout of the
            // other status; status 0 hides the result block and shows the button, while status 1
            // or 2 shows the results and hides the button.
            if (item.getStatus() == 0) {
                pli_lay_result.setVisibility(View.GONE);
                pli_btn_prediction.setVisibility(View.VISIBLE);
            } else {
                pli_lay_result.setVisibility(View.VISIBLE);
                pli_btn_prediction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback for prediction button taps, receiving the tapped row's item.
     */
    public interface IOpration {
        void onItemClick(PredictionItem item);
    }
}
