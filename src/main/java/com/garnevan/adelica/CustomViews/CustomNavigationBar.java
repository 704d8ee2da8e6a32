/*
 * Draws a five-tab bottom navigation bar that highlights the chosen tab and drives a ViewPager
 * given through setViewPager. Each tab is made of five parallel views (container, icon,
 * background, label, numeric badge) taken from the inflated layout. A click runs setWeight to
 * restyle every tab and then moves the pager to the matching page. setWeight and
 * setCurrentPos(int, boolean) number tabs 1 to 5, while setCurrentItem, setCurrentPos(int) and the
 * badge and shake methods number them 0 to 4. Badge counts live only as text in the badge views,
 * and the badge and shake methods post their work to the UI thread of HandleUnit.currentActivity.
 */
package com.garnevan.adelica.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;

public class CustomNavigationBar extends FrameLayout {

    private static final String TAG = "AnimationStarter";
    /**
     * Pager moved by tab clicks; it stays null until setViewPager, so a click or
     * setCurrentPos(int, boolean) before then throws NullPointerException.
     */
    private ViewPager mViewPager;

    ////////// Buttons and images ///////////////

    private RelativeLayout cnb_btn_pos_1;
    private RelativeLayout cnb_btn_pos_2;
    private RelativeLayout cnb_btn_pos_3;
    private RelativeLayout cnb_btn_pos_4;
    private RelativeLayout cnb_btn_pos_5;


    /**
     * Tab icons; setWeight gives the selected one a smaller top margin, which raises it, and
     * animates it.
     */
    private AppCompatImageView cnb_img_pos_1;
    private AppCompatImageView cnb_img_pos_2;
    private AppCompatImageView cnb_img_pos_3;
    private AppCompatImageView cnb_img_pos_4;
    private AppCompatImageView cnb_img_pos_5;

    /**
     * Background behind each tab, set to BackNavColor, or to BackNavColorSelected for the selected
     * tab.
     */
    private AppCompatImageView cnb_img_back_pos_1;
    private AppCompatImageView cnb_img_back_pos_2;
    private AppCompatImageView cnb_img_back_pos_3;
    private AppCompatImageView cnb_img_back_pos_4;
    private AppCompatImageView cnb_img_back_pos_5;

    /**
     * Tab labels; the selected label is scaled to 1.5 and goes back to 1 when another tab is
     * picked.
     */
    private AppCompatTextView cnb_txt_pos_1;
    private AppCompatTextView cnb_txt_pos_2;
    private AppCompatTextView cnb_txt_pos_3;
    private AppCompatTextView cnb_txt_pos_4;
    private AppCompatTextView cnb_txt_pos_5;

    /**
     * Badges whose text is the only store of each tab's count; empty or non-numeric text reads as
     * 0.
     */
    private AutoResizeTextView cnb_txt_not_pos_1;
    private AutoResizeTextView cnb_txt_not_pos_2;
    private AutoResizeTextView cnb_txt_not_pos_3;
    private AutoResizeTextView cnb_txt_not_pos_4;
    private AutoResizeTextView cnb_txt_not_pos_5;

    /**
     * Kept for the shake animations, which take a Context.
     */
    private Context mContext;
    /**
     * Icon and label of the tab highlighted last, so the next setWeight can stop its animation and
     * undo its label scale; both are always assigned together, so the null check on the image also
     * covers the text.
     */
    private AppCompatImageView LastImageClicked = null;
    private AppCompatTextView LastTextClicked = null;


