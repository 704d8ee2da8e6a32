/*
 * Shows the current user's clan chat: a header with the clan title, point count and logo taken
 * from the cached user data in PublicFunctions, and a list of chat items fetched from the server.
 * getClanChat is the single read path. It stores the fetched list in clanChatData and then runs a
 * caller-supplied Runnable, which each caller uses to build or refresh the ClanChatAdapter.
 * Sending goes through updtClanChat, which is followed by appending the message locally and
 * re-fetching the list. Tapping the header or logo opens a clan info dialog, and closing it tells
 * the grandparent GroupFragment to reset its fragments, so this fragment must sit two levels below
 * a GroupFragment.
 */
package com.garnevan.adelica.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Adapters.ClanChatAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.ClanInfoDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.ClanChatItem;
import com.garnevan.adelica.Models.ClanChatModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClanPageFragment extends Fragment {

    private AutoResizeTextView cpf_txt_clan_title, cpf_txt_cup_count;
    private RecyclerView cpf_rcv_main;
    private SwipeRefreshLayout cpf_srl_main;
    /**
     * Holds the chat list from the latest successful fetch, and is null until the first fetch
     * returns. Each fetch replaces it with the server's list, and a send appends the new message
     * to it before the follow-up fetch replaces it again.
     */
    private ArrayList<ClanChatItem> clanChatData;
    private PushImageView cpf_img_clan_icon;
    /**
     * Guards the clan info dialog so repeated header taps open only one. It is cleared when a
     * dialog opens and set back when that dialog is dismissed.
     */
    private boolean openClanInfo = true;
    private RelativeLayout cpf_lay_header;
    private AppCompatImageView cpf_btn_cancel;
    private StrokeTextView cpf_btn_send;
    private AppCompatEditText cpf_edt_chat;

    public ClanPageFragment() {
    }

    public static ClanPageFragment newInstance() {
        return new ClanPageFragment();
    }

    /**
     * Re-fetches the chat whenever the fragment is shown again after a hide, so messages posted in
     * the meantime appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            refreshChat();
    }

    private void initViews(View view) {
        cpf_txt_clan_title = view.findViewById(R.id.cpf_txt_clan_title);
        cpf_txt_cup_count = view.findViewById(R.id.cpf_txt_cup_count);
        cpf_img_clan_icon = view.findViewById(R.id.cpf_img_clan_icon);
        cpf_srl_main = view.findViewById(R.id.cpf_srl_main);
        cpf_rcv_main = view.findViewById(R.id.cpf_rcv_main);
        cpf_btn_cancel = view.findViewById(R.id.cpf_btn_cancel);
        cpf_btn_send = view.findViewById(R.id.cpf_btn_send);
        cpf_edt_chat = view.findViewById(R.id.cpf_edt_chat);
        cpf_lay_header = view.findViewById(R.id.cpf_lay_header);
    }

    /**
     * Fetches the clan's chat list. On success it stores the list in clanChatData and then runs
     * afterRun. When the user's clan id is 0, nothing is sent and afterRun never runs, so neither
     * the list nor the header callbacks are touched. A response without a body, or a network
     * failure, shows the connection dialog. That dialog's retry button calls this method again
     * with the same afterRun.
     */
    private void getClanChat(Runnable afterRun) {
        if (PublicFunctions.user.getResponse().getCalnData().getClanid() != 0) {
            String sendJson = HandleUnit.HandleString.CreateInputJSON(
                    new String[]{"mode", "clan_id"},
                    new String[]{"READ_CLAN_CHATS", String.valueOf(PublicFunctions.user.getResponse().getCalnData().getClanid())}
            );
            Call<ClanChatModel> call = PublicFunctions.retroInterface.getClanChat(sendJson);
            call.enqueue(new Callback<ClanChatModel>() {
                @Override
                public void onResponse(@NonNull Call<ClanChatModel> call, @NonNull Response<ClanChatModel> response) {
                    if (response.body() == null) {
                        PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getClanChat(afterRun);
                            }
                        });
                    } else {
                        // A successful read resets the shared retry counter used by the
                        // no-internet dialog.
                        NoInternetDialog.retry_count = 0;
                        clanChatData = response.body().getResponse();
                        afterRun.run();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ClanChatModel> call, @NonNull Throwable t) {
                    PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getClanChat(afterRun);
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts the text in the chat box as a new message for the user's clan with item_type 1, and
     * shows a progress dialog while the request runs. The box is read here, so callers must not
     * clear it before calling. A response with a body logs a clan_chat analytics event and runs
     * afterRun. A missing body or a failure shows the connection dialog, whose retry repeats the
     * whole send and re-reads the current box text.
     */
    private void updtClanChat(Runnable afterRun) {
        JSONObject sendData = new JSONObject();
        // A failure to put a field is caught and ignored, so the request still goes out with the
        // fields set so far.
        try {
            sendData.put("mode", "INSERT_CHATS");
            sendData.put("clan_id", PublicFunctions.user.getResponse().getCalnData().getClanid());
            sendData.put("user_id", PublicFunctions.user_info.getId());
            sendData.put("chat_text", cpf_edt_chat.getText().toString().trim());
            sendData.put("item_type", 1);
        } catch (Exception ex) {
        }
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
        Call<String> call = PublicFunctions.retroInterface.updtClanChat(sendData.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updtClanChat(afterRun);
                        }
                    });
                } else {
                    PublicFunctions.sendFirebaseLogEvent("clan_chat", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updtClanChat(afterRun);
                    }
                });
            }
        });
    }

    /**
     * Reloads the chat. Once the list arrives, it rewrites the header from the cached user data
     * and either refreshes the existing adapter or creates one, then jumps to the last message.
     * The header only changes here if the cached user data has changed since the view was built.
     */
    public void refreshChat() {
        getClanChat(new Runnable() {
            @Override
            public void run() {
                cpf_txt_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());
                cpf_txt_cup_count.setText(String.valueOf(PublicFunctions.user.getResponse().getCalnData().getClan_point()));
                Picasso.get().load(PublicFunctions.clan + PublicFunctions.user.getResponse().getCalnData().getCaln_logo()).into(cpf_img_clan_icon);
                if (cpf_rcv_main.getAdapter() != null) {
                    ((ClanChatAdapter) cpf_rcv_main.getAdapter()).Refresh(clanChatData);
                } else {
                    ClanChatAdapter adapter = new ClanChatAdapter(getActivity(), getParentFragment(), clanChatData);
                    cpf_rcv_main.setAdapter(adapter);
                    cpf_rcv_main.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                }
                // Scrolls to the newest item, which is the last one in the list; with 12 messages,
                // for example, it shows position 11.
                cpf_rcv_main.scrollToPosition(clanChatData.size() - 1);
                cpf_srl_main.setRefreshing(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.clan_page_fragment, container, false);
        initViews(view);
        // The header is filled right away from cached user data, before the chat request returns.
        cpf_txt_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());
        cpf_txt_cup_count.setText(String.valueOf(PublicFunctions.user.getResponse().getCalnData().getClan_point()));
        Picasso.get().load(PublicFunctions.clan + PublicFunctions.user.getResponse().getCalnData().getCaln_logo()).into(cpf_img_clan_icon);
        // The first load creates a new adapter, and later loads go through Refresh on the existing
        // one. A GridLayoutManager with span count 1 lays the items out as a single column.
        getClanChat(new Runnable() {
            @Override
            public void run() {
                ClanChatAdapter adapter = new ClanChatAdapter(getActivity(), getParentFragment(), clanChatData);
                cpf_rcv_main.setAdapter(adapter);
                cpf_rcv_main.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                cpf_rcv_main.scrollToPosition(clanChatData.size() - 1);
            }
        });
        // Swipe-to-refresh hides the spinner at once and then re-fetches. After the fetch it also
        // sends a chat push to the clan members.
        cpf_srl_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cpf_srl_main.setRefreshing(false);
                getClanChat(new Runnable() {
                    @Override
                    public void run() {
                        PublicFunctions.sendChatPush(PublicFunctions.user.getResponse().getCalnData().getClanMembers());
                        if (cpf_rcv_main.getAdapter() != null)
                            ((ClanChatAdapter) cpf_rcv_main.getAdapter()).Refresh(clanChatData);
                        // Jumps to the newest message only when the chat box is blank after
                        // trimming, so a draft in progress leaves the scroll position as it is.
                        if (cpf_edt_chat.getText().toString().trim().equals(""))
                            cpf_rcv_main.scrollToPosition(clanChatData.size() - 1);
                        cpf_srl_main.setRefreshing(false);
                    }
                });
            }
        });
        cpf_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cpf_edt_chat.setText("");
            }
        });
        cpf_edt_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Multi-line text input, with the box's height capped at 5 lines.
        cpf_edt_chat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cpf_edt_chat.setMaxLines(5);
        cpf_edt_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action closes the soft keypad and reuses the send button's
                // handler, so both paths share the blank check and the request.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    HandleUnit.HandleApplication.CloseSoftKeypad(getActivity(), v);
                    cpf_btn_send.callOnClick();
                    return true;
                }
                return false;
            }
        });
        cpf_edt_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button while the box holds any character, spaces included,
                // because this check does not trim.
                if (cpf_edt_chat.getText().toString().equals(""))
                    cpf_btn_cancel.setVisibility(View.GONE);
                else
                    cpf_btn_cancel.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cpf_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming is not sent.
                if (cpf_edt_chat.getText().toString().trim().equals(""))
                    return;
                updtClanChat(new Runnable() {
                    @Override
                    public void run() {
                        // Adds the sent message to the list locally right away, built from the
                        // user's clan id, the user id, the box text, a fixed time label and the
                        // username. This must happen before the box is cleared below, because the
                        // item reads its text from the box.
                        clanChatData.add(
                                new ClanChatItem(
                                        PublicFunctions.user.getResponse().getCalnData().getClanid(),
                                        PublicFunctions.user_info.getId(),
                                        cpf_edt_chat.getText().toString(),
                                        "لحضاتی پیش",
                                        PublicFunctions.user_info.getUsername(),
                                        "",
                                        1
                                )
                        );
                        if (cpf_rcv_main.getAdapter() != null)
                            ((ClanChatAdapter) cpf_rcv_main.getAdapter()).Refresh(clanChatData);
                        cpf_edt_chat.setText("");
                        cpf_rcv_main.scrollToPosition(clanChatData.size() - 1);
                        // The follow-up fetch replaces the local list with the server's copy and
                        // then notifies clan members with a chat push.
                        getClanChat(new Runnable() {
                            @Override
                            public void run() {
                                PublicFunctions.sendChatPush(PublicFunctions.user.getResponse().getCalnData().getClanMembers());
                                if (cpf_rcv_main.getAdapter() != null)
                                    ((ClanChatAdapter) cpf_rcv_main.getAdapter()).Refresh(clanChatData);
                                cpf_rcv_main.scrollToPosition(clanChatData.size() - 1);
                                cpf_srl_main.setRefreshing(false);
                            }
                        });
                    }
                });
            }
        });
        // Reset on every view creation so the header can open the dialog after the view is
        // recreated.
        openClanInfo = true;
        cpf_lay_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openClanInfo) {
                    openClanInfo = false;
                    ClanInfoDialog dialog = new ClanInfoDialog(
                            getActivity(),
                            PublicFunctions.user.getResponse().getCalnData().getClanid()
                    );
                    dialog.show();
                    // The dismiss listener restores the guard and asks the GroupFragment two
                    // levels up to reset its fragments, passing null. The cast fails if that
                    // ancestor is not a GroupFragment.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            openClanInfo = true;
                            ((GroupFragment) getParentFragment().getParentFragment()).resetFragments(null);
                        }
                    });
                }
            }
        });
        // Tapping the logo behaves exactly like tapping the header, including the single-dialog
        // guard.
        cpf_img_clan_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cpf_lay_header.callOnClick();
            }
        });
        return view;
    }

}
