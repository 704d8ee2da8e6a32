/*
 * An ArrayList that also carries a Context; its protected constructor allows creation only from
 * subclasses or this package.
 */
package com.garnevan.adelica.Models;

import android.content.Context;

import java.util.ArrayList;

public class PagerItems<T> extends ArrayList<T> {

    private final Context context;

    protected PagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
