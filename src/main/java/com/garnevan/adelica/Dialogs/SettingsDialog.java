/*
 * Shows three switches for music, sound and notification, each saved as a string preference under
 * the key MUSIC, SOUND or NOTIFICATION. initSwitch loads each stored state, then saves every
 * toggle; for MUSIC it also pauses or resumes PublicFunctions.mPlayer at once. HandleSounds reads
 * the same MUSIC and SOUND keys when it decides whether to play anything. newInstance is the
 * factory used to show it as a DialogFragment.
 */
package com.garnevan.adelica.Dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

public class SettingsDialog extends DialogFragment {

    private LinearLayout stg_lay_main;
    private PushImageView stg_btn_close;
    private SwitchCompat stg_swc_music, stg_swc_sound, stg_swc_notification;

    public static SettingsDialog newInstance() {
        return new SettingsDialog();
    }

    private void initViews(View v) {
        stg_lay_main = v.findViewById(R.id.stg_lay_main);
        stg_btn_close = v.findViewById(R.id.stg_btn_close);
        stg_swc_music = v.findViewById(R.id.stg_swc_music);
        stg_swc_sound = v.findViewById(R.id.stg_swc_sound);
        stg_swc_notification = v.findViewById(R.id.stg_swc_notification);
    }

    // the preferences hold "true" or "false"
    private void initSwitch(SwitchCompat swc, final String key) {
        // A missing key loads as the empty default, so the switch starts off. The state is set
        // before the listener is attached, so loading neither writes back nor touches the music.
        swc.setChecked(HandleUnit.HandleApplication.LoadPreferences(getActivity(), key).equals("true"));
        swc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved before the music call because ChangeSoundState with PLAY
                // starts the player only if the MUSIC preference already reads "true".
                HandleUnit.HandleApplication.SavePreferences(getActivity(), key, String.valueOf(isChecked));
                if (key.equals("MUSIC"))
                    HandleUnit.HandleSounds.ChangeSoundState(getActivity(), PublicFunctions.mPlayer,
                            isChecked ? HandleUnit.HandleSounds.SoundState.PLAY : HandleUnit.HandleSounds.SoundState.PAUSE,
                            HandleUnit.HandleSounds.SoundType.MUSIC);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_dialog, container, false);
        // getDialog() is non-null here only while the fragment is shown as a dialog, which is how
        // this class is used.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews(v);
        // These are plain ViewGroup params, so no parent layout type is assumed; the width is 90%
        // of xdpi.
        ViewGroup.LayoutParams params = stg_lay_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 90 / 100;
        stg_lay_main.setLayoutParams(params);

        initSwitch(stg_swc_music, "MUSIC");
        initSwitch(stg_swc_sound, "SOUND");
        initSwitch(stg_swc_notification, "NOTIFICATION");
        stg_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
