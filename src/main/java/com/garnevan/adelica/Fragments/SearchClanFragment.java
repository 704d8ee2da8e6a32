/*
 * Searches for clans by text, with an advanced panel that filters by clan type, minimum and
 * maximum member count and a trophy value. Each counter keeps its current number as a string in
 * its text view's tag, while the text shows either the number or a "not important" label at zero.
 * getClanList reads nothing from the views itself: callers parse the tags and the radio group
 * value and pass them in. It sends them with mode SEARCH_CLAN, stores the result in clanItems and
 * runs a callback that creates or refreshes the ClanSearchAdapter. Searches start from the search
 * button, the keyboard search action, and whenever the fragment is shown again. Creating a clan
 * reloads the user and asks the GroupFragment two levels up to reset its fragments.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.ClanSearchAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.CreateClanDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.ClanListItem;
import com.garnevan.adelica.Models.ClanSearchModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.CustomViews.MyRadioGroup;
import com.garnevan.dpakit.Models.SimpleItem;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchClanFragment extends Fragment {
    AppCompatImageView csf_btn_cancel;
    AutoResizeTextView csf_txt_min_member;
    StrokeTextView csf_btn_create_clan,csf_btn_search;
    /**
     * Like csf_txt_min_member, these views hold their numeric value in the tag; the tag, not the
     * displayed text, is what gets parsed and sent.
     */
    AutoResizeTextView csf_txt_max_member,csf_txt_max_trophy;
    RelativeLayout csf_lay_advance_search;
    AppCompatImageView csf_btn_down_min_member,csf_btn_up_max_member,csf_btn_down_max_member, csf_btn_up_max_trophy,csf_btn_down_max_trophy,csf_btn_advanced_search;
    AppCompatImageView csf_btn_up_min_member;
    AppCompatEditText csf_edt_search;
    Context mContext;
    /**
     * Its getValue() is parsed as an integer and sent as clan_type.
     */
    MyRadioGroup csf_grb_clan_type;
    //region Variables
    ArrayList<ClanListItem> clanItems;
    //endregion
    //region Objects
    RecyclerView csf_rcv_main;
    //endregion
    public static SearchClanFragment newInstance() {
        return new SearchClanFragment();
    }

    /**
     * Re-runs the search with the current filter values each time the fragment is shown again
     * after being hidden. This relies on onCreateView having already bound the views and given
     * every counter an initial "0" tag.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            getClanList(csf_edt_search.getText().toString(),Integer.valueOf(csf_txt_max_trophy.getTag().toString()),
                    Integer.valueOf(csf_grb_clan_type.getValue()),Integer.valueOf(csf_txt_min_member.getTag().toString()),Integer.valueOf(csf_txt_max_member.getTag().toString()),new Runnable() {
                        @Override
                        public void run() {
                            // The first search creates the adapter and layout manager; later
                            // searches only hand the new list to Refresh.
                            if(csf_rcv_main.getAdapter()!=null){
                                ((ClanSearchAdapter)csf_rcv_main.getAdapter()).Refresh(clanItems);
                            }else{
                                csf_rcv_main.setAdapter(new ClanSearchAdapter(getActivity(),getParentFragment(),clanItems));
                                csf_rcv_main.setLayoutManager(new GridLayoutManager(mContext,1));
                            }
                        }
                    });
        }
    }

    /**
     * refID carries the search text and goes out as clan_ref; every number is converted to a
     * string for the JSON. The retry listeners call this method again with the same arguments, so
     * a retry uses the filters from the first attempt rather than whatever the user has changed
     * since.
     */
    private void getClanList(String refID,int require_trophy,int clan_type,int min_member_count,int max_member_count,Runnable afterRun) {
        // clan_type: 1 = public, 2 = private, 3 = both
        String inp = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "clan_ref", "require_trophy",
                        "clan_type", "min_member_count", "max_member_count"},
                new String[]{"SEARCH_CLAN", refID, String.valueOf(require_trophy), String.valueOf(clan_type),
                        String.valueOf(min_member_count), String.valueOf(max_member_count)});
        PublicFunctions.retroInterface
                .searchClanList(inp)
                .enqueue(new Callback<ClanSearchModel>() {
                    @Override
                    public void onResponse(Call<ClanSearchModel> call, Response<ClanSearchModel> response) {
                        if (response.body() == null) {
                            PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getClanList(refID,require_trophy,clan_type,min_member_count,max_member_count,afterRun);
                                }
                            });
                        } else {
                            // A successful response resets the retry counter that NoInternetDialog
                            // keeps in a static field.
                            NoInternetDialog.retry_count = 0;
                            // The list is stored in the field before afterRun runs, because the
                            // callbacks read clanItems directly.
                            clanItems = response.body().getResponse();
                            afterRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<ClanSearchModel> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getClanList(refID,require_trophy,clan_type,min_member_count,max_member_count,afterRun);
                            }
                        });
                    }
                });
    }

    private void initViews(View layout) {
        csf_rcv_main = layout.findViewById(R.id.csf_rcv_main);
        csf_edt_search = layout.findViewById(R.id.csf_edt_search);
        csf_btn_search = layout.findViewById(R.id.csf_btn_search);
        csf_btn_cancel = layout.findViewById(R.id.csf_btn_cancel);
        csf_btn_advanced_search = layout.findViewById(R.id.csf_btn_advanced_search);
        csf_lay_advance_search = layout.findViewById(R.id.csf_lay_advance_search);
        csf_grb_clan_type = layout.findViewById(R.id.csf_grb_clan_type);
        csf_txt_min_member = layout.findViewById(R.id.csf_txt_min_member);
        csf_txt_max_member = layout.findViewById(R.id.csf_txt_max_member);
        csf_txt_max_trophy = layout.findViewById(R.id.csf_txt_max_trophy);
        csf_btn_up_min_member = layout.findViewById(R.id.csf_btn_up_min_member);
        csf_btn_down_min_member = layout.findViewById(R.id.csf_btn_down_min_member);
        csf_btn_up_max_member = layout.findViewById(R.id.csf_btn_up_max_member);
        csf_btn_down_max_member = layout.findViewById(R.id.csf_btn_down_max_member);
        csf_btn_up_max_trophy = layout.findViewById(R.id.csf_btn_up_max_trophy);
        csf_btn_down_max_trophy = layout.findViewById(R.id.csf_btn_down_max_trophy);
        csf_btn_create_clan = layout.findViewById(R.id.csf_btn_create_clan);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.clan_search_fragment,container,false);
        mContext=getContext();
        initViews(parent);
        csf_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher below, which then hides this cancel
                // button.
                csf_edt_search.setText("");
            }
        });
        csf_edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action closes the keypad and reuses the search button's
                // handler. Returning true consumes the event, while any other action returns false
                // and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    HandleUnit.HandleApplication.CloseSoftKeypad(getActivity(),textView);
                    csf_btn_search.callOnClick();
                    return true;
                }
                return false;
            }
        });
        // The ids 1, 2 and 3 are the clan_type codes listed in getClanList's comment.
        ArrayList<SimpleItem> list = new ArrayList<>();
        list.add(new SimpleItem(1, "\u0639\u0645\u0648\u0645\u06cc"));
        list.add(new SimpleItem(2, "\u062e\u0635\u0648\u0635\u06cc"));
        list.add(new SimpleItem(3, "\u0647\u0645\u0647"));
        csf_grb_clan_type.setCaptionList(list);
        // Sets the initial selection before any search reads getValue().
        csf_grb_clan_type.setPos(2);
        // The tag starts at "0" so the Integer.valueOf parses in the click handlers and searches
        // succeed before any button is pressed.
        csf_txt_min_member.setTag("0");
        csf_btn_up_min_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value grows only while it is below 11, so 11 is the ceiling: from 10 one
                // press gives 11, and a further press does nothing. The text is set from the old
                // tag plus one, and then the tag is set to the old tag plus one. Both end up with
                // the same number only because the text is written first.
                if(Integer.valueOf(csf_txt_min_member.getTag().toString())<11){
                    csf_txt_min_member.setText(String.valueOf(Integer.valueOf(csf_txt_min_member.getTag().toString())+1));
                    csf_txt_min_member.setTag(String.valueOf(Integer.valueOf(csf_txt_min_member.getTag().toString())+1));
                }
            }
        });
        csf_btn_down_min_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrements while above 0, then checks the result. For example 1 becomes 0, and
                // the text is swapped for the "not important" label. The tag is then stored as the
                // Integer 0, which toString still turns into "0" for later parsing.
                if(Integer.valueOf(csf_txt_min_member.getTag().toString())>0){
                    csf_txt_min_member.setText(String.valueOf(Integer.valueOf(csf_txt_min_member.getTag().toString())-1));
                    csf_txt_min_member.setTag(String.valueOf(Integer.valueOf(csf_txt_min_member.getTag().toString())-1));
                }
                if(Integer.valueOf(csf_txt_min_member.getTag().toString())==0){
                    csf_txt_min_member.setText(R.string.lblNotImportant);
                    csf_txt_min_member.setTag(0);
                }
            }
        });
        csf_btn_create_clan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is opened with the mode string "CREATE_CLAN".
                CreateClanDialog dialog = new CreateClanDialog(getActivity(),"CREATE_CLAN");
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // A progress dialog covers the user reload and is closed inside the
                        // LoadUser callback. That callback then casts the grandparent fragment to
                        // GroupFragment and calls resetFragments(null), so this fragment must sit
                        // two levels below a GroupFragment.
                        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(),false, new Runnable() {
                            @Override
                            public void run() {
                                HandleUnit.HandleApplication.CloseProgressDialog();
                                ((GroupFragment)getParentFragment().getParentFragment()).resetFragments(null);
                            }
                        });
                    }
                });
            }
        });
        csf_txt_max_member.setTag("0");
        csf_btn_up_max_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same 0 to 11 range and same update order as the minimum-member counter.
                if(Integer.valueOf(csf_txt_max_member.getTag().toString())<11){
                    csf_txt_max_member.setText(String.valueOf(Integer.valueOf(csf_txt_max_member.getTag().toString())+1));
                    csf_txt_max_member.setTag(String.valueOf(Integer.valueOf(csf_txt_max_member.getTag().toString())+1));
                }
            }
        });
        csf_btn_down_max_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Integer.valueOf(csf_txt_max_member.getTag().toString())>0){
                    csf_txt_max_member.setText(String.valueOf(Integer.valueOf(csf_txt_max_member.getTag().toString())-1));
                    csf_txt_max_member.setTag(String.valueOf(Integer.valueOf(csf_txt_max_member.getTag().toString())-1));
                }
                if(Integer.valueOf(csf_txt_max_member.getTag().toString())==0){
                    csf_txt_max_member.setText(R.string.lblNotImportant);
                    csf_txt_max_member.setTag(0);
                }
            }
        });
        csf_txt_max_trophy.setTag("0");
        csf_btn_up_max_trophy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps by 50, and the bound is checked before adding. From 0 one press gives 50,
                // and from 999950 a press gives 1000000, after which further presses are ignored.
                if(Integer.valueOf(csf_txt_max_trophy.getTag().toString())<1000000){
                    csf_txt_max_trophy.setText(String.valueOf(Integer.valueOf(csf_txt_max_trophy.getTag().toString())+50));
                    csf_txt_max_trophy.setTag(String.valueOf(Integer.valueOf(csf_txt_max_trophy.getTag().toString())+50));
                }
            }
        });
        csf_btn_down_max_trophy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps down by 50; since the value starts at 0 and only moves in steps of 50, it
                // lands exactly on 0, where the label replaces the number.
                if(Integer.valueOf(csf_txt_max_trophy.getTag().toString())>0){
                    csf_txt_max_trophy.setText(String.valueOf(Integer.valueOf(csf_txt_max_trophy.getTag().toString())-50));
                    csf_txt_max_trophy.setTag(String.valueOf(Integer.valueOf(csf_txt_max_trophy.getTag().toString())-50));
                }
                if(Integer.valueOf(csf_txt_max_trophy.getTag().toString())==0){
                    csf_txt_max_trophy.setText(R.string.lblNotImportant);
                    csf_txt_max_trophy.setTag(0);
                }
            }
        });
        csf_edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the cancel button only while the field contains text.
                if (csf_edt_search.getText().toString().equals("")) {
                    csf_btn_cancel.setVisibility(View.GONE);
                } else {
                    csf_btn_cancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        csf_btn_advanced_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press rotates the arrow a further 180 degrees and toggles the panel between
                // GONE and VISIBLE; any other visibility state is left unchanged.
                csf_btn_advanced_search.setRotation(csf_btn_advanced_search.getRotation() + 180);
                switch (csf_lay_advance_search.getVisibility()) {
                    case View.GONE:
                        csf_lay_advance_search.setVisibility(View.VISIBLE);
                        break;
                    case View.VISIBLE:
                        csf_lay_advance_search.setVisibility(View.GONE);
                        break;
                }
            }
        });
        csf_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The explicit search reads the same tags and radio value as onHiddenChanged.
                    getClanList(csf_edt_search.getText().toString(),Integer.valueOf(csf_txt_max_trophy.getTag().toString()),
                            Integer.valueOf(csf_grb_clan_type.getValue()),Integer.valueOf(csf_txt_min_member.getTag().toString()),Integer.valueOf(csf_txt_max_member.getTag().toString()),new Runnable() {
                                @Override
                                public void run() {
                                    if(csf_rcv_main.getAdapter()!=null){
                                        // Unlike the search run in onHiddenChanged, an empty
                                        // result here also shows a message dialog; the empty list
                                        // is still passed on, so the previous results are
                                        // replaced.
                                        if(clanItems.size()==0)
                                            new MessageDialog(getActivity()).setMessageType(2).setMessage(R.string.messNoUserFound).show();
                                        ((ClanSearchAdapter)csf_rcv_main.getAdapter()).Refresh(clanItems);
                                    }else{
                                        if(clanItems.size()==0)
                                            new MessageDialog(getActivity()).setMessageType(2).setMessage(R.string.messNoUserFound).show();
                                        // The parent fragment is passed to the adapter along with
                                        // the activity and the result list.
                                        csf_rcv_main.setAdapter(new ClanSearchAdapter(getActivity(),getParentFragment(),clanItems));
                                        csf_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
                                    }
                                }
                            });
            }
        });
        return parent;
    }
}
