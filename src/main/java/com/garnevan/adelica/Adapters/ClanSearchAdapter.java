/*
 * Lists clans returned by a search, one row per ClanListItem, showing logo, title, points and
 * member count. Tapping the logo or anywhere on the row opens a ClanInfoDialog for that clan's id.
 * When that dialog closes, the adapter tells the parent of its own parent fragment, cast to
 * GroupFragment, to reset its fragments. Refresh replaces the rows and AddData appends more.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.ClanInfoDialog;
import com.garnevan.adelica.Fragments.GroupFragment;
import com.garnevan.adelica.Models.ClanListItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClanSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ClanListItem> data = new ArrayList<>();
    private Activity mActivity;
    /**
     * Fragment that hosts the list; its parent fragment gets the reset call after each clan dialog
     * closes, so this must be a fragment nested inside a GroupFragment or the cast fails.
     */
    private Fragment mParentFragmnt;

    public ClanSearchAdapter(Activity mActivity,Fragment parentFragment, List<ClanListItem> data) {
        this.data.addAll(data);
        this.mActivity = mActivity;
        mParentFragmnt=parentFragment;
    }

    /**
     * Replaces all rows and redraws; an empty list clears them.
     */
    public void Refresh(List<ClanListItem> data) {
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Appends rows after the current ones without checking for clans already shown, then redraws
     * everything.
     */
    public void AddData(List<ClanListItem> data) {
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the fixed clan_list_item layout rather than a layout passed in by the
        // caller.
        View v = mActivity.getLayoutInflater().inflate(R.layout.clan_list_item, parent, false);
        return new ItemView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Row holder; both click targets read the clan from the current adapter position, so the
     * dialog shows the clan the row displays at that moment.
     */
    class ItemView extends RecyclerView.ViewHolder {
        PushImageView cli_img_clan_logo;
        AutoResizeTextView cli_txt_clan_title;
        AutoResizeTextView cli_txt_cup;
        AutoResizeTextView cli_txt_clan_member;
        View MyView;
        ItemView(View itemView) {
            super(itemView);
            cli_img_clan_logo= itemView.findViewById(R.id.cli_img_clan_logo);
            cli_txt_clan_title=itemView.findViewById(R.id.cli_txt_clan_title);
            cli_txt_cup=itemView.findViewById(R.id.cli_txt_cup);
            cli_txt_clan_member=itemView.findViewById(R.id.cli_txt_clan_member);
            // The logo gets its own listener with the same behaviour as the row listener below, so
            // tapping the logo opens the same dialog.
            cli_img_clan_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips clicks on a row that is leaving the list, whose position is
                    // NO_POSITION.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ClanInfoDialog  claninfoDialog=
                            new ClanInfoDialog(mActivity
                                    ,data.get(getAdapterPosition()).getId());
                    claninfoDialog.show();
                    // However the dialog is closed, the GroupFragment is asked to reset its
                    // fragments, passing null.
                    claninfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((GroupFragment)mParentFragmnt.getParentFragment()).resetFragments(null);
                        }
                    });//end set dismiss listener
                }
            });

            // Tapping anywhere else on the row does the same as tapping the logo.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ClanInfoDialog  claninfoDialog=
                            new ClanInfoDialog(mActivity
                                    ,data.get(getAdapterPosition()).getId());
                    claninfoDialog.show();
                    claninfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((GroupFragment)mParentFragmnt.getParentFragment()).resetFragments(null);
                        }
                    });//end set dismiss listener
                }
            });
            MyView=itemView;
        }//end constructor

        /**
         * The logo URL is the shared clan base path plus the item's logo file name. Points are
         * converted to text so setText does not read the int as a resource id. The member text is
         * the literal "11/ " followed by the count, so 7 members shows "11/ 7".
         */
        void SetBindData(ClanListItem item)
        {
            Picasso.get().load(PublicFunctions.clan+item.getCaln_logo())
                    .into(cli_img_clan_logo);
            cli_txt_clan_title.setText(item.getTitle());
            cli_txt_cup.setText(String.valueOf(item.getClan_point()));
            cli_txt_clan_member.setText("11/ "+item.getMember_count());
        }
    }
}
