/*
 * Shows the prediction items the server returns for one mode and lets the user open each item in a
 * dialog. newInstance puts the mode into the argument bundle, and onCreateView copies it into Mode
 * before the first LoadGames call. LoadGames sends the mode and the current user id, stores the
 * returned list in predictionItems and then runs the caller's Runnable. That Runnable toggles the
 * empty-state text and either creates the adapter or refreshes the existing one. When the item
 * dialog is dismissed the list is loaded again and refreshed in place.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.PredictionListAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.SetPredictionDialog;
import com.garnevan.adelica.Models.PredictionItem;
import com.garnevan.adelica.Models.PredictionModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PredictionListFragment extends Fragment {
    private StrokeTextView plf_txt_no_data;
    //region Variables
    private ArrayList<PredictionItem> predictionItems;
    //endregion
    //region Objects
    private Context mContext;
    private RecyclerView plf_rcv_main;
    /**
     * Read from the arguments in onCreateView and sent as the "mode" request field, so it must be
     * set before LoadGames runs.
     */
    private String Mode;
    //endregion

    public void LoadGames(Runnable afterRun) {
        // The request is a JSON string with the keys mode and userid; the id comes from
        // PublicFunctions.user_info, which must already be loaded.
        String inp = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "userid"},
                new String[]{Mode, String.valueOf(PublicFunctions.user_info.getId())});
        // In this method the progress dialog is closed only on the branch with a non-null body;
        // the error paths hand control to ShowCheckConnection.
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
        PublicFunctions.retroInterface
                .handlePredictions(inp)
                .enqueue(new Callback<PredictionModel>() {
                    @Override
                    public void onResponse(Call<PredictionModel> call, Response<PredictionModel> response) {
                        // A null body is treated as a server-side error; its retry button calls
                        // LoadGames again with the same afterRun, so a later success still runs
                        // the original callback.
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LoadGames(afterRun);
                                }
                            });
                        else {
                            // Resets the retry counter that NoInternetDialog keeps in a static
                            // field, which every caller shares.
                            NoInternetDialog.retry_count = 0;
                            HandleUnit.HandleApplication.CloseProgressDialog();
                            // The field is replaced before afterRun runs, because the callbacks
                            // read predictionItems rather than receiving the list.
                            predictionItems = response.body().getResponse();
                            afterRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<PredictionModel> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LoadGames(afterRun);
                            }
                        });
                    }
                });
    }

    private void initViews(View layout) {
        plf_rcv_main = layout.findViewById(R.id.plf_rcv_main);
        plf_txt_no_data = layout.findViewById(R.id.plf_txt_no_data);
    }

    /**
     * This is the only shown way to set the "mode" argument that onCreateView reads.
     */
    public static PredictionListFragment newInstance(String mode) {
        PredictionListFragment fragment = new PredictionListFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext=getContext();
        View parent = inflater.inflate(R.layout.prediction_list_fragment,container,false);
        initViews(parent);
        // Falls back to "" if the key is absent, but getArguments() itself is assumed non-null, so
        // the fragment must be built through newInstance.
        Mode = getArguments().getString("mode", "");
        LoadGames(new Runnable() {
            @Override
            public void run() {
                // An empty list shows the no-data label; any other size hides it.
                if(predictionItems.size()==0)
                    plf_txt_no_data.setVisibility(View.VISIBLE);
                else
                    plf_txt_no_data.setVisibility(View.GONE);
                // Only the first successful load creates the adapter and layout manager; later
                // loads pass the new list to Refresh.
                if (plf_rcv_main.getAdapter() != null) {
                    ((PredictionListAdapter) plf_rcv_main.getAdapter()).Refresh(predictionItems);
                } else {
                    plf_rcv_main.setAdapter(new PredictionListAdapter(getActivity(), predictionItems, R.layout.prediction_list_item).setOnItemClick(new PredictionListAdapter.IOpration() {
                        @Override
                        public void onItemClick(PredictionItem item) {
                            // Each tap opens a fresh dialog for the tapped item.
                            SetPredictionDialog dialog = new SetPredictionDialog(getActivity(), item);
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // The cast below relies on the adapter already existing, which
                                    // holds because this click comes from that adapter.
                                    LoadGames(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(predictionItems.size()==0)
                                                plf_txt_no_data.setVisibility(View.VISIBLE);
                                            else
                                                plf_txt_no_data.setVisibility(View.GONE);
                                            ((PredictionListAdapter) plf_rcv_main.getAdapter()).Refresh(predictionItems);
                                        }
                                    });
                                }
                            });
                        }
                    }));
                    // A span count of 1 makes the grid a single-column list.
                    plf_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
                }
            }
        });

        return parent;
    }
}
