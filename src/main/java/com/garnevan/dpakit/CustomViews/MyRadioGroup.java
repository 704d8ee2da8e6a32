/*
 * Keeps the list and its buttons in the same order, so a child index equals a list index.
 * setCaptionList must run before setPos or getValue, and the stored list is the caller's own
 * object.
 */
package com.garnevan.dpakit.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnevan.dpakit.Models.SimpleItem;

import java.util.ArrayList;

// one radio button per SimpleItem; positions are 0-based, the value is the chosen item's id
public class MyRadioGroup extends RadioGroup {

    private ArrayList<SimpleItem> items = new ArrayList<>();

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCaptionList(ArrayList<SimpleItem> captionList) {
        items = captionList;
        removeAllViews();
        for (SimpleItem item : items) {
            RadioButton button = new RadioButton(getContext());
            button.setText(item.getCaption());
            addView(button);
        }
    }

    public void setPos(int pos) {
        // The buttons get no id when built; RadioGroup assigns one as each is added, and check
        // relies on it. A position past the end gives a null child and throws.
        check(getChildAt(pos).getId());
    }

    public int getValue() {
        // Example: items (7,"A"),(9,"B") with "B" checked give index 1 and return 9. With nothing
        // checked the index is -1 and get throws.
        return items.get(indexOfChild(findViewById(getCheckedRadioButtonId()))).getId();
    }
}
