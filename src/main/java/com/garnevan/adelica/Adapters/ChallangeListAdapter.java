/*
 * Feeds a RecyclerView with a mixed list of challenge and tournament items, choosing one of two
 * row layouts from each item's kind. Each inner holder finds its child views once, then binds an
 * item's image, title, entrance cost and top prize into per-currency slots that appear only for
 * nonzero amounts. The holders' click handlers read the outer adapter's list at the holder's
 * current position, so that list and the adapter positions must stay in step; Refresh and AddData
 * change the list and then notify the view. A row tap opens a preview dialog or, when the item
 * needs a newer app version, an update prompt; the leaderboard icon opens a leaderboard keyed by
 * kind and id.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.ChallengePreviewDialog;
import com.garnevan.adelica.Dialogs.LeaderBoardDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.TournamentPreviewDialog;
import com.garnevan.adelica.Models.ChallangeItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChallangeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values match the challenge_kind codes: kind 1 selects the challenge layout and kind 2
     * the tournament layout in getItemViewType.
     */
    private final int TYPE_CHALLENGE = 1;
    private final int TYPE_TOURNAMENT = 2;

    /**
     * Used as the context for every dialog the rows open and for launching the store intent.
     */
    private Activity mActivity;
    /**
     * Adapter-owned list that the constructor and Refresh copy elements into, so later changes to
     * a caller's list are not seen until Refresh or AddData is called. Click handlers in both
     * holders index into this list.
     */
    private List<ChallangeItem> data = new ArrayList<>();

    /**
     * Passing null makes addAll throw; an empty list simply gives zero rows.
     */
    public ChallangeListAdapter(Activity mActivity, List<ChallangeItem> data) {
        this.data.addAll(data);
        this.mActivity = mActivity;
    }

    /**
     * Replaces every row. Clearing and refilling keeps the same list object that the holders read,
     * and notifyDataSetChanged makes the RecyclerView rebind each visible row.
     */
    public void Refresh(List<ChallangeItem> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so 10 existing items plus 5 new ones give 15 rows. Duplicates are not
     * filtered, and notifyDataSetChanged rebinds all visible rows, not only the new ones.
     */
    public void AddData(List<ChallangeItem> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_CHALLENGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_item, parent, false);
                return new ChallengeItemView(view);
            case TYPE_TOURNAMENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tournament_item, parent, false);
                return new TournamentItemView(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int kind = data.get(position).getChallenge_kind();
        return kind == 1 ? TYPE_CHALLENGE : kind == 2 ? TYPE_TOURNAMENT : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChallengeItemView) {
            ((ChallengeItemView) holder).SetBindData(data.get(position));
        }
        if (holder instanceof TournamentItemView) {
            ((TournamentItemView) holder).SetBindData(data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Row for a challenge, with two currency slots for the entrance cost and two for the top
     * prize; slot 1 holds gold and slot 2 holds money, as SetBindData assigns them.
     */
    class ChallengeItemView extends RecyclerView.ViewHolder {
        View MyView;
        AppCompatImageView ci_img_image;
        PushImageView ci_img_leaderboard;
        StrokeTextView ci_txt_title;


        LinearLayout ci_lay_entrance_1;
        AppCompatImageView ci_img_entrance_1;
        AutoResizeTextView ci_txt_entrance_1;

        LinearLayout ci_lay_entrance_2;
        AppCompatImageView ci_img_entrance_2;
        AutoResizeTextView ci_txt_entrance_2;

        LinearLayout ci_lay_top_prize_1;
        AppCompatImageView ci_img_top_prize_1;
        AutoResizeTextView ci_txt_top_prize_1;

        LinearLayout ci_lay_top_prize_2;
        AppCompatImageView ci_img_top_prize_2;
        AutoResizeTextView ci_txt_top_prize_2;


        /**
         * Views are looked up once per holder because holders are reused across positions. The
         * listeners are set here for the same reason and read the position at click time instead
         * of capturing an item.
         */
        ChallengeItemView(@NonNull View itemView) {
            super(itemView);
            ci_img_image = itemView.findViewById(R.id.ci_img_image);
            ci_img_leaderboard = itemView.findViewById(R.id.ci_img_leaderboard);
            ci_txt_title = itemView.findViewById(R.id.ci_txt_title);

            ci_lay_entrance_1 = itemView.findViewById(R.id.ci_lay_entrance_1);
            ci_img_entrance_1 = itemView.findViewById(R.id.ci_img_entrance_1);
            ci_txt_entrance_1 = itemView.findViewById(R.id.ci_txt_entrance_1);

            ci_lay_entrance_2 = itemView.findViewById(R.id.ci_lay_entrance_2);
            ci_img_entrance_2 = itemView.findViewById(R.id.ci_img_entrance_2);
            ci_txt_entrance_2 = itemView.findViewById(R.id.ci_txt_entrance_2);

            ci_lay_top_prize_1 = itemView.findViewById(R.id.ci_lay_top_prize_1);
            ci_img_top_prize_1 = itemView.findViewById(R.id.ci_img_top_prize_1);
            ci_txt_top_prize_1 = itemView.findViewById(R.id.ci_txt_top_prize_1);

            ci_lay_top_prize_2 = itemView.findViewById(R.id.ci_lay_top_prize_2);
            ci_img_top_prize_2 = itemView.findViewById(R.id.ci_img_top_prize_2);
            ci_txt_top_prize_2 = itemView.findViewById(R.id.ci_txt_top_prize_2);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder whose item was removed, or whose layout is pending, reports
                    // NO_POSITION, and data.get(-1) would throw, so the tap is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Gates the tap by version. An item whose min_version is at most the installed
                    // code opens the preview: min_version 12 with appVersionCode 12 opens it,
                    // while 13 shows the update prompt.
                    if (data.get(getAdapterPosition()).getMin_version() <= PublicFunctions.appVersionCode) {
                        new ChallengePreviewDialog(mActivity, data.get(getAdapterPosition())).show();
                    }else { //need update app
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messNeedUpdate4Challenge).setBtnCaption("بروز رسانی").setOnClickBtns(() -> {
                            // The update button sends an ACTION_VIEW intent for the app's store
                            // listing. setPackage pins it to one store package, so only that app
                            // can handle it; the alternate button's callback does nothing.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("myket://details?id=com.garnevan.adelica"));
                            intent.setPackage("ir.mservices.market");
                            mActivity.startActivity(intent);
                        }).setAltKey("انصراف", () -> {

                        }).show();
                    }
                }
            });

            ci_img_leaderboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The leaderboard key is the kind prefix plus the item id, so id 42 gives
                    // CHALLENGE_42. An analytics event tagged with the current user's id is then
                    // sent.
                    new LeaderBoardDialog(mActivity, "CHALLENGE_" + data.get(getAdapterPosition()).getId()).show();
                    PublicFunctions.sendFirebaseLogEvent("leaderboard_challange",
                            new String[]{"user_id"},
                            new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                }
            });


            MyView = itemView;
        }

        /**
         * Every visibility is set in both branches because a recycled row may still show slots
         * from a previous item. Texts are written even for hidden slots.
         */
        void SetBindData(ChallangeItem challenge) {

            // The image URL is the shared prefix from PublicFunctions joined directly to the
            // item's image path, with no separator added.
            String url = PublicFunctions.Challenges + challenge.getChallenge_img();

            // Picasso loads the image off the main thread and sets it into the view when it
            // arrives.
            Picasso.get()
                    .load(url)
                    .into(ci_img_image);

            ci_txt_title.setText(challenge.getTitle());

            // A slot shows only for a nonzero amount. With entrance gold 50 and money 0, slot 1
            // stays visible reading 50 and slot 2 is gone.
            if (challenge.getEntrance().getMoney() != 0) ci_lay_entrance_2.setVisibility(View.VISIBLE);
            else ci_lay_entrance_2.setVisibility(View.GONE);
            if (challenge.getEntrance().getGold() != 0)
            ci_lay_entrance_1.setVisibility(View.VISIBLE);
            else ci_lay_entrance_1.setVisibility(View.GONE);

            if (challenge.getTop_prize().getMoney() != 0)
            ci_lay_top_prize_2.setVisibility(View.VISIBLE);
            else ci_lay_top_prize_2.setVisibility(View.GONE);
            if (challenge.getTop_prize().getGold() != 0)
            ci_lay_top_prize_1.setVisibility(View.VISIBLE);
            else ci_lay_top_prize_1.setVisibility(View.GONE);


            ci_txt_entrance_1.setText(String.valueOf(challenge.getEntrance().getGold()));
            ci_txt_entrance_2.setText(String.valueOf(challenge.getEntrance().getMoney()));

            ci_txt_top_prize_1.setText(String.valueOf(challenge.getTop_prize().getGold()));
            ci_txt_top_prize_2.setText(String.valueOf(challenge.getTop_prize().getMoney()));
        }
    }

    /**
     * Tournament row using the same scheme as the challenge row, plus a third slot for gems in
     * both the entrance and the prize.
     */
    class TournamentItemView extends RecyclerView.ViewHolder {
        View MyView;

        AppCompatImageView ti_img_image;
        PushImageView ti_img_leaderboard;
        StrokeTextView ti_txt_title;

        LinearLayout ti_lay_entrance_1;
        AppCompatImageView ti_img_entrance_1;
        AutoResizeTextView ti_txt_entrance_1;

        LinearLayout ti_lay_entrance_2;
        AppCompatImageView ti_img_entrance_2;
        AutoResizeTextView ti_txt_entrance_2;

        LinearLayout ti_lay_entrance_3;
        AppCompatImageView ti_img_entrance_3;
        AutoResizeTextView ti_txt_entrance_3;

        LinearLayout ti_lay_top_prize_1;
        AppCompatImageView ti_img_top_prize_1;
        AutoResizeTextView ti_txt_top_prize_1;

        LinearLayout ti_lay_top_prize_2;
        AppCompatImageView ti_img_top_prize_2;
        AutoResizeTextView ti_txt_top_prize_2;

        LinearLayout ti_lay_top_prize_3;
        AppCompatImageView ti_img_top_prize_3;
        AutoResizeTextView ti_txt_top_prize_3;

        TournamentItemView(@NonNull View itemView) {
            super(itemView);
            ti_img_image = itemView.findViewById(R.id.ti_img_image);
            ti_img_leaderboard = itemView.findViewById(R.id.ti_img_leaderboard);
            ti_txt_title = itemView.findViewById(R.id.ti_txt_title);

            ti_lay_entrance_1 = itemView.findViewById(R.id.ti_lay_entrance_1);
            ti_img_entrance_1 = itemView.findViewById(R.id.ti_img_entrance_1);
            ti_txt_entrance_1 = itemView.findViewById(R.id.ti_txt_entrance_1);

            ti_lay_entrance_2 = itemView.findViewById(R.id.ti_lay_entrance_2);
            ti_img_entrance_2 = itemView.findViewById(R.id.ti_img_entrance_2);
            ti_txt_entrance_2 = itemView.findViewById(R.id.ti_txt_entrance_2);

            ti_lay_entrance_3 = itemView.findViewById(R.id.ti_lay_entrance_3);
            ti_img_entrance_3 = itemView.findViewById(R.id.ti_img_entrance_3);
            ti_txt_entrance_3 = itemView.findViewById(R.id.ti_txt_entrance_3);

            ti_lay_top_prize_1 = itemView.findViewById(R.id.ti_lay_top_prize_1);
            ti_img_top_prize_1 = itemView.findViewById(R.id.ti_img_top_prize_1);
            ti_txt_top_prize_1 = itemView.findViewById(R.id.ti_txt_top_prize_1);

            ti_lay_top_prize_2 = itemView.findViewById(R.id.ti_lay_top_prize_2);
            ti_img_top_prize_2 = itemView.findViewById(R.id.ti_img_top_prize_2);
            ti_txt_top_prize_2 = itemView.findViewById(R.id.ti_txt_top_prize_2);

            ti_lay_top_prize_3 = itemView.findViewById(R.id.ti_lay_top_prize_3);
            ti_img_top_prize_3 = itemView.findViewById(R.id.ti_img_top_prize_3);
            ti_txt_top_prize_3 = itemView.findViewById(R.id.ti_txt_top_prize_3);

            // Same version gate and update prompt as the challenge row, but it opens the
            // tournament preview instead.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (data.get(getAdapterPosition()).getMin_version() <= PublicFunctions.appVersionCode) {
                        new TournamentPreviewDialog(mActivity, data.get(getAdapterPosition())).show();
                    }else { //need update app
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messNeedUpdate4Challenge).setBtnCaption("بروز رسانی").setOnClickBtns(() -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("myket://details?id=com.garnevan.adelica"));
                            intent.setPackage("ir.mservices.market");
                            mActivity.startActivity(intent);
                        }).setAltKey("انصراف", () -> {

                        }).show();
                    }
                }
            });

            ti_img_leaderboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The key uses the TOURNAMENT_ prefix, so id 7 gives TOURNAMENT_7. Unlike the
                    // challenge row, no analytics event is sent here.
                    new LeaderBoardDialog(mActivity, "TOURNAMENT_" + data.get(getAdapterPosition()).getId()).show();
                }
            });


            MyView = itemView;
        }

        /**
         * Gold, money and gem map to slots 1, 2 and 3, for both the entrance and the prize.
         */
        void SetBindData(ChallangeItem tournament) {

            String url = PublicFunctions.Challenges + tournament.getChallenge_img();

            Picasso.get()
                    .load(url)
                    .into(ti_img_image);

            ti_txt_title.setText(tournament.getTitle());

            if (tournament.getEntrance().getMoney() != 0) ti_lay_entrance_2.setVisibility(View.VISIBLE);
            else ti_lay_entrance_2.setVisibility(View.GONE);
            if (tournament.getEntrance().getGold() != 0) ti_lay_entrance_1.setVisibility(View.VISIBLE);
            else ti_lay_entrance_1.setVisibility(View.GONE);
            // The gem slot follows the same nonzero rule. A prize of gold 0, money 0 and gem 5
            // shows only slot 3, reading 5.
            if (tournament.getEntrance().getGem() != 0) ti_lay_entrance_3.setVisibility(View.VISIBLE);
            else ti_lay_entrance_3.setVisibility(View.GONE);

            if (tournament.getTop_prize().getMoney() != 0) ti_lay_top_prize_2.setVisibility(View.VISIBLE);
            else ti_lay_top_prize_2.setVisibility(View.GONE);
            if (tournament.getTop_prize().getGold() != 0) ti_lay_top_prize_1.setVisibility(View.VISIBLE);
            else ti_lay_top_prize_1.setVisibility(View.GONE);
            if (tournament.getTop_prize().getGem() != 0) ti_lay_top_prize_3.setVisibility(View.VISIBLE);
            else ti_lay_top_prize_3.setVisibility(View.GONE);

            // All three slot texts are written regardless of visibility, so a slot that later
            // becomes visible never shows a stale amount.
            ti_txt_entrance_1.setText(String.valueOf(tournament.getEntrance().getGold()));
            ti_txt_entrance_2.setText(String.valueOf(tournament.getEntrance().getMoney()));
            ti_txt_entrance_3.setText(String.valueOf(tournament.getEntrance().getGem()));

            ti_txt_top_prize_1.setText(String.valueOf(tournament.getTop_prize().getGold()));
            ti_txt_top_prize_2.setText(String.valueOf(tournament.getTop_prize().getMoney()));
            ti_txt_top_prize_3.setText(String.valueOf(tournament.getTop_prize().getGem()));
        }
    }
}
