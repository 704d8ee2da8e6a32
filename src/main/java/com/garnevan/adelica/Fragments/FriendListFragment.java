/*
 * Lists the user's friends from the shared PublicFunctions.MyFriendLsit, which
 * PublicFunctions.getFriendList loads before running the given Runnable. onCreateView always
 * builds a fresh adapter, while onHiddenChanged re-fetches and refreshes the existing adapter.
 * When the list is empty, a no-data label and a search button appear. The button forwards to the
 * parent GroupFragment's search button, so this fragment must be a direct child of a
 * GroupFragment.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.FriendListAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

public class FriendListFragment extends Fragment {

    private RecyclerView flf_rcv_main;
    private StrokeTextView flf_btn_search_friends;
    private StrokeTextView flf_txt_no_data;
    /**
     * Context captured in onCreateView and used for the layout manager inside the asynchronous
     * callbacks.
     */
    private Context mContext;

    public FriendListFragment() {
    }

    public static FriendListFragment newInstance() {
        return new FriendListFragment();
    }

    /**
     * Reloads the friend list each time the fragment becomes visible again. The adapter is created
     * here only if none is set yet, and the empty-state views are toggled the same way as on the
     * first load.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            PublicFunctions.getFriendList(new Runnable() {
                @Override
                public void run() {
                    if (flf_rcv_main.getAdapter() != null)
                        ((FriendListAdapter) flf_rcv_main.getAdapter()).Refresh(PublicFunctions.MyFriendLsit);
                    else {
                        flf_rcv_main.setAdapter(new FriendListAdapter(getActivity(), PublicFunctions.MyFriendLsit, R.layout.friend_list_item));
                        flf_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
                    }
                    // A list of size 0 shows the label and a button that triggers the parent's
                    // search; any other size hides both.
                    if (PublicFunctions.MyFriendLsit.size() == 0) {
                        flf_txt_no_data.setVisibility(View.VISIBLE);
                        flf_btn_search_friends.setVisibility(View.VISIBLE);
                        flf_btn_search_friends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((GroupFragment) getParentFragment()).ff_btn_search.callOnClick();
                            }
                        });
                    } else {
                        flf_txt_no_data.setVisibility(View.GONE);
                        flf_btn_search_friends.setVisibility(View.GONE);
                    }
                }
            });
    }

    private void initViews(View view) {
        flf_rcv_main = view.findViewById(R.id.flf_rcv_main);
        flf_btn_search_friends = view.findViewById(R.id.flf_btn_search_friends);
        flf_txt_no_data = view.findViewById(R.id.flf_txt_no_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.friend_list_fragment, container, false);
        mContext = getContext();
        initViews(view);
        PublicFunctions.getFriendList(new Runnable() {
            @Override
            public void run() {
                // A GridLayoutManager with span count 1 shows the friends as a single column.
                flf_rcv_main.setAdapter(new FriendListAdapter(getActivity(), PublicFunctions.MyFriendLsit, R.layout.friend_list_item));
                flf_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
                if (PublicFunctions.MyFriendLsit.size() == 0) {
                    flf_txt_no_data.setVisibility(View.VISIBLE);
                    flf_btn_search_friends.setVisibility(View.VISIBLE);
                    flf_btn_search_friends.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((GroupFragment) getParentFragment()).ff_btn_search.callOnClick();
                        }
                    });
                } else {
                    flf_txt_no_data.setVisibility(View.GONE);
                    flf_btn_search_friends.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }

}
