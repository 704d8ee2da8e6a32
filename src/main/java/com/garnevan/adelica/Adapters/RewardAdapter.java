/*
 * Shows reward rows in a RecyclerView, each inflated from a caller-supplied layout and filled from
 * one GameRewardItem. The adapter keeps its own list copy, which Refresh replaces and AddData
 * extends, and both redraw every row. Binding writes the title and four numeric amounts, colours
 * each amount by its sign, and makes a help icon open a dialog with the item's description,
 * passing a callback that sends a Firebase event with the user's id.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Models.GameRewardItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

import java.util.ArrayList;
import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private List<GameRewardItem> data;
    private int mLayoutID;
    private Activity mActivity;

    public RewardAdapter(Activity mActivity,List<GameRewardItem> data, int mLayoutID) {
        // The elements are copied into a new list, so later changes to the caller's list do not
        // affect the rows until Refresh or AddData is called.
        this.data = new ArrayList<>();
        this.data.addAll(data);
        this.mLayoutID=mLayoutID;
        this.mActivity=mActivity;
    }

    public void Refresh(List<GameRewardItem> list) {
        this.data.clear();
        this.data.addAll(list);
        // notifyDataSetChanged rebinds every visible row rather than only the changed ones.
        notifyDataSetChanged();
    }
    public void AddData(List<GameRewardItem> list) {
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView= mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(itemView);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ItemView holders.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemView extends RecyclerView.ViewHolder {

        StrokeTextView ri_txt_title;
        AppCompatTextView ri_txt_coin;
        AppCompatTextView ri_txt_money;
        AppCompatTextView ri_txt_cup;
        AppCompatTextView ri_txt_xp;

        AppCompatImageView ri_img_help;

        View MyView;

        ItemView(@NonNull View itemView) {
            super(itemView);
            ri_txt_title= itemView.findViewById(R.id.ri_txt_title);
            ri_img_help=itemView.findViewById(R.id.ri_img_help);
            ri_txt_coin= itemView.findViewById(R.id.ri_txt_coin);
            ri_txt_money= itemView.findViewById(R.id.ri_txt_money);
            ri_txt_cup= itemView.findViewById(R.id.ri_txt_cup);
            ri_txt_xp= itemView.findViewById(R.id.ri_txt_xp);
            MyView=itemView;
        }

        void SetBindData(final GameRewardItem info) {

            ri_txt_title.setText(info.getTitle());


            ri_txt_coin.setText(String.valueOf(info.getCoin()));
            ri_txt_money.setText(String.valueOf(info.getMoney()));
            ri_txt_cup.setText(String.valueOf(info.getCup()));
            ri_txt_xp.setText(String.valueOf(info.getXp()));


            // setColor reads back the text set just above, so these calls must stay after the
            // setText calls.
            setColor(ri_txt_coin);
            setColor(ri_txt_money);
            setColor(ri_txt_cup);
            setColor(ri_txt_xp);

            // Each bind replaces the listener, so a recycled row opens the description of the item
            // it currently shows.
            ri_img_help.setOnClickListener(view -> {

                new AdelSpeakDialog(mActivity, info.getDescrip(),
                        mActivity.getString(R.string.lblOk),
                        () -> PublicFunctions.sendFirebaseLogEvent("help_on_rewards",
                                new String[]{"user_id"},
                                new String[]{String.valueOf(PublicFunctions.user_info.getId())}))
                        .show();

            });

        }

    }

    /**
     * Empty text leaves the colour unchanged; otherwise the text is parsed as an int, so "5" gets
     * primary, "0" gets draw_color and "-3" gets AlertColor.
     */
    private void setColor(AppCompatTextView txt){
        if (!txt.getText().toString().equals("")){
            final int value= Integer.valueOf(txt.getText().toString());
            if (value>0){
                txt.setTextColor(ContextCompat.getColor(mActivity, R.color.primary));
            } else if (value==0){
                txt.setTextColor(ContextCompat.getColor(mActivity,R.color.draw_color));
            }
            if (value<0){
                txt.setTextColor(ContextCompat.getColor(mActivity, R.color.AlertColor));
            }
        }
    }

}
