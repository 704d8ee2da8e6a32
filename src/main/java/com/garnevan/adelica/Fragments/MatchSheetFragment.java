/*
 * Inflates the match sheet layout and looks up its RecyclerView, without loading data or setting
 * an adapter here.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.R;

public class MatchSheetFragment extends Fragment {

    private Context mContext;
    private RecyclerView usf_rcv_main;

    public static MatchSheetFragment newInstance() {

        return new MatchSheetFragment();
    }

    /**
     * Only delegates to the superclass, so hiding or showing this fragment does no extra work
     * here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
    }

    private void initViews(View view){
        usf_rcv_main = view.findViewById(R.id.usf_rcv_main);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_sheet_fragment, container, false);
        mContext = getContext();
        initViews(view);

        return view;
    }
}
