/*
 * Searches other users by a reference id typed into a search box and lists the matches in a
 * RecyclerView. getFriendList sends mode "GetByRefID" with the typed text and the user id, stores
 * the result in friendItems and then runs a Runnable. That Runnable creates the adapter on first
 * use and afterwards calls Refresh on it. The search button, the keyboard search action and
 * onHiddenChanged (when the fragment is shown again) all trigger a search. A cancel icon clears
 * the box and is shown only while the box has text. A search with no results shows a message
 * dialog.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.UserListAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.UserSearchModel;
import com.garnevan.adelica.Models.userListItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSearchFragment extends Fragment {
    private StrokeTextView usf_btn_search;
    private RecyclerView usf_rcv_main;
    private Context mContext;
    private AppCompatEditText usf_edt_search;
    private AppCompatImageView usf_btn_cancel;

    // Additional Variables
   private ArrayList<userListItem> friendItems;

    public static UserSearchFragment newInstance() {
        return new UserSearchFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the current query text is searched again, even
        // if the box is empty. This uses views set in onCreateView, so it relies on those views
        // already existing.
        if (!hidden) {
            getFriendList(usf_edt_search.getText().toString(), new Runnable() {
                @Override
                public void run() {
                    // The first successful search creates the adapter and layout manager. Later
                    // searches hand the new list to the same adapter.
                    if (usf_rcv_main.getAdapter() != null) {
                        UserListAdapter userListAdapter = (UserListAdapter) usf_rcv_main.getAdapter();
                        userListAdapter.Refresh(friendItems);
                    } else {
                        usf_rcv_main.setAdapter(new UserListAdapter(getActivity(), friendItems, R.layout.friend_list_item));
                        usf_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
                    }
                }
            });
        }
    }

    /**
     * Queues the search asynchronously without a progress dialog. The connection dialog uses
     * HandleUnit.currentActivity, and a retry reuses the captured refID, so it repeats the
     * original query even if the box has changed since.
     */
    private void getFriendList(String refID, Runnable afterRun) {
        String mode = "GetByRefID";
        String inputJSON = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "ref_id", "userid"}, new String[]{
                mode, refID, String.valueOf(PublicFunctions.user_info.getId())
        });
        Call<UserSearchModel> call = PublicFunctions.retroInterface.searchFriendList(inputJSON);
        call.enqueue(new Callback<UserSearchModel>() {
            @Override
            public void onResponse(Call<UserSearchModel> call, Response<UserSearchModel> response) {
                // Retrofit leaves body() null for unsuccessful HTTP responses. The error body goes
                // to the connection dialog along with a retry action.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFriendList(refID, afterRun);
                        }
                    });

                } else {
                    // A successful response resets the retry counter shared through
                    // NoInternetDialog, then stores the list before afterRun reads it.
                    NoInternetDialog.retry_count = 0;
                    friendItems = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<UserSearchModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFriendList(refID, afterRun);
                    }
                });
            }
        });
    }

    private void initViews(View view){
        usf_rcv_main = view.findViewById(R.id.usf_rcv_main);
        usf_edt_search = view.findViewById(R.id.usf_edt_search);
        usf_btn_search = view.findViewById(R.id.usf_btn_search);
        usf_btn_cancel = view.findViewById(R.id.usf_btn_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.user_search_fragment, container, false);
        mContext = getContext();
        initViews(mView);

        usf_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher below, which hides this cancel icon
                // again.
                usf_edt_search.setText("");
            }
        });

        usf_edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action closes the soft keypad and clicks the search
                // button, so both paths run the same search. Returning true consumes the action,
                // while other actions return false and keep default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HandleUnit.HandleApplication.CloseSoftKeypad(getActivity(), v);
                    usf_btn_search.callOnClick();
                    return true;
                }
                return false;
            }
        });

        usf_edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cancel icon follows the box contents. Typing "a" shows it, and deleting back
                // to "" hides it.
                if (usf_edt_search.getText().toString().equals(""))
                    usf_btn_cancel.setVisibility(View.GONE);
                else usf_btn_cancel.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        usf_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the query at click time and passes it to the request as ref_id.
                getFriendList(usf_edt_search.getText().toString(), new Runnable() {
                    @Override
                    public void run() {
                        // With zero matches a message dialog of type 2 is shown. The adapter is
                        // still updated afterwards, so the earlier results are replaced by the
                        // empty list.
                        if(friendItems.size()==0){
                            new MessageDialog(getActivity()).setMessageType(2).setMessage(R.string.messNoUserFound).show();
                        }
                        if (usf_rcv_main.getAdapter() != null) {
                            UserListAdapter userListAdapter = (UserListAdapter) usf_rcv_main.getAdapter();
                            userListAdapter.Refresh(friendItems);
                        } else {
                            usf_rcv_main.setAdapter(new UserListAdapter(getActivity(), friendItems, R.layout.friend_list_item));
                            usf_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
                        }

                    }
                });
            }
        });

        return mView;
    }
}