    /**
     * Both constructors set mContext before init; the attributes are passed on, but init does not
     * read them.
     */
    public CustomNavigationBar(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public CustomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Must be called before any tab is clicked; the bar only calls setCurrentItem on the pager and
     * registers no page listener on it.
     */
    public void setViewPager(ViewPager view) {
        mViewPager = view;
    }

    private int getDisplayHeight() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Restyles all five tabs so that only pos (1 to 5) is highlighted; any other value leaves
     * every tab plain. It resets every tab to weight 1, the _15sdp top margin and the plain
     * background, then applies the selected style, and finally hands the layout params back so the
     * changes are laid out.
     */
    private void setWeight(int pos) {

        // These casts hold only while each container sits in a LinearLayout and each icon in a
        // RelativeLayout in the inflated layout; otherwise they throw ClassCastException.
        LinearLayout.LayoutParams cnb_btn_pos_1_params = (LinearLayout.LayoutParams) cnb_btn_pos_1.getLayoutParams();
        LinearLayout.LayoutParams cnb_btn_pos_2_params = (LinearLayout.LayoutParams) cnb_btn_pos_2.getLayoutParams();
        LinearLayout.LayoutParams cnb_btn_pos_3_params = (LinearLayout.LayoutParams) cnb_btn_pos_3.getLayoutParams();
        LinearLayout.LayoutParams cnb_btn_pos_4_params = (LinearLayout.LayoutParams) cnb_btn_pos_4.getLayoutParams();
        LinearLayout.LayoutParams cnb_btn_pos_5_params = (LinearLayout.LayoutParams) cnb_btn_pos_5.getLayoutParams();

        // Every tab starts at weight 1, so the tab picked below is the only one at 0.85.
        cnb_btn_pos_1_params.weight = 1;
        cnb_btn_pos_2_params.weight = 1;
        cnb_btn_pos_3_params.weight = 1;
        cnb_btn_pos_4_params.weight = 1;
        cnb_btn_pos_5_params.weight = 1;

        RelativeLayout.LayoutParams cnb_img_pos_1_params = (RelativeLayout.LayoutParams) cnb_img_pos_1.getLayoutParams();
        RelativeLayout.LayoutParams cnb_img_pos_2_params = (RelativeLayout.LayoutParams) cnb_img_pos_2.getLayoutParams();
        RelativeLayout.LayoutParams cnb_img_pos_3_params = (RelativeLayout.LayoutParams) cnb_img_pos_3.getLayoutParams();
        RelativeLayout.LayoutParams cnb_img_pos_4_params = (RelativeLayout.LayoutParams) cnb_img_pos_4.getLayoutParams();
        RelativeLayout.LayoutParams cnb_img_pos_5_params = (RelativeLayout.LayoutParams) cnb_img_pos_5.getLayoutParams();

        // Undoes the previous highlight: clearing the icon animation drops the filled-after scale
        // and any rotation, and the label returns to normal size.
        if (LastImageClicked != null)
        {
            LastImageClicked.clearAnimation();
            LastTextClicked.setScaleX(1);
            LastTextClicked.setScaleY(1);
        }

        // The same margin is applied to each icon; the selected icon gets _7sdp below instead.
        cnb_img_pos_1_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._15sdp), 0, 0);
        cnb_img_pos_2_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._15sdp), 0, 0);
        cnb_img_pos_3_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._15sdp), 0, 0);
        cnb_img_pos_4_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._15sdp), 0, 0);
        cnb_img_pos_5_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._15sdp), 0, 0);

        // Resetting every background clears the previous selection's colour without needing to
        // know which tab it was.
        cnb_img_back_pos_1.setImageResource(R.color.BackNavColor);
        cnb_img_back_pos_2.setImageResource(R.color.BackNavColor);
        cnb_img_back_pos_3.setImageResource(R.color.BackNavColor);
        cnb_img_back_pos_4.setImageResource(R.color.BackNavColor);
        cnb_img_back_pos_5.setImageResource(R.color.BackNavColor);

        // Scales the icon to 1.5 around its centre over 300 ms and, through fill-after, holds that
        // size until clearAnimation.
        Animation Glow_Anim = new ScaleAnimation(
                1f, 1.5f, // Start and end values for the X axis scaling
                1f, 1.5f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        Glow_Anim.setFillAfter(true); // Needed to keep the result of the animation
        Glow_Anim.setDuration(300);

        // A full turn around the centre lasting 1500 ms, held back by a 10000 ms start offset,
        // then repeating forever and reversing each cycle, so it swings from 0 to 360 and back.
        Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(1500);
        rotate.setStartOffset(10000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.REVERSE);

        // Joins the scale and the rotation under one shared interpolator (the true argument); only
        // tab 3 gets this set, the other tabs get the scale alone.
        final AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(Glow_Anim);
        animation.addAnimation(rotate);

        // Tab 1's badge is hidden here when it shows 0 or nothing; the other badges change only
        // through the selection case below or the badge methods.
        if (cnb_txt_not_pos_1.getText().toString().equals("0") || cnb_txt_not_pos_1.getText().toString().equals("")) {
            cnb_txt_not_pos_1.setVisibility(GONE);
        }

        // The selected tab gets weight 0.85 against 1 for the others, the raised icon, the
        // selected background, its animation and the 1.5 label scale, and it is recorded as the
        // last clicked. Its badge is hidden, and for tabs 2 to 5 the text is also reset to 0, so a
        // later addNotification starts again from 1; tab 1 keeps its old text.
        switch (pos) {
            case 1:
                cnb_img_pos_1.clearAnimation();
                cnb_btn_pos_1_params.weight = 0.85f;
                cnb_img_pos_1_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._7sdp), 0, 0);
                cnb_img_back_pos_1.setImageResource(R.color.BackNavColorSelected);
                cnb_img_pos_1.startAnimation(Glow_Anim);
                cnb_txt_pos_1.setScaleX((float) 1.5);
                cnb_txt_pos_1.setScaleY((float) 1.5);
                LastImageClicked = cnb_img_pos_1;
                LastTextClicked = cnb_txt_pos_1;
                cnb_txt_not_pos_1.setVisibility(GONE);
                break;
            case 2:
                cnb_img_pos_2.clearAnimation();
                cnb_btn_pos_2_params.weight = 0.85f;
                cnb_img_pos_2_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._7sdp), 0, 0);
                cnb_img_back_pos_2.setImageResource(R.color.BackNavColorSelected);
                cnb_img_pos_2.startAnimation(Glow_Anim);
                cnb_txt_pos_2.setScaleX((float) 1.5);
                cnb_txt_pos_2.setScaleY((float) 1.5);
                LastImageClicked = cnb_img_pos_2;
                LastTextClicked = cnb_txt_pos_2;
                cnb_txt_not_pos_2.setVisibility(GONE);
                cnb_txt_not_pos_2.setText("0");
                break;
            // This case does not clear the icon's animation first; that animation is stopped only
            // through LastImageClicked when tab 3 was the previous selection.
            case 3:
                cnb_btn_pos_3_params.weight = 0.85f;
                cnb_img_pos_3_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._7sdp), 0, 0);
                cnb_img_back_pos_3.setImageResource(R.color.BackNavColorSelected);
                cnb_img_pos_3.startAnimation(animation);
                cnb_txt_pos_3.setScaleX((float) 1.5);
                cnb_txt_pos_3.setScaleY((float) 1.5);
                LastImageClicked = cnb_img_pos_3;
                LastTextClicked = cnb_txt_pos_3;
                cnb_txt_not_pos_3.setVisibility(GONE);
                cnb_txt_not_pos_3.setText("0");

                break;
            case 4:
                cnb_img_pos_4.clearAnimation();
                cnb_btn_pos_4_params.weight = 0.85f;
                cnb_img_pos_4_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._7sdp), 0, 0);
                cnb_img_back_pos_4.setImageResource(R.color.BackNavColorSelected);
                cnb_img_pos_4.startAnimation(Glow_Anim);
                cnb_txt_pos_4.setScaleX((float) 1.5);
                cnb_txt_pos_4.setScaleY((float) 1.5);
                LastImageClicked = cnb_img_pos_4;
                LastTextClicked = cnb_txt_pos_4;
                cnb_txt_not_pos_4.setVisibility(GONE);
                cnb_txt_not_pos_4.setText("0");

                break;
            case 5:
                cnb_img_pos_5.clearAnimation();
                cnb_btn_pos_5_params.weight = 0.85f;
                cnb_img_pos_5_params.setMargins(0, getResources().getDimensionPixelSize(R.dimen._7sdp), 0, 0);
                cnb_img_back_pos_5.setImageResource(R.color.BackNavColorSelected);
                cnb_img_pos_5.startAnimation(Glow_Anim);
                cnb_txt_pos_5.setScaleX((float) 1.5);
                cnb_txt_pos_5.setScaleY((float) 1.5);
                LastImageClicked = cnb_img_pos_5;
                LastTextClicked = cnb_txt_pos_5;
                cnb_txt_not_pos_5.setVisibility(GONE);
                cnb_txt_not_pos_5.setText("0");

                break;
            default:
                break;
        }

        // Changing fields on the params objects does not by itself start a new layout; setting
        // them back requests one, so the new weights and margins take effect.
        cnb_btn_pos_1.setLayoutParams(cnb_btn_pos_1_params);
        cnb_btn_pos_2.setLayoutParams(cnb_btn_pos_2_params);
        cnb_btn_pos_3.setLayoutParams(cnb_btn_pos_3_params);
        cnb_btn_pos_4.setLayoutParams(cnb_btn_pos_4_params);
        cnb_btn_pos_5.setLayoutParams(cnb_btn_pos_5_params);
        cnb_img_pos_1.setLayoutParams(cnb_img_pos_1_params);
        cnb_img_pos_2.setLayoutParams(cnb_img_pos_2_params);
        cnb_img_pos_3.setLayoutParams(cnb_img_pos_3_params);
        cnb_img_pos_4.setLayoutParams(cnb_img_pos_4_params);
        cnb_img_pos_5.setLayoutParams(cnb_img_pos_5_params);

    }

    /**
     * With false, every tab gets a listener that does nothing, so clicks and setCurrentPos(int)
     * have no effect; with true, the same handlers as in init are installed again. A null argument
     * throws NullPointerException when it is unboxed.
     */
    public void canClick(Boolean val) {
        if (val == false) {

            // One shared no-op instance is enough because it holds no state.
            View.OnClickListener cnb_btn_pos_listener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Do nothing
                }
            };

            cnb_btn_pos_1.setOnClickListener(cnb_btn_pos_listener);
            cnb_btn_pos_2.setOnClickListener(cnb_btn_pos_listener);
            cnb_btn_pos_3.setOnClickListener(cnb_btn_pos_listener);
            cnb_btn_pos_4.setOnClickListener(cnb_btn_pos_listener);
            cnb_btn_pos_5.setOnClickListener(cnb_btn_pos_listener);
        } else {
            // Each handler restyles first and then moves the pager to page pos - 1; for example,
            // tab 1 opens page 0.
            cnb_btn_pos_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    setWeight(1);
                    mViewPager.setCurrentItem(0);
                }
            });

            cnb_btn_pos_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setWeight(2);
                    mViewPager.setCurrentItem(1);

                }
            });

            cnb_btn_pos_3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setWeight(3);
                    mViewPager.setCurrentItem(2);

                }
            });

            cnb_btn_pos_4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setWeight(4);
                    mViewPager.setCurrentItem(3);

                }
            });

            cnb_btn_pos_5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setWeight(5);
                    mViewPager.setCurrentItem(4);

                }
            });
        }
    }

    /**
     * Builds the view tree: inflates the layout without a parent, looks up the twenty-five views,
     * wires the click handlers, highlights tab 3 and attaches the tree to this FrameLayout.
     */
    private void init(AttributeSet attrs) {
        View view = inflate(getContext(), R.layout.custom_navigationbar, null);
        cnb_btn_pos_1 = view.findViewById(R.id.cnb_btn_pos_1);
        cnb_btn_pos_2 = view.findViewById(R.id.cnb_btn_pos_2);
        cnb_btn_pos_3 = view.findViewById(R.id.cnb_btn_pos_3);
        cnb_btn_pos_4 = view.findViewById(R.id.cnb_btn_pos_4);
        cnb_btn_pos_5 = view.findViewById(R.id.cnb_btn_pos_5);

        cnb_img_pos_1 = view.findViewById(R.id.cnb_img_pos_1);
        cnb_img_pos_2 = view.findViewById(R.id.cnb_img_pos_2);
        cnb_img_pos_3 = view.findViewById(R.id.cnb_img_pos_3);
        cnb_img_pos_4 = view.findViewById(R.id.cnb_img_pos_4);
        cnb_img_pos_5 = view.findViewById(R.id.cnb_img_pos_5);

        cnb_img_back_pos_1 = view.findViewById(R.id.cnb_img_back_pos_1);
        cnb_img_back_pos_2 = view.findViewById(R.id.cnb_img_back_pos_2);
        cnb_img_back_pos_3 = view.findViewById(R.id.cnb_img_back_pos_3);
        cnb_img_back_pos_4 = view.findViewById(R.id.cnb_img_back_pos_4);
        cnb_img_back_pos_5 = view.findViewById(R.id.cnb_img_back_pos_5);


        cnb_txt_pos_1 = view.findViewById(R.id.cnb_txt_pos_1);
        cnb_txt_pos_2 = view.findViewById(R.id.cnb_txt_pos_2);
        cnb_txt_pos_3 = view.findViewById(R.id.cnb_txt_pos_3);
        cnb_txt_pos_4 = view.findViewById(R.id.cnb_txt_pos_4);
        cnb_txt_pos_5 = view.findViewById(R.id.cnb_txt_pos_5);

        cnb_txt_not_pos_1 = view.findViewById(R.id.cnb_txt_not_pos_1);
        cnb_txt_not_pos_2 = view.findViewById(R.id.cnb_txt_not_pos_2);
        cnb_txt_not_pos_3 = view.findViewById(R.id.cnb_txt_not_pos_3);
        cnb_txt_not_pos_4 = view.findViewById(R.id.cnb_txt_not_pos_4);
        cnb_txt_not_pos_5 = view.findViewById(R.id.cnb_txt_not_pos_5);


        // These handlers match the ones canClick(true) installs, so a change to one set belongs in
        // the other too.
        cnb_btn_pos_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                setWeight(1);
                mViewPager.setCurrentItem(0);

            }
        });

        cnb_btn_pos_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeight(2);
                mViewPager.setCurrentItem(1);
            }
        });

        cnb_btn_pos_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeight(3);
                mViewPager.setCurrentItem(2);
            }
        });

        cnb_btn_pos_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeight(4);
                mViewPager.setCurrentItem(3);
            }
        });

        cnb_btn_pos_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeight(5);
                mViewPager.setCurrentItem(4);
            }
        });

        // Must come after all the lookups, because setWeight touches every tab; it styles tab 3 as
        // selected without moving the pager, which is still null here.
        setWeight(3);
        addView(view);
    }

    /**
     * Takes a 0-based page index, so page 2 highlights tab 3; it only restyles and does not move
     * the pager, unlike setCurrentPos.
     */
    public void setCurrentItem(int pos)
    {
        setWeight(pos+1);
    }

    /**
     * Takes a 1-based tab number and moves the pager to pos - 1; no_animation true jumps straight
     * to the page, false scrolls smoothly.
     */
    public void setCurrentPos(int pos , boolean no_animation)
    {
        setWeight(pos);
        mViewPager.setCurrentItem(pos - 1,!no_animation);
    }

    /**
     * Takes a 0-based index and fires that tab's current click listener, so it restyles and moves
     * the pager, or does nothing after canClick(false); values outside 0 to 4 are ignored.
     */
    public void setCurrentPos(int pos)
    {
        switch (pos) {
            case 0:
                cnb_btn_pos_1.callOnClick();
                break;
            case 1:
                cnb_btn_pos_2.callOnClick();
                break;
            case 2:
                cnb_btn_pos_3.callOnClick();
                break;
            case 3:
                cnb_btn_pos_4.callOnClick();
                break;
            case 4:
                cnb_btn_pos_5.callOnClick();
                break;
        }
    }

     /**
      * Makes the same shake call as setVibration on the icon at 0-based pos, posted to the UI
      * thread of HandleUnit.currentActivity; values outside 0 to 4 do nothing.
      */
     public void clearVibration(int pos) {
         HandleUnit.currentActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 switch (pos) {
                     case 0:
                         HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_1, 100);

                         break;
                     case 1:
                         HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_2, 100);
                         break;
                     case 2:
                         HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_3, 100);
                         break;
                     case 3:
                         HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_4, 100);

                         break;
                     case 4:
                         HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_5, 100);

                         break;
                 }
             }
         });

    }

        /**
         * Posts to the UI thread of HandleUnit.currentActivity and runs HandleUnit's shake on the
         * icon at 0-based pos; other values do nothing.
         */
        public void setVibration(int pos) {
        HandleUnit.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (pos) {
                    case 0:
                        HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_1, 100);

                        break;
                    case 1:
                        HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_2, 100);
                        break;
                    case 2:
                        HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_3, 100);
                        break;
                    case 3:
                        HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_4, 100);

                        break;
                    case 4:
                        HandleUnit.HandleAnimations.ShakeAnimation(mContext, cnb_img_pos_5, 100);

                        break;
                }
            }
        });

    }

    /**
     * Sets the badge at 0-based pos to num on the UI thread; the badge is shown only when num is
     * above zero, but the text is stored either way, so num 0 stores 0 and hides the badge.
     */
    public void setNotification(int num, int pos) {
        HandleUnit.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (pos) {
                    case 0:
                        cnb_txt_not_pos_1.setText(String.valueOf(num));
                        // The visibility rule depends on num alone, not on the previous badge
                        // state.
                        if (num > 0) {
                            cnb_txt_not_pos_1.setVisibility(VISIBLE);
                        } else {
                            cnb_txt_not_pos_1.setVisibility(GONE);

                        }
                        break;
                    case 1:
                        cnb_txt_not_pos_2.setText(String.valueOf(num));

                        if (num > 0) {
                            cnb_txt_not_pos_2.setVisibility(VISIBLE);
                        } else {
                            cnb_txt_not_pos_2.setVisibility(GONE);

                        }
                        break;
                    case 2:
                        cnb_txt_not_pos_3.setText(String.valueOf(num));

                        if (num > 0) {
                            cnb_txt_not_pos_3.setVisibility(VISIBLE);
                        } else {
                            cnb_txt_not_pos_3.setVisibility(GONE);

                        }
                        break;
                    case 3:
                        cnb_txt_not_pos_4.setText(String.valueOf(num));

                        if (num > 0) {
                            cnb_txt_not_pos_4.setVisibility(VISIBLE);
                        } else {
                            cnb_txt_not_pos_4.setVisibility(GONE);

                        }
                        break;
                    case 4:
                        cnb_txt_not_pos_5.setText(String.valueOf(num));

                        if (num > 0) {
                            cnb_txt_not_pos_5.setVisibility(VISIBLE);
                        } else {
                            cnb_txt_not_pos_5.setVisibility(GONE);

                        }
                        break;
                }
            }
        });

    }

    /**
     * Adds one to the badge at 0-based pos and always shows it; text 3 becomes 4, and empty text
     * becomes 1.
     */
    public void addNotification(int pos) {
        HandleUnit.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reading inside the posted runnable keeps both the read and the write on the UI
                // thread, so two queued calls add 2 instead of both starting from the same old
                // value.
                int count = getNotification(pos);
                count++;
                switch (pos) {
                    case 0:
                        cnb_txt_not_pos_1.setText(String.valueOf(count));
                        cnb_txt_not_pos_1.setVisibility(VISIBLE);

                        break;
                    case 1:
                        cnb_txt_not_pos_2.setText(String.valueOf(count));
                        cnb_txt_not_pos_2.setVisibility(VISIBLE);

                        break;
                    case 2:
                        cnb_txt_not_pos_3.setText(String.valueOf(count));
                        cnb_txt_not_pos_3.setVisibility(VISIBLE);

                        break;
                    case 3:
                        cnb_txt_not_pos_4.setText(String.valueOf(count));
                        cnb_txt_not_pos_4.setVisibility(VISIBLE);

                        break;
                    case 4:
                        cnb_txt_not_pos_5.setText(String.valueOf(count));
                        cnb_txt_not_pos_5.setVisibility(VISIBLE);

                        break;
                }
            }
        });
    }

    /**
     * Empty text counts as 0, and any text Integer.valueOf rejects, such as a number beyond int
     * range, also gives 0 because the exception is swallowed.
     */
    private int getTextValueAsInt(AutoResizeTextView valueTextView) {
        String value = valueTextView.getText().toString();
        if (value.equals("")) {
            value = "0";
        }
        int result = 0;
        try {
            result = Integer.valueOf(value);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns the count at 0-based pos, parsed from its badge text; positions outside 0 to 4 give
     * 0.
     */
    public int getNotification(int pos) {
        switch (pos) {
            case 0:
                return getTextValueAsInt(cnb_txt_not_pos_1);
            case 1:
                return getTextValueAsInt(cnb_txt_not_pos_2);
            case 2:
                return getTextValueAsInt(cnb_txt_not_pos_3);
            case 3:
                return getTextValueAsInt(cnb_txt_not_pos_4);
            case 4:
                return getTextValueAsInt(cnb_txt_not_pos_5);
        }
        return 0;
    }
}
