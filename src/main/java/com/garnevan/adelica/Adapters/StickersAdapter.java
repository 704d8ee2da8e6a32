/*
 * Shows a list of StickerModel items in a RecyclerView and picks one of three holder kinds for
 * each item from its sticker type. Each item's image is loaded with Picasso. The adapter keeps its
 * own list, which the constructor, Refresh and AddData fill, and getItemViewType,
 * onCreateViewHolder and onBindViewHolder all read that same list by position. A tap on an item's
 * image passes the model at that position to the listener given to setOnItemClick; while no
 * listener is set, taps are ignored.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.StickerModel;
import com.garnevan.adelica.R;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for taps on an item's image; it receives the model shown at the tapped position
     * when the tap happens.
     */
    public interface IOpration
    {
        void onItemClick(StickerModel item);
    }

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; the three
     * values must stay distinct or two holder kinds would collide.
     */
    private final int TYPE_STICKER = 3;
    private final int TYPE_EMOJI = 2;
    private final int TYPE_TEXT = 1;

    private Activity mActivity;
    private IOpration onItemClick = null;
    /**
     * The adapter's own list: the caller's items are added into it, so later changes to the list
     * the caller passed do not change what is shown.
     */
    private ArrayList<StickerModel> data = new ArrayList<>();


    public StickersAdapter(Activity mActivity, ArrayList<StickerModel> data) {
        this.data.addAll(data);
        this.mActivity = mActivity;
    }

    /**
     * Returns the adapter so the call can be chained after the constructor; passing null turns
     * click reports off again.
     */
    public StickersAdapter setOnItemClick(IOpration onItemClick) {
        this.onItemClick = onItemClick;
        return this;
    }

    /**
     * Replaces every item, then notifyDataSetChanged makes the RecyclerView rebind all rows.
     */
    public void Refresh(ArrayList<StickerModel> arrayList) {
        this.data.clear();
        this.data.addAll(arrayList);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end, so 10 shown items plus 5 added gives 15; it still signals a full data
     * change, so every row rebinds.
     */
    public void AddData(ArrayList<StickerModel> arrayList) {
        this.data.addAll(arrayList);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates its own holder. Text items use the same sticker_item layout as
        // stickers, but TxtView binds only the image.
        switch (viewType)
        {
            case TYPE_STICKER:
                return new StickerView(((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sticker_item, parent, false));
            case TYPE_EMOJI:
                return new EmojiView(((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.emoji_item, parent, false));
            case TYPE_TEXT:
                return new TxtView(((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sticker_item, parent, false));
        }
        // Reached only for a view type other than the three constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The three holder classes are unrelated, so exactly one of these checks matches and binds
        // the row.
        if (holder instanceof StickerView)
        {
            ((StickerView)holder).SetBindData(this.data.get(position));
        }
        if (holder instanceof EmojiView)
        {
            ((EmojiView)holder).SetBindData(this.data.get(position));
        }
        if (holder instanceof TxtView)
        {
            ((TxtView)holder).SetBindData(this.data.get(position));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Sticker type 1 is text, 2 is emoji, anything else is a sticker
        switch (this.data.get(position).getSicker_type())
        {
            // Raw type 1 maps to TYPE_TEXT (1) and 2 to TYPE_EMOJI (2); any other value, for
            // example 0 or 5, maps to TYPE_STICKER (3).
            case 1:
                return TYPE_TEXT;
            case 2:
                return TYPE_EMOJI;
            default:
                return TYPE_STICKER;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }



    class StickerView extends RecyclerView.ViewHolder {

        View MyView;
        private PushImageView si_img_item;
        private AutoResizeTextView si_txt_item;

        StickerView(View itemView) {
            super(itemView);
            si_img_item = itemView.findViewById(R.id.si_img_item);
            si_txt_item = itemView.findViewById(R.id.si_txt_item);
            // The listener is attached once per holder and looks up the item when the click
            // happens, so a recycled holder reports the item it currently shows.
            si_img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives NO_POSITION while the row is being removed or the
                    // data awaits a new layout; indexing data with it would fail.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClick != null)
                    {
                        onItemClick.onItemClick(data.get(getAdapterPosition()));
                    }
                }
            });
            MyView = itemView;
        }

        /**
         * Sticker rows show the item's title next to the image, unlike emoji and text rows.
         */
        void SetBindData(StickerModel item)
        {
            Picasso.get().load(item.getImage_path()).into(si_img_item);
            si_txt_item.setText(item.getTitle());
        }
    }

    class EmojiView extends RecyclerView.ViewHolder {

        View MyView;
        private PushImageView si_img_item;

        EmojiView(View itemView) {
            super(itemView);
            si_img_item = itemView.findViewById(R.id.si_img_item);
            si_img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClick != null)
                    {
                        onItemClick.onItemClick(data.get(getAdapterPosition()));
                    }
                }
            });
            MyView = itemView;
        }

        /**
         * Emoji rows bind only the image; this holder has no text view.
         */
        void SetBindData(StickerModel item)
        {
            Picasso.get().load(item.getImage_path()).into(si_img_item);
        }

    }


    class TxtView extends RecyclerView.ViewHolder {

        View MyView;
        private PushImageView si_img_item;


        TxtView(View itemView) {
            super(itemView);
            si_img_item = itemView.findViewById(R.id.si_img_item);
            si_img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClick != null)
                    {
                        onItemClick.onItemClick(data.get(getAdapterPosition()));
                    }
                }
            });
            MyView = itemView;
        }

        /**
         * Binds the same way as EmojiView and loads only the image path into the image view.
         */
        void SetBindData(StickerModel item)
        {
            Picasso.get().load(item.getImage_path()).into(si_img_item);
        }

    }

}
