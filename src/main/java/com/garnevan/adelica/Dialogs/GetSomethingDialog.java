/*
 * Shows a reward-style popup with a title, an icon, text over the icon and an optional
 * description. It plays the given sound shortly after opening and a coin sound when OK is pressed.
 * The icon comes from one of three constructors: a path loaded by Picasso, a Base64 string decoded
 * into a drawable, or a drawable resource id. onCreate uses a drawable made by the constructor
 * when there is one, and otherwise loads the path.
 */
package com.garnevan.adelica.Dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

public class GetSomethingDialog extends MasterDialog {

    private String Title;
    private String Description;
    private String Icon_Path;
    private String Image_Text;
    private RelativeLayout gsd_lay_main;
    private AutoResizeTextView gsd_txt_description;
    private Drawable Icon_Image;
    private AppCompatImageView gsd_img_icon;
    private StrokeTextView gsd_txt_icon_text;
    private StrokeTextView gsd_txt_title;
    private int Sound;
    private AppCompatImageView gsd_img_glow;
    private StrokeTextView gsd_btn_ok;
    Context mContext;
    /**
     * Path form: Icon_Image stays null so onCreate loads Icon_Path with Picasso, and the text over
     * the icon is empty.
     */
    public GetSomethingDialog(Context context, String title, String description, String icon_path, int sound) {
        super(context);
        Icon_Path = icon_path;
        Icon_Image = null;
        Description = description;
        Sound = sound;
        Title = title;
        Image_Text = "";
    }

    /**
     * Here icon_path carries Base64 data that is decoded at once through HandleUnit. Icon_Path
     * itself is left unset.
     */
    public GetSomethingDialog(Context context, String title, String description, String icon_path, String text, int sound) {
        super(context);
        Icon_Image = HandleUnit.HandleImages.LoadBase64InDrawable(context,icon_path,true);
        Description = description;
        Sound = sound;
        Title = title;
        Image_Text = text;
    }

    /**
     * The drawable is looked up at construction, so an invalid id throws
     * Resources.NotFoundException here rather than in onCreate.
     */
    public GetSomethingDialog(Context context, String title, String description, int IconId, String text, int sound) {
        super(context);
        Icon_Image = context.getResources().getDrawable(IconId);
        Description = description;
        Sound = sound;
        Title = title;
        Image_Text = text;
    }

    private void initViews() {
        gsd_lay_main = findViewById(R.id.gsd_lay_main);
        gsd_btn_ok = findViewById(R.id.gsd_btn_ok);
        gsd_txt_title = findViewById(R.id.gsd_txt_title);
        gsd_txt_icon_text = findViewById(R.id.gsd_txt_icon_text);
        gsd_txt_description = findViewById(R.id.gsd_txt_description);
        gsd_img_icon = findViewById(R.id.gsd_img_icon);
        gsd_img_glow = findViewById(R.id.gsd_img_glow);

        // mContext is set only here, so it stays null until onCreate has run. The delayed sound
        // and the OK sound both read it after that.
        mContext = getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_something_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();

        // The width equals HandleUnit.xdpi outright, and the cast needs a RelativeLayout parent.
        RelativeLayout.LayoutParams lay_main_params = (RelativeLayout.LayoutParams) gsd_lay_main.getLayoutParams();
        lay_main_params.width = HandleUnit.xdpi;
        gsd_lay_main.setLayoutParams(lay_main_params);

        // After 500 ms the shared progress dialog is closed and the sound passed to the
        // constructor plays. The Handler is created on the thread running onCreate, so the
        // runnable runs on that thread too.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HandleUnit.HandleApplication.CloseProgressDialog();
                HandleUnit.HandleSounds.playSound(mContext, Sound, HandleUnit.HandleSounds.SoundType.SOUND);
            }
        }, 500);

        gsd_btn_ok.setVisibility(View.VISIBLE);
        gsd_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandleUnit.HandleSounds.playSound(mContext, R.raw.collect_coin, HandleUnit.HandleSounds.SoundType.SOUND);
                dismiss();
            }
        });

        gsd_img_icon.setVisibility(View.VISIBLE);
        gsd_txt_icon_text.setVisibility(View.VISIBLE);
        gsd_txt_title.setVisibility(View.VISIBLE);

        // An empty description hides its view entirely, while the title and icon views are always
        // shown.
        if (!Description.equals("")) {
            gsd_txt_description.setVisibility(View.VISIBLE);
        } else {
            gsd_txt_description.setVisibility(View.GONE);
        }

        HandleUnit.HandleAnimations.GlowAnimation(gsd_img_glow, 1000, 0);

        // A drawable made by the constructor takes precedence; otherwise Icon_Path is loaded with
        // Picasso.
        if (Icon_Image != null) {
            gsd_img_icon.setImageDrawable(Icon_Image);
        } else {
            Picasso.get().load(Icon_Path).into(gsd_img_icon);
        }

        gsd_txt_description.setText(Description);
        gsd_txt_title.setText(Title);
        gsd_txt_icon_text.setText(Image_Text);
    }
}
