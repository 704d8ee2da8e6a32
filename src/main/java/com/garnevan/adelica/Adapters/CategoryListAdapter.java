/*
 * Shows game categories as a grid or list of rows, each with a title and a logo. The logo is read
 * as base64 text from the local MatchTypes table, using the category id. Tapping a row opens
 * QuestionEditorActivity, passing QuestionID 0 and the category id as QuestionType. Refresh
 * replaces the rows and AddData appends to them.
 */
package com.garnevan.adelica.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.QuestionEditorActivity;
import com.garnevan.adelica.Models.GameTypeItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.garnevan.dpakit.Units.HandleUnit.HandleImages;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private int mLayoutID;
    private List<GameTypeItem> data = new ArrayList<>();

    public void Refresh(List<GameTypeItem> dataList) {
        data.clear();
        data.addAll(dataList);
        notifyDataSetChanged();
    }

    public void AddData(List<GameTypeItem> dataList) {
        data.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Items are added to the adapter's own list, so later additions or removals on the caller's
     * list do not change the rows.
     */
    public CategoryListAdapter(Activity mActivity, List<GameTypeItem> data, int layoutID) {
        this.data.addAll(data);
        this.mLayoutID = layoutID;
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemView itemView = (ItemView) holder;
        itemView.SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemView extends RecyclerView.ViewHolder {
        View MyView;
        AppCompatImageView ccdi_img_image;
        AutoResizeTextView ccdi_txt_title;

        ItemView(View itemView) {
            super(itemView);
            ccdi_img_image = itemView.findViewById(R.id.ccdi_img_image);
            ccdi_txt_title = itemView.findViewById(R.id.ccdi_txt_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores clicks on a row with no adapter position, which would otherwise make
                    // data.get throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent qu = new Intent(mActivity, QuestionEditorActivity.class);
                    qu.putExtra("QuestionID", (long) 0);
                    // The long id is cast to int for the extra; ids beyond the int range would
                    // wrap.
                    qu.putExtra("QuestionType", (int) data.get(getAdapterPosition()).getId());
                    mActivity.startActivity(qu);
                }
            });
            MyView = itemView;
        }

        void SetBindData(GameTypeItem data) {
            // The logo comes from the local database on each bind, not from the network.
            setBase64Logo(ccdi_img_image, getBase64Image((int) data.getId()));
            ccdi_txt_title.setText(data.getTitle());
        }
    }

    /**
     * Returns the img_base64 column of the first MatchTypes row whose id matches, or an empty
     * string when no row matches; the cursor is closed on both paths.
     */
    private String getBase64Image(int type_id) {
        Cursor cursor = HandleUnit.HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, "SELECT * FROM MatchTypes WHERE id = " + type_id);
        if (!HandleUnit.HandleDataBase.isCurEmpty(cursor)) {
            cursor.moveToFirst();
            // getColumnIndex returns -1 when the column is absent; the annotation only silences
            // the lint check for that.
            @SuppressLint("Range") String BASE64_IMG = cursor.getString(cursor.getColumnIndex("img_base64"));
            cursor.close();
            return BASE64_IMG;
        } else {
            cursor.close();
            return "";
        }
    }

    public void setBase64Logo(AppCompatImageView _img, String base64) {
        HandleImages.LoadBase64InImageView(_img, base64, false, true, ImageView.ScaleType.FIT_CENTER);
    }
}
