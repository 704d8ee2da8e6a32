/*
 * Hosts four child fragments in one container and switches between them with tab buttons, keeping
 * every child attached and toggling hide and show instead of replacing them. onCreateView either
 * reuses the children the child fragment manager restored or creates and adds four new ones. It
 * then hides them all and clicks the groups tab, so the starting state goes through the same path
 * as a user tap. onClick records the chosen child in active_tab. resetFragments runs whenever the
 * fragment becomes menu-visible: it re-shows that child and shows the clan war tab only when the
 * user has a clan.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.CustomViews.NonSwipeableViewPager;

import java.util.ArrayList;

public class GroupFragment extends Fragment implements android.view.View.OnClickListener {

    private Context                                     mContext;
    private NonSwipeableViewPager                       ff_vp_pager;
    public  StrokeTextView                              ff_btn_groups, ff_btn_friends, ff_btn_clan_war;
    public  PushImageView                               ff_btn_search;

    /**
     * Indexes are fixed by creation order: 0 user search, 1 friend list, 2 clan, 3 war. onClick
     * and resetFragments address children only by these positions, so adding or reordering a child
     * means updating every hide and show chain.
     */
    public ArrayList<Fragment>                  fragments;
    /**
     * Index into fragments of the visible child; the simulated groups click at the end of
     * onCreateView sets it to 2.
     */
    public int active_tab;
    String status;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            resetFragments(null);
        }
    }
    /**
     * Relies on onCreateView having already set fragments and ff_btn_clan_war, since both are used
     * directly. The hide-all transaction is committed before the show transaction, so only the
     * active child ends up visible whatever state the others were in. A non-null afterRun runs
     * last, after the clan war tab visibility is updated.
     */
    public void resetFragments(Runnable afterRun){
        getChildFragmentManager().beginTransaction().hide(fragments.get(1)).hide(fragments.get(2)).hide(fragments.get(3)).hide(fragments.get(0)).commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction().show(fragments.get(active_tab)).commitAllowingStateLoss();

        // The clan war tab is only available to users who belong to a clan
        if (PublicFunctions.user.getResponse().getCalnData().getClanid() == 0)
            ff_btn_clan_war.setVisibility(View.GONE);
        else
            ff_btn_clan_war.setVisibility(View.VISIBLE);

        if (afterRun != null)
            afterRun.run();

    }

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }
    private void initViews(View view){
        ff_vp_pager = view.findViewById(R.id.ff_vp_pager);
        ff_btn_groups = view.findViewById(R.id.ff_btn_groups);
        ff_btn_search = view.findViewById(R.id.ff_btn_search);
        ff_btn_friends = view.findViewById(R.id.ff_btn_friends);
        ff_btn_clan_war = view.findViewById(R.id.ff_btn_clan_war);
        ff_container = view.findViewById(R.id.ff_container);
    }
    private FrameLayout ff_container;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_fragment, container, false);
        mContext = getContext();
        initViews(view);

        // a restored fragment gets its children back from the child manager
        fragments = new ArrayList<Fragment>(getChildFragmentManager().getFragments());
        // Only a fresh fragment creates children; each one is added to ff_container in its own
        // transaction, and all four stay attached from then on.
        if (fragments.isEmpty()) {
            fragments.add(UserSearchFragment.newInstance());
            fragments.add(FriendListFragment.newInstance());
            fragments.add(ClanFragment.newInstance());
            fragments.add(WarFragment.newInstance());
            getChildFragmentManager().beginTransaction().add(R.id.ff_container, fragments.get(0)).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.ff_container, fragments.get(1)).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.ff_container, fragments.get(2)).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.ff_container, fragments.get(3)).commitAllowingStateLoss();
        }

        // Starting with every child hidden means the groups click below only has to show one.
        getChildFragmentManager().beginTransaction().hide(fragments.get(1)).hide(fragments.get(2)).hide(fragments.get(3)).hide(fragments.get(0)).commitAllowingStateLoss();

        ff_btn_groups.setOnClickListener(this);
        ff_btn_search.setOnClickListener(this);
        ff_btn_friends.setOnClickListener(this);
        ff_btn_clan_war.setOnClickListener(this);
        // Simulates a tap so the groups tab, child index 2, becomes active with its highlighted
        // background, exactly as a user tap would.
        ff_btn_groups.callOnClick();

        return view;
    }
    @Override
    public void onClick(View v) {
        // Every tab is first painted inactive, then the matching branch highlights only the tapped
        // one; the search button is a PushImageView, so it uses setBackgroundResource instead of
        // setStBackground.
        ff_btn_groups.setStBackground(R.drawable.tab_back_inactive);
        ff_btn_search.setBackgroundResource(R.drawable.tab_back_inactive);
        ff_btn_friends.setStBackground(R.drawable.tab_back_inactive);
        ff_btn_clan_war.setStBackground(R.drawable.tab_back_inactive);
        switch (v.getId()) {

            case R.id.ff_btn_groups:
                active_tab = 2;
                getChildFragmentManager().beginTransaction().hide(fragments.get(0)).hide(fragments.get(1)).hide(fragments.get(3)).show(fragments.get(2)).commitAllowingStateLoss();

                ff_btn_groups.setStBackground(R.drawable.tab_back_active);
                break;
            case R.id.ff_btn_search:
                active_tab = 0;
                getChildFragmentManager().beginTransaction().hide(fragments.get(1)).hide(fragments.get(2)).hide(fragments.get(3)).show(fragments.get(0)).commitAllowingStateLoss();

                ff_btn_search.setBackgroundResource(R.drawable.tab_back_active);
                break;
            // Example: tapping friends sets active_tab to 1, hides children 0, 2 and 3, and shows
            // child 1, the friend list, in one transaction.
            case R.id.ff_btn_friends:
                active_tab = 1;
                getChildFragmentManager().beginTransaction().hide(fragments.get(0)).hide(fragments.get(2)).hide(fragments.get(3)).show(fragments.get(1)).commitAllowingStateLoss();

                ff_btn_friends.setStBackground(R.drawable.tab_back_active);

                break;


            case R.id.ff_btn_clan_war:
                active_tab = 3;
                getChildFragmentManager().beginTransaction().hide(fragments.get(0)).hide(fragments.get(1)).hide(fragments.get(2)).show(fragments.get(3)).commitAllowingStateLoss();

                ff_btn_clan_war.setStBackground(R.drawable.tab_back_active);
                break;

        }
    }

}
