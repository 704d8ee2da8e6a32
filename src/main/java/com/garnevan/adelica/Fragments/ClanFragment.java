/*
 * Hosts two child screens in one container, clan search at index 0 and the clan page at index 1,
 * and shows one of them based on the user's clan id in PublicFunctions.user, where 0 means no
 * clan. onCreateView creates or recovers the children and picks one, and refreshFragment repeats
 * the pick whenever the fragment is shown again, so a changed clan id takes effect then.
 */
package com.garnevan.adelica.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garnevan.adelica.Models.ClanItemModel;
import com.garnevan.adelica.Models.WarItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

import java.util.ArrayList;

public class ClanFragment extends Fragment {

    WarItem war_data;
    ClanItemModel clan_data;
    String status;


    /**
     * Index 0 is search and 1 the clan page; null until onCreateView runs, so refreshFragment
     * needs that call first.
     */
    public ArrayList<Fragment> fragments;

    public ClanFragment() {
    }

    public static ClanFragment newInstance() {
        return new ClanFragment();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.setMenuVisibility(hidden);
        // The child is picked again only when becoming visible.
        if (!hidden) {
            refreshFragment();
        }
    }


    /**
     * Hides both children, then shows one: clan id 0 shows index 0, any other id, for example 17,
     * shows index 1. Each change is its own transaction committed even after state is saved, so it
     * can be lost on restore.
     */
    public void refreshFragment() {
        getChildFragmentManager().beginTransaction().hide(fragments.get(0)).commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction().hide(fragments.get(1)).commitAllowingStateLoss();

        if (PublicFunctions.user.getResponse().getCalnData().getClanid() == 0) {
            getChildFragmentManager().beginTransaction().show(fragments.get(0)).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(fragments.get(1)).commitAllowingStateLoss();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clan_fragment, container, false);

        // a restored fragment gets its children back from the child manager
        fragments = new ArrayList<>(getChildFragmentManager().getFragments());
        // On a fresh start search is added before the clan page, so list order matches the indices
        // used here.
        if (fragments.isEmpty()) {
            fragments.add(SearchClanFragment.newInstance());
            fragments.add(ClanPageFragment.newInstance());

            getChildFragmentManager().beginTransaction().add(R.id.wf_container, fragments.get(0)).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.wf_container, fragments.get(1)).commitAllowingStateLoss();
        }

        getChildFragmentManager().beginTransaction().hide(fragments.get(0)).commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction().hide(fragments.get(1)).commitAllowingStateLoss();

        if (PublicFunctions.user.getResponse().getCalnData().getClanid() == 0) {
            getChildFragmentManager().beginTransaction().show(fragments.get(0)).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(fragments.get(1)).commitAllowingStateLoss();
        }
        return view;
    }
}
