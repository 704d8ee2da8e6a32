/*
 * Shows a match's per-round results in a RecyclerView, where each row is either a gap spacer or a
 * result row with a title, both players' scores and up to four answer balls per player.
 * getItemViewType reads each item's type to pick the holder, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder fills result rows through ItemView.SetBindData, which clears
 * all eight balls before painting them. The adapter owns its own list, replaced by Refresh or
 * extended by AddData. Tapping a result row that has a non-empty last-questions string asks for
 * confirmation, then opens the question report screen with that string.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.QuestionReportActivity;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Models.MatchDetailData;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;
import java.util.List;

public class MatchSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes compared directly against MatchDetailData.getType(), so an item type of 1
     * marks a gap row and any other value is drawn as a result row.
     */
    private final int TYPE_RESULT = 0, TYPE_GAP = 1;
    /**
     * Private list of rows; the constructor and both update methods add the caller's elements into
     * it, so changes to the caller's list object itself do not reach the adapter.
     */
    private ArrayList<MatchDetailData> data = new ArrayList<>();
    /**
     * Layout inflated for result rows; it has to contain every grdi_ view id that ItemView looks
     * up.
     */
    private int mLayoutID;
    private Activity mActivity;

    public MatchSheetAdapter(Activity activity, ArrayList<MatchDetailData> data, int LayoutID) {
        this.data.addAll(data);
        mLayoutID = LayoutID;
        mActivity = activity;
    }

    /**
     * Replaces every row with newData and redraws the whole list.
     */
    public void Refresh(List<MatchDetailData> newData) {
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Appends newData after the current rows; notifyDataSetChanged rebinds every row, not only the
     * new ones.
     */
    public void AddData(List<MatchDetailData> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the two constants arrive here; gap rows use
        // the fixed gap layout while result rows use the caller-supplied mLayoutID.
        switch (viewType) {
            case TYPE_GAP: {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.gap_layout, parent, false);
                return new ItemViewGap(view);
            }
            case TYPE_RESULT: {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(mLayoutID, parent, false);
                return new ItemView(view);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Gap holders have nothing to bind; only result holders receive their item.
        if (holder instanceof ItemView) {
            ((ItemView) holder).SetBindData(data.get(position));
        }
        if (holder instanceof ItemViewGap) {
            ((ItemViewGap) holder).SetBindData();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an item with type 1 yields TYPE_GAP, while types 0, 2 or any other value yield
        // TYPE_RESULT.
        switch (data.get(position).getType()) {
            case TYPE_GAP:
                return TYPE_GAP;
            default:
                return TYPE_RESULT;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemView extends RecyclerView.ViewHolder {
        StrokeTextView grdi_txt_title, grdi_img_player1_result, grdi_img_player2_result;

        AppCompatImageView grdi_img_player1_answer_1, grdi_img_player1_answer_2
                , grdi_img_player1_answer_3, grdi_img_player1_answer_4
                , grdi_img_player2_answer_1, grdi_img_player2_answer_2
                , grdi_img_player2_answer_3, grdi_img_player2_answer_4;

        View MyView;

        public ItemView(final View itemView) {
            super(itemView);
            grdi_img_player1_answer_1 = itemView.findViewById(R.id.grdi_img_player1_answer_1);
            grdi_img_player1_answer_2 = itemView.findViewById(R.id.grdi_img_player1_answer_2);
            grdi_img_player1_answer_3 = itemView.findViewById(R.id.grdi_img_player1_answer_3);
            grdi_img_player1_answer_4 = itemView.findViewById(R.id.grdi_img_player1_answer_4);
            grdi_img_player2_answer_1 = itemView.findViewById(R.id.grdi_img_player2_answer_1);
            grdi_img_player2_answer_2 = itemView.findViewById(R.id.grdi_img_player2_answer_2);
            grdi_img_player2_answer_3 = itemView.findViewById(R.id.grdi_img_player2_answer_3);
            grdi_img_player2_answer_4 = itemView.findViewById(R.id.grdi_img_player2_answer_4);
            grdi_txt_title = itemView.findViewById(R.id.grdi_txt_title);
            grdi_img_player1_result = itemView.findViewById(R.id.grdi_img_player1_result);
            grdi_img_player2_result = itemView.findViewById(R.id.grdi_img_player2_result);

            // A tap anywhere on the row starts the report flow for this row's item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder no longer maps to a row, for example while it
                    // is being removed, so reading data would use index -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    final String lastQuestions = data.get(getAdapterPosition()).getLast_questions();
                    // Rows whose last-questions string is empty offer no report.
                    if (lastQuestions.equals(""))
                        return;
                    // The string is captured before the dialog opens, so the report screen gets
                    // the value of the row that was tapped even if the list changes before Yes is
                    // pressed.
                    final ConfirmDialog mDialog = new ConfirmDialog(mActivity)
                            .setMessage(R.string.messDoYouWantToReport)
                            .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                                @Override
                                public void onBtnYesClick() {
                                    // The report screen receives the questions in the
                                    // "LastQuestions" extra.
                                    Intent mIntent = new Intent(mActivity, QuestionReportActivity.class);
                                    mIntent.putExtra("LastQuestions", lastQuestions);
                                    mActivity.startActivity(mIntent);
                                }
                            });
                    mDialog.show();
                }
            });
            MyView = itemView;
        }

        /**
         * Fills a result row: the title, each player's numeric score as text, then the answer
         * balls.
         */
        public void SetBindData(MatchDetailData item) {
            grdi_txt_title.setText(item.getGame_type_name());
            grdi_img_player1_result.setText(String.valueOf(item.getPlayer1_result()));
            grdi_img_player2_result.setText(String.valueOf(item.getPlayer2_result()));
            // Holders are recycled, so the balls of the previously bound row are cleared first;
            // otherwise a row whose sheet is null would still show the old row's balls.
            clearBalls(itemView);
            // A null sheet leaves that player's four balls empty.
            if (item.getPlayer1_result_sheet() != null) {
                setBallFormImageResource(item.getPlayer1_result_sheet().getAns_1(), grdi_img_player1_answer_1);
                setBallFormImageResource(item.getPlayer1_result_sheet().getAns_2(), grdi_img_player1_answer_2);
                setBallFormImageResource(item.getPlayer1_result_sheet().getAns_3(), grdi_img_player1_answer_3);
                setBallFormImageResource(item.getPlayer1_result_sheet().getAns_4(), grdi_img_player1_answer_4);
            }
            if (item.getPlayer2_result_sheet() != null) {
                setBallFormImageResource(item.getPlayer2_result_sheet().getAns_1(), grdi_img_player2_answer_1);
                setBallFormImageResource(item.getPlayer2_result_sheet().getAns_2(), grdi_img_player2_answer_2);
                setBallFormImageResource(item.getPlayer2_result_sheet().getAns_3(), grdi_img_player2_answer_3);
                setBallFormImageResource(item.getPlayer2_result_sheet().getAns_4(), grdi_img_player2_answer_4);
            }
        }


    }

    class ItemViewGap extends RecyclerView.ViewHolder {
        public ItemViewGap(View view) {
            super(view);
        }

        public void SetBindData() {
        }
    }

    /**
     * Maps one answer value to a ball image after passing it through ifNull with an empty-string
     * default: "0" draws the red ball, "1" the green ball, and "" removes the image. Any other
     * string, such as "2", leaves the image unchanged, which after clearBalls means it stays
     * empty.
     */
    private void setBallFormImageResource(String result, AppCompatImageView grdi_img) {
        if (HandleUnit.HandleString.ifNull(result, "").equals("0")) {
            grdi_img.setImageResource(R.mipmap.ic_red_ball);
        }
        if (HandleUnit.HandleString.ifNull(result, "").equals("1")) {
            grdi_img.setImageResource(R.mipmap.ic_green_ball);
        }
        if (HandleUnit.HandleString.ifNull(result, "").equals("")) {
            grdi_img.setImageDrawable(null);
        }
    }

    /**
     * Empties all eight answer images by building each view's id name and looking it up inside the
     * given row view.
     */
    private void clearBalls(View view) {
        AppCompatImageView grdi_img_playernumber_answer_number;
        for (int playerNumber = 1; playerNumber <= 2; playerNumber++) {
            for (int answerNumber = 1; answerNumber <= 4; answerNumber++) {
                // Example: playerNumber 2 and answerNumber 3 give the name
                // "grdi_img_player2_answer_3", the same view held in the grdi_img_player2_answer_3
                // field.
                grdi_img_playernumber_answer_number =
                        (AppCompatImageView) HandleUnit.HandleApplication.FindViewByName(mActivity
                                , "grdi_img_player" + String.valueOf(playerNumber) +
                                        "_answer_" + String.valueOf(answerNumber), view);
                setBallFormImageResource("", grdi_img_playernumber_answer_number);
            }
        }
    }

}
