/*
 * Offers three game types for a match and, when one is tapped, records a new game on the server
 * and opens MatchActivity. setData draws candidates from the local MatchTypes table, using the
 * types offered last time (saved in preferences as LastGameTypes) and the types already played in
 * this match (from detailDatas). It then saves the three offered ids back to LastGameTypes.
 * onCreate fills the three buttons from responses, and a shared click handler sends INS_NEW_GAME
 * through AddNewGameRecord. Once the server replies with a body, it starts the match screen and
 * clears LastGameTypes.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.garnevan.adelica.Activitys.MatchActivity;
import com.garnevan.adelica.CustomViews.ChooseCategoryButton;
import com.garnevan.adelica.Models.GameTypeItem;
import com.garnevan.adelica.Models.MatchDetailData;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleDataBase;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Dialogs.NoInternetDialog.retry_count;
import static com.garnevan.adelica.Units.PublicFunctions.displayed_user;
import static com.garnevan.adelica.Units.PublicFunctions.user_info;
import static com.garnevan.dpakit.Units.HandleUnit.HandleApplication.CloseProgressDialog;
import static com.garnevan.dpakit.Units.HandleUnit.HandleApplication.ShowProgressDialog;
import static com.garnevan.dpakit.Units.HandleUnit.xdpi;

public class ChooseMatchCategoryDialog extends MasterDialog{
    private CardView  cmcd_cdv_main;
    private ChooseCategoryButton cmcd_ccb_type_1;
    private ChooseCategoryButton cmcd_ccb_type_2;
    private ChooseCategoryButton cmcd_ccb_type_3;
    private long MatchID;
    String Stadium="";
    private Activity mActivity;
    private long OpponentID;
    /**
     * Whether the current user plays at home; it decides whose stadium name is sent and is passed
     * to MatchActivity as HomeOrAway.
     */
    boolean Am_I_AT_HOME;
    int Level;
    private ArrayList<MatchDetailData> detailDatas;

    public ChooseMatchCategoryDialog(Activity activity, long MatchID, Long OpponentID, boolean Am_I_AT_HOME, int Level, ArrayList<MatchDetailData> detailData) {
        super(activity);
        this.MatchID = MatchID;
        this.Level = Level;
        this.Am_I_AT_HOME = Am_I_AT_HOME;
        this.detailDatas = detailData;
        this.OpponentID = OpponentID;
        mActivity = activity;
    }

    /**
     * The three game types shown on the buttons, in button order; filled by setData.
     */
    private ArrayList<GameTypeItem> responses;

    private void initViews(){
        cmcd_cdv_main = findViewById(R.id.cmcd_cdv_main);
        cmcd_ccb_type_1 = findViewById(R.id.cmcd_ccb_type_1);
        cmcd_ccb_type_2 = findViewById(R.id.cmcd_ccb_type_2);
        cmcd_ccb_type_3 = findViewById(R.id.cmcd_ccb_type_3);
    }

    /**
     * Builds responses synchronously from the local database and then runs afterRun. Example: with
     * nothing saved and played types "3", the query returns every type except 3. With saved
     * "2,5,8" and nothing played, it returns only 2, 5 and 8.
     */
    private void setData(final long matchID, final Runnable afterRun){
        // get LastGameTypes from shared preference
        String lastGameTypes = HandleApplication.LoadPreferences(mActivity, "LastGameTypes");

        // get played game types for this match
        String playedGameTypes = getDelimiteredGameTypes(detailDatas, ",");

        ArrayList<GameTypeItem> allGameTypes = new ArrayList<>();
        // collect candidate game types in random order
        Cursor c;
        if (lastGameTypes.equals("") && playedGameTypes.equals("")) {
            //if lastGameTypes & playedGameTypes were empty, get all game types
            c = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, " SELECT * FROM MatchTypes");
        }else if (!lastGameTypes.equals("") && !playedGameTypes.equals("")){
            //if both lastGameTypes & playedGameTypes were NOT empty, get lastGameTypes that didn't exist in playedGameTypes
            c = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, " SELECT * FROM MatchTypes" +
                    " WHERE id IN (" + lastGameTypes + ")" +
                            " AND id NOT IN (" + playedGameTypes + ")");

        }else if (lastGameTypes.equals("") && !playedGameTypes.equals("")){
            //if lastGameTypes was empty and playedGameTypes was NOT empty, get game types that didn't exist in playedGameTypes
            c = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, " SELECT * FROM MatchTypes" +
                    " WHERE id NOT IN(" + playedGameTypes + ")");
        }else if (!lastGameTypes.equals("") && playedGameTypes.equals("")){
            //if lastGameTypes was not empty and playedGameTypes was empty, get lastGameTypes
            c = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, " SELECT * FROM MatchTypes" +
                    " WHERE id IN (" + lastGameTypes + ")");
        }else c = null;

        // The list is reshuffled after every added row, so its final order is random whatever
        // order the query returned.
        if (!HandleDataBase.isCurEmpty(c)) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                GameTypeItem qItem = new GameTypeItem(c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("title")),
                        c.getString(c.getColumnIndex("img_logo"))
                );
                allGameTypes.add(qItem);
                Collections.shuffle(allGameTypes);
                c.moveToNext();
            }
        }

        // not enough candidates: add lastGameTypes again, or with none saved the played game types
        String again = lastGameTypes.equals("") ? playedGameTypes : lastGameTypes;
        // Example: last offered 2,5,8 and played 5 leave only 2 and 8, fewer than three, so ids
        // 2,5,8 are read again. The list then holds 2 and 8 twice, and the first three entries may
        // repeat a type.
        if (allGameTypes.size() < 3 && !again.equals("")){
            c = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, " SELECT * FROM MatchTypes" +
                    " WHERE id IN (" + again + ")");

            if (!HandleDataBase.isCurEmpty(c)) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    GameTypeItem qItem = new GameTypeItem(c.getInt(c.getColumnIndex("id")),
                            c.getString(c.getColumnIndex("title")),
                            c.getString(c.getColumnIndex("img_logo"))
                    );
                    allGameTypes.add(qItem);
                    Collections.shuffle(allGameTypes);
                    c.moveToNext();
                }
            }
        }

        // The first three entries of the shuffled list become the offer. Their ids are saved so
        // that the next call draws from them, minus whatever has been played.
        responses = new ArrayList<>();
        responses.add(allGameTypes.get(0));
        responses.add(allGameTypes.get(1));
        responses.add(allGameTypes.get(2));

        HandleApplication.SavePreferences(mActivity, "LastGameTypes", getDelimiteredIDs(responses, ","));

        afterRun.run();
    }

    /**
     * Joins the ids with the delimiter, then deletes one character at the last delimiter's start.
     * Example: ids 4, 7, 9 with "," build "4,7,9," and end as "4,7,9". This removes the trailing
     * delimiter fully only when it is one character long, as with the "," used here. An empty list
     * gives "".
     */
    private String getDelimiteredIDs(ArrayList<GameTypeItem> list, String delimiter){
        if (list.size() > 0) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).getId()).append(delimiter);
            }
            builder.deleteCharAt(builder.length() - delimiter.length());
            return builder.toString();
        }else return "";
    }
    /**
     * Same joining as getDelimiteredIDs, over each played entry's game type; an empty list gives
     * "", which setData reads as no played types.
     */
    private String getDelimiteredGameTypes(ArrayList<MatchDetailData> list, String delimiter){
        if (list.size() > 0) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).getGame_type()).append(delimiter);
            }
            builder.deleteCharAt(builder.length() - delimiter.length());
            return builder.toString();
        }else return "";
    }
    /**
     * Reads img_base64 for the given type id from MatchTypes, returning "" when no row matches.
     */
    private String getBase64Image(int GameTypeID){
        Cursor c = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead,
                "SELECT * FROM MatchTypes" +
                        " WHERE id = " + GameTypeID);
        if (!HandleDataBase.isCurEmpty(c)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex("img_base64"));
        }else return "";
    }
    /**
     * Sends INS_NEW_GAME with the match id and chosen type. afterRun runs only when the response
     * has a body; error bodies and failures offer a retry that calls this method again with the
     * same arguments.
     */
    private void AddNewGameRecord(final String gameType, final Runnable afterRun){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", "INS_NEW_GAME");
            jsonObject.put("match_id", String.valueOf(MatchID));
            jsonObject.put("game_type", gameType);
        } catch (Exception ignored){}

        String jsonInput = jsonObject.toString();

        ShowProgressDialog(mActivity);
        Call<String> updateGameResult = PublicFunctions.retroInterface.UpdateGameResult(jsonInput);
        updateGameResult.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // retry_count is reset on every response here, even one whose body is null.
                retry_count = 0;
                CloseProgressDialog();
                if (response.body() == null){
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddNewGameRecord(gameType, afterRun);
                        }
                    });
                }else {
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddNewGameRecord(gameType, afterRun);
                    }
                });
            }
        });
    }
    /**
     * Left empty so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared OnBtnClicked flag whenever this dialog is built.
        PublicFunctions.OnBtnClicked = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_match_category_dialoge);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cmcd_cdv_main.getLayoutParams();
        // Multiplying before dividing keeps integer precision: xdpi 1080 gives 97200 / 100 = 972.
        params.width = xdpi * 90 / 100;
        cmcd_cdv_main.setLayoutParams(params);

        // setData calls this Runnable before returning, so the buttons are filled within onCreate.
        setData(MatchID, new Runnable() {
            @Override
            public void run() {
                cmcd_ccb_type_1.setCaption(responses.get(0).getTitle());
                cmcd_ccb_type_2.setCaption(responses.get(1).getTitle());
                cmcd_ccb_type_3.setCaption(responses.get(2).getTitle());

                cmcd_ccb_type_1.setBase64Logo(getBase64Image((int) responses.get(0).getId()));
                cmcd_ccb_type_2.setBase64Logo(getBase64Image((int) responses.get(1).getId()));
                cmcd_ccb_type_3.setBase64Logo(getBase64Image((int) responses.get(2).getId()));

                // Each tag holds its type id as a string; the shared handler reads it back to know
                // which button was tapped.
                cmcd_ccb_type_1.setTag(String.valueOf(responses.get(0).getId()));
                cmcd_ccb_type_2.setTag(String.valueOf(responses.get(1).getId()));
                cmcd_ccb_type_3.setTag(String.valueOf(responses.get(2).getId()));

                View.OnClickListener start_match = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stadium stays "" unless the chosen side has a non-empty stadium: the
                        // user's own when at home, otherwise the displayed user's.
                        if (Am_I_AT_HOME) {
                            if (!user_info.getStadium().equals(""))
                                Stadium = user_info.getStadium();
                        } else {
                            if (!displayed_user.getResponse().getMainInfo().getStadium().equals(""))
                                Stadium = displayed_user.getResponse().getMainInfo().getStadium();
                        }

                        final String game_type = v.getTag().toString();
                        // The match screen starts only after the server answers with a body, but
                        // the dialog is dismissed right after the request is sent.
                        AddNewGameRecord(game_type, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getContext(), MatchActivity.class);
                                intent.putExtra("MatchID", MatchID);
                                // The tag string is parsed back to an Integer for the Category
                                // extra.
                                intent.putExtra("Category", Integer.valueOf(game_type));
                                intent.putExtra("Level", Level);
                                intent.putExtra("SendNotification", true);
                                intent.putExtra("HomeOrAway", Am_I_AT_HOME);
                                intent.putExtra("LastQuestions", "");
                                intent.putExtra("Stadium", Stadium);
                                intent.putExtra("OpponentID", OpponentID);
                                getContext().startActivity(intent);
                                // Clearing LastGameTypes makes the next setData fall back to the
                                // played types or the whole table.
                                HandleApplication.SavePreferences(mActivity, "LastGameTypes", "");
                            }
                        });

                        dismiss();
                    }
                };
                cmcd_ccb_type_1.setOnClickListener(start_match);
                cmcd_ccb_type_2.setOnClickListener(start_match);
                cmcd_ccb_type_3.setOnClickListener(start_match);
            }
        });
    }
}
