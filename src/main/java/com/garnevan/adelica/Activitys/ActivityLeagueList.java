/*
 * Shows the game leagues in a one-column RecyclerView, in the reverse of the order held in
 * PublicFunctions.GameLeagues. After a short delay it scrolls toward the user's own league.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.LeagueListAdapter;
import com.garnevan.adelica.Models.GameLeagueItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityLeagueList extends CoreActivity
{
    private ArrayList<GameLeagueItem> GameLeague;
    private RecyclerView all_rcv_main;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.activity_league_list, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        all_rcv_main = findViewById(R.id.all_rcv_main);


        // Copies the shared list into a new one, so reversing it leaves the order of
        // PublicFunctions.GameLeagues unchanged.
        GameLeague = new ArrayList<>();
        GameLeague.addAll(PublicFunctions.GameLeagues);

        Collections.reverse(GameLeague);
        all_rcv_main.setAdapter(new LeagueListAdapter(this, GameLeague, R.layout.league_item_layout));
        all_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));

        // Posted to run 500 ms later, after onCreate has returned and the adapter and layout
        // manager are attached. With 10 leagues and a league id of 3, the target position is 10 -
        // 3 = 7.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                all_rcv_main.smoothScrollToPosition(GameLeague.size() - PublicFunctions.user_info.getLeague_id());
            }
        }, 500);
    }

}
