/*
 * Shows the shop screen: a one-column list of shop items under a header with the user's coins,
 * cash, level and level progress, all read from the shared user_info and userXps in
 * PublicFunctions. The header is filled when the view is built. It is filled again whenever the
 * item adapter calls back through onFillData, and again after the user is reloaded each time the
 * fragment becomes menu-visible. The two add buttons open a ShopDialog, one over the coin list and
 * one over the money list.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.ShopMainAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.ShopDialog;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;

public class ShopFragment extends Fragment {

    private Context mContext;
    public RecyclerView sf_rcv_Item;
    private AutoResizeTextView mtb_txt_coin_rang;
    private AutoResizeTextView mtb_txt_cash_rang;
    private AutoResizeTextView mtb_txt_rank_rang;
    private AppCompatTextView mtb_txt_rank;
    private PushImageView mtb_btn_add_coin;
    private PushImageView mtb_btn_add_cash;
    private ProgressBar mtb_prb_progress;

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    /**
     * Copies the current counts from PublicFunctions.user_info into the header. It writes straight
     * to the view fields, so initViews must have run first; it keeps no state and can be called
     * any number of times.
     */
    public void fillUserData()
    {
        mtb_txt_coin_rang.setText(String.valueOf(PublicFunctions.user_info.getCoins()));
        mtb_txt_cash_rang.setText(String.valueOf(PublicFunctions.user_info.getCashs()));
        mtb_txt_rank.setText(String.valueOf(PublicFunctions.user_info.getLevel()));
        setUserLevelProgress();
    }

    /**
     * Finds the userXps entry whose level equals the user's level and shows level_gains as a
     * percent of that entry's from_xp; for example, 50 gains against 200 gives 25. The bar is
     * reset to 0 first, so it stays empty and the rank text stays unchanged if no entry matches.
     */
    private void setUserLevelProgress()
    {
        mtb_prb_progress.setProgress(0);
        for(int x = 0 ; x < PublicFunctions.userXps.size() ; x++) {
            if (PublicFunctions.userXps.get(x).getLevel() == PublicFunctions.user_info.getLevel()) {
                int percent = (int) (PublicFunctions.user_info.getLevel_gains() * 100.0F / PublicFunctions.userXps.get(x).getFrom_xp());
                // The level's from_xp comes first and the gains second, so the example above reads
                // "200/50".
                mtb_txt_rank_rang.setText(PublicFunctions.userXps.get(x).getFrom_xp() + "/" + String.valueOf(PublicFunctions.user_info.getLevel_gains()));
                mtb_prb_progress.setProgress(percent);
                break;
            }
        }
    }

    /**
     * Called with true when the fragment is made menu-visible; it logs a shop_clicked event, then
     * reloads the user and refreshes the header in the load callback.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if(menuVisible)
        {
            PublicFunctions.sendFirebaseLogEvent("shop_clicked",
                    new String[]{"user_id"},
                    new String[]{String.valueOf(PublicFunctions.user_info.getId())});

            PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                @Override
                public void run() {
                    fillUserData();
                }
            });
        }
    }

    private void initViews(View view) {
        sf_rcv_Item = view.findViewById(R.id.sf_rcv_Item);
        mtb_txt_coin_rang = view.findViewById(R.id.mtb_txt_coin_rang);
        mtb_txt_cash_rang = view.findViewById(R.id.mtb_txt_cash_rang);
        mtb_txt_rank_rang = view.findViewById(R.id.mtb_txt_rank_rang);
        mtb_txt_rank = view.findViewById(R.id.mtb_txt_rank);
        mtb_btn_add_coin = view.findViewById(R.id.mtb_btn_add_coin);
        mtb_btn_add_cash = view.findViewById(R.id.mtb_btn_add_cash);
        mtb_prb_progress = view.findViewById(R.id.mtb_prb_progress);
    }

    public Boolean canClick = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getContext();
        View v = inflater.inflate(R.layout.shop_fragment, container, false);

        initViews(v);

        // The adapter gets the shared ShopItems list and calls fillUserData through onFillData, so
        // the header follows changes the adapter makes.
        sf_rcv_Item.setAdapter(new ShopMainAdapter((AppCompatActivity) getActivity(),getChildFragmentManager(), true, PublicFunctions.ShopItems).setOnFillData(new ShopMainAdapter.IOpration() {
            @Override
            public void onFillData() {
                fillUserData();
            }
        }));
        // A grid of one column, so items stack as a single vertical list.
        sf_rcv_Item.setLayoutManager(new GridLayoutManager(mContext, 1));

        fillUserData();

        mtb_btn_add_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShopDialog(getActivity(), getChildFragmentManager(), PublicFunctions.coinList).show();
            }
        });

        mtb_btn_add_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShopDialog(getActivity(), getChildFragmentManager(), PublicFunctions.moneyList).show();
            }
        });

        return v;

    }
}
