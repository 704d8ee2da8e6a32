/*
 * Shows one server message: an optional picture, a subject and the contents, with an OK button
 * that closes the dialog. AfterRun is tied to the dismiss listener, so it runs however the dialog
 * is closed, not only through OK.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.MessageItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.squareup.picasso.Picasso;

public class PublicMessageDialog extends MasterDialog {

    private CardView pmd_cdv_main;
    private AppCompatImageView pmd_img_image;
    private StrokeTextView pmd_txt_subject;
    private AppCompatTextView pmd_txt_content;
    private StrokeTextView pmd_btn_ok;
    private MessageItem messageItem;
    /**
     * AfterRun must not be null, because the dismiss listener calls it without a check.
     */
    private Runnable AfterRun;

    public PublicMessageDialog(Activity activity, MessageItem messageItem, Runnable AfterRun) {
        super(activity);
        this.messageItem = messageItem;
        this.AfterRun = AfterRun;
    }

    private void initViews() {
        pmd_cdv_main = findViewById(R.id.pmd_cdv_main);
        pmd_img_image = findViewById(R.id.pmd_img_image);
        pmd_txt_subject = findViewById(R.id.pmd_txt_subject);
        pmd_txt_content = findViewById(R.id.pmd_txt_content);
        pmd_btn_ok = findViewById(R.id.pmd_btn_ok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.public_message_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pmd_cdv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 90 / 100;
        pmd_cdv_main.setLayoutParams(params);

        // An empty image path means the message has no picture, and the image view keeps its
        // layout visibility.
        if (!messageItem.getImage_path().equals("")) {
            pmd_img_image.setVisibility(View.VISIBLE);
            // The image URL is PublicFunctions.NewsPath with the item's relative path appended.
            // Picasso loads it asynchronously into the view.
            Picasso.get().load(PublicFunctions.NewsPath + messageItem.getImage_path()).into(pmd_img_image);
        }
        pmd_txt_subject.setText(messageItem.getSubject());
        pmd_txt_content.setText(messageItem.getContents());

        pmd_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Because the callback is on dismiss, the back key or a touch outside the dialog also runs
        // AfterRun, once per dismissal.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AfterRun.run();
            }
        });
    }
}
