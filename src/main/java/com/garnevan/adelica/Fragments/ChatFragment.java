/*
 * Shows the chat of one match and lets the user post items from a picker of text, emoji and
 * stickers. onCreateView reads the match id and home flag from the arguments, loads the chat list
 * through handleMatchChat and binds it to the main list, and swipe-to-refresh reloads it. Tapping
 * a picker button sets sticker_type, fetches matching items through getStickers and fills the
 * lower grid, where tapping an item posts it through handleMatchChat and refreshes the chat. Both
 * network helpers store their result in a field (stickers or chats) and then run the given
 * Runnable, which reads that field.
 */
package com.garnevan.adelica.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Adapters.MatchChatAdapter;
import com.garnevan.adelica.Adapters.StickersAdapter;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.MatchChatItem;
import com.garnevan.adelica.Models.MatchChatModel;
import com.garnevan.adelica.Models.StickerModel;
import com.garnevan.adelica.Models.StickersData;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends Fragment implements View.OnClickListener {
    /**
     * Grid of picker items, made visible by onClick when a picker button is tapped.
     */
    public RecyclerView mCfRcvChatItems;
    /**
     * Copied from the arguments in onCreateView and sent, with Am_I_Home, on every handleMatchChat
     * request.
     */
    private long MatchID;
    private boolean Am_I_Home;
    private RecyclerView mCfRcvMain;
    private SwipeRefreshLayout mCfSrlMain;
    private AppCompatImageView mCfImgTxt, mCfImgEmoji, mCfImgSticker;
    private RelativeLayout mCfLayStikers, mCfLayMain;
    private ArrayList<StickerModel> stickers;
    /**
     * Picker category sent by getStickers: "1" text, "2" emoji, "3" sticker, as set in onClick;
     * null until the first picker tap.
     */
    private String sticker_type;
    /**
     * Latest chat list from handleMatchChat, replaced on each successful response and read by the
     * Runnable passed to it.
     */
    private ArrayList<MatchChatItem> chats;

    /**
     * The keys written here must match the ones read back in onCreateView.
     */
    public static ChatFragment newInstance(long MatchID, boolean Am_I_Home) {
        ChatFragment f = new ChatFragment();
        Bundle args = new Bundle();
        args.putLong("match_id", MatchID);
        args.putBoolean("am_i_home", Am_I_Home);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initViews(View view) {
        mCfRcvMain = view.findViewById(R.id.cf_rcv_main);
        mCfSrlMain = view.findViewById(R.id.cf_srl_main);
        mCfRcvChatItems = view.findViewById(R.id.cf_rcv_chat_items);
        mCfImgEmoji = view.findViewById(R.id.cf_img_emoji);
        mCfLayStikers = view.findViewById(R.id.cf_lay_stikers);
        mCfLayMain = view.findViewById(R.id.cf_lay_main);
        mCfImgTxt = view.findViewById(R.id.cf_img_txt);
        mCfImgSticker = view.findViewById(R.id.cf_img_sticker);
    }

    /**
     * Requests the items of the current sticker_type, so sticker_type must be set before the call;
     * on success it stores them in stickers and runs afterRun on the main thread, where Retrofit
     * delivers callbacks on Android.
     */
    private void getStickers(Runnable afterRun) {
        HandleApplication.ShowProgressDialog(getActivity());

        String dataInput = HandleString.CreateInputJSON(new String[]{"mode", "userid", "sticker_type"}, new String[]{"GET_STICKERS", String.valueOf(PublicFunctions.user_info.getId()), sticker_type});
        PublicFunctions.retroInterface.getStickers(dataInput).enqueue(new Callback<StickersData>() {
            @Override
            public void onResponse(Call<StickersData> call, Response<StickersData> response) {
                HandleApplication.CloseProgressDialog();
                // A response with no parsed body, such as an error status, opens the connection
                // dialog, whose retry repeats the same request with the same afterRun.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getStickers(afterRun);
                        }
                    });
                } else {
                    // Success resets the retry counter shared with the no-internet dialog.
                    NoInternetDialog.retry_count = 0;
                    stickers = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<StickersData> call, Throwable t) {
                // A transport failure also offers a retry of the same request through the
                // connection dialog.
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getStickers(afterRun);
                    }
                });
            }
        });
    }

    /**
     * GET_CHAT_LIST with an empty stickerId reads the chat, and INSERT_CHAT with a sticker id
     * posts an item; in both cases the code takes the response as the full chat list, which
     * replaces chats before afterRun runs.
     */
    private void handleMatchChat(String Mode, String stickerId, Runnable afterRun) {
        HandleApplication.ShowProgressDialog(getActivity());

        // Every value is sent as a string: match 42 at home becomes "42" and "true".
        String dataInput = HandleString.CreateInputJSON(new String[]{"mode", "userid", "match_id", "am_i_home", "sticker_id"}, new String[]{Mode, String.valueOf(PublicFunctions.user_info.getId()), String.valueOf(MatchID), String.valueOf(Am_I_Home), stickerId});
        PublicFunctions.retroInterface.handleMatchChat(dataInput).enqueue(new Callback<MatchChatModel>() {
            @Override
            public void onResponse(Call<MatchChatModel> call, Response<MatchChatModel> response) {
                HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleMatchChat(Mode, stickerId, afterRun);
                        }
                    });
                } else {
                    NoInternetDialog.retry_count = 0;
                    chats = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<MatchChatModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleMatchChat(Mode, stickerId, afterRun);
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        // Depends on the arguments set by newInstance, since getArguments() returns null for a
        // fragment created without them.
        MatchID = getArguments().getLong("match_id");
        Am_I_Home = getArguments().getBoolean("am_i_home");
        initViews(view);
        mCfLayMain.setOnClickListener(this);
        mCfImgSticker.setOnClickListener(this);
        mCfImgEmoji.setOnClickListener(this);
        mCfImgTxt.setOnClickListener(this);
        // This first load creates the MatchChatAdapter; refresh and insert later cast the adapter
        // back to that type, so they depend on this load having finished.
        handleMatchChat("GET_CHAT_LIST", "", new Runnable() {
            @Override
            public void run() {
                mCfRcvMain.setAdapter(new MatchChatAdapter(getActivity(), ChatFragment.this, chats));
                mCfRcvMain.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Jumps to the newest message: with 5 chats this scrolls to position 4.
                mCfRcvMain.scrollToPosition(chats.size() - 1);
            }
        });

        mCfSrlMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleMatchChat("GET_CHAT_LIST", "", new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stops only on success; the existing adapter is kept and only
                        // receives the new list.
                        mCfSrlMain.setRefreshing(false);
                        ((MatchChatAdapter) mCfRcvMain.getAdapter()).Refresh(chats);
                        mCfRcvMain.scrollToPosition(chats.size() - 1);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // First pass filters clicks: the three picker buttons go on, while taps on the main or
        // sticker layout end here.
        switch (v.getId()) {
            case R.id.cf_img_emoji:
            case R.id.cf_img_sticker:
            case R.id.cf_img_txt:
                break;
            case R.id.cf_lay_main:
            case R.id.cf_lay_stikers:
                return;
        }

        // Clears all three highlights so only the tapped button ends up selected.
        mCfImgTxt.setSelected(false);
        mCfImgEmoji.setSelected(false);
        mCfImgSticker.setSelected(false);
        mCfRcvChatItems.setVisibility(View.VISIBLE);

        switch (v.getId()) {
            case R.id.cf_img_emoji:
                mCfImgEmoji.setSelected(true);
                sticker_type = "2";
                break;
            case R.id.cf_img_sticker:
                mCfImgSticker.setSelected(true);
                sticker_type = "3";
                break;
            case R.id.cf_img_txt:
                mCfImgTxt.setSelected(true);
                sticker_type = "1";
                break;
        }

        // Runs after sticker_type is set above, so the request asks for the tapped category.
        getStickers(new Runnable() {
            @Override
            public void run() {
                // A new StickersAdapter is built on each tap; choosing an item posts its id with
                // INSERT_CHAT and then refreshes the chat list the same way a swipe refresh does.
                mCfRcvChatItems.setAdapter(new StickersAdapter(getActivity(), stickers).setOnItemClick(new StickersAdapter.IOpration() {
                    @Override
                    public void onItemClick(StickerModel sticker) {
                        handleMatchChat("INSERT_CHAT", String.valueOf(sticker.getId()), new Runnable() {
                            @Override
                            public void run() {
                                mCfSrlMain.setRefreshing(false);
                                ((MatchChatAdapter) mCfRcvMain.getAdapter()).Refresh(chats);
                                mCfRcvMain.scrollToPosition(chats.size() - 1);
                            }
                        });
                    }
                }));

                // Column count follows the category: 3 for text, 7 for emoji, 4 for stickers.
                switch (sticker_type) {
                    case "1":
                        //text
                        mCfRcvChatItems.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                        break;
                    case "2":
                        //emoji
                        mCfRcvChatItems.setLayoutManager(new GridLayoutManager(getActivity(), 7));
                        break;
                    case "3":
                        //sticker
                        mCfRcvChatItems.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                        break;
                }
            }
        });


    }


}
