/*
 * Shows a chat as a RecyclerView list in which each message is drawn as a text, emoji or sticker
 * bubble on the left or right side. getItemViewType passes the item's own view-type code through.
 * onCreateViewHolder maps that code to a layout and to one of three holder classes, and
 * onBindViewHolder dispatches on the holder's class. The adapter keeps its own list: Refresh
 * replaces its contents and AddData appends to it, and both redraw every row.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Models.MatchChatItem;
import com.garnevan.adelica.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MatchChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private Fragment mParentFragmnt;

    private List<MatchChatItem> data = new ArrayList<>();
    
    /**
     * Right-side codes are 1 to 3 and the matching left-side code is the same digit times ten.
     * These must equal the values MatchChatItem.getView_type() returns, because getItemViewType
     * hands that value to onCreateViewHolder unchanged; for example 20 selects the left emoji
     * layout with an EmojiChatHolder.
     */
    private final int TYPE_TEXT_RIGHT = 1, TYPE_TEXT_LEFT = 10
            ,TYPE_EMOJI_RIGHT = 2, TYPE_EMOJI_LEFT = 20
            , TYPE_STICKER_RIGHT = 3, TYPE_STICKER_LEFT = 30;

    /**
     * addAll copies the caller's element references into this adapter's own list, so later edits
     * to the caller's list are not shown until Refresh or AddData is called; a null list throws
     * from addAll.
     */
    public MatchChatAdapter(Activity activity, Fragment parent_fragment, List<MatchChatItem> data) {
        this.data.addAll(data);
        this.mActivity = activity;
        this.mParentFragmnt = parent_fragment;
    }
    
    public void Refresh(List<MatchChatItem> data) {
        this.data.clear();
        this.data.addAll(data);
        // No per-item change is tracked, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void AddData(List<MatchChatItem> data) {
        this.data.addAll(data);
        // Appended items are announced through a full refresh rather than a range insertion.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View item_view;

        switch (viewType) {
            case TYPE_TEXT_LEFT:
                item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_chat_left_item, parent, false);
                return new TextChatHolder(item_view);

            case TYPE_TEXT_RIGHT:
                item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_chat_right_item, parent, false);
                return new TextChatHolder(item_view);

            case TYPE_EMOJI_LEFT:
                item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_chat_emoji_left_item, parent, false);
                return new EmojiChatHolder(item_view);

            case TYPE_EMOJI_RIGHT:
                item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_chat_emoji_right_item, parent, false);
                return new EmojiChatHolder(item_view);

            case TYPE_STICKER_LEFT:
                item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_chat_sticker_left_item, parent, false);
                return new StickerChatHolder(item_view);

            case TYPE_STICKER_RIGHT:
                item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_chat_sticker_right_item, parent, false);
                return new StickerChatHolder(item_view);
                
            default:
                return null;
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        
        // Each holder belongs to exactly one of the three classes, so only one of these
        // independent checks binds it.
        if(holder instanceof TextChatHolder)
            ((TextChatHolder)holder).SetBindData(data.get(position));

        if(holder instanceof EmojiChatHolder)
            ((EmojiChatHolder)holder).SetBindData(data.get(position));

        if(holder instanceof StickerChatHolder)
            ((StickerChatHolder)holder).SetBindData(data.get(position));
            
    }

    @Override
    public int getItemViewType(int position) {
        // Because the code is stored per item, RecyclerView reuses a holder only for rows with the
        // same code and therefore the same layout.
        return data.get(position).getView_type();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class StickerChatHolder extends RecyclerView.ViewHolder {

        View MyView;

        PushImageView mcsi_img_item;
        AppCompatTextView mcsi_txt_time;
        ///// init holder
        StickerChatHolder(View view) {
            super(view);

            mcsi_img_item = view.findViewById(R.id.mcsi_img_item);
            mcsi_txt_time = view.findViewById(R.id.mcsi_txt_time);

            MyView = view;
        }

        void SetBindData(MatchChatItem item) {

            // Picasso loads the image asynchronously into the view; the time text is set at once.
            Picasso.get().load(item.getSticker_image()).into(mcsi_img_item);
            mcsi_txt_time.setText(item.getDue_date());
        }
    }

    class EmojiChatHolder extends RecyclerView.ViewHolder {

        View MyView;

        PushImageView mcsi_img_item;
        AppCompatTextView mcsi_txt_time;
        ///// init holder
        EmojiChatHolder(View view) {
            super(view);

            mcsi_img_item = view.findViewById(R.id.mcsi_img_item);
            mcsi_txt_time = view.findViewById(R.id.mcsi_txt_time);

            MyView = view;
        }

        void SetBindData(MatchChatItem item) {

            // Reads the same sticker_image field as StickerChatHolder; the two holders differ only
            // in the layout they are inflated from.
            Picasso.get().load(item.getSticker_image()).into(mcsi_img_item);
            mcsi_txt_time.setText(item.getDue_date());
        }
    }

    class TextChatHolder extends RecyclerView.ViewHolder {

        View MyView;
        AppCompatImageView cci_btn_report;
        AppCompatTextView cci_txt_message, cci_txt_time;

        ///// init holder
        TextChatHolder(View view) {
            super(view);

            cci_txt_time = view.findViewById(R.id.cci_txt_time);
            cci_txt_message = view.findViewById(R.id.cci_txt_message);
            cci_btn_report = view.findViewById(R.id.cci_btn_report);
            // findViewById returns null when a layout lacks the report button, so the listener is
            // attached only in layouts that have it. A click shows only a message dialog with the
            // report-received text.
            if(cci_btn_report != null) {
                cci_btn_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messUserReportRecived).show();
                    }
                });
            }


            MyView = view;
        }

        void SetBindData(MatchChatItem item) {

            // The message text is taken from the item's sticker_title field.
            cci_txt_message.setText(item.getSticker_title());
            cci_txt_time.setText(item.getDue_date());
        }
    }
}
