/*
 * Describes one pager page as a title plus a Fragment class name and an argument Bundle, so the
 * fragment itself is built only when instantiate is called. Each call creates a new instance by
 * reflection through Fragment.instantiate. That requires the class to be public with a public
 * no-argument constructor.
 */
package com.garnevan.adelica.Models;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentPagerItem {

    private final CharSequence title;
    private final String className;
    private final Bundle args;

    protected FragmentPagerItem(CharSequence title, String className, Bundle args) {
        this.title = title;
        this.className = className;
        this.args = args;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
        // The arguments are an empty Bundle rather than null, so pages made this way always have
        // arguments.
        return of(title, clazz, new Bundle());
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentPagerItem(title, clazz.getName(), args);
    }

    // the page width is not used: the adapter keeps ViewPager's default width
    public static FragmentPagerItem of(CharSequence title, float width, Class<? extends Fragment> clazz) {
        return of(title, clazz);
    }

    public static FragmentPagerItem of(CharSequence title, float width, Class<? extends Fragment> clazz, Bundle args) {
        return of(title, clazz, args);
    }

    public CharSequence getTitle() {
        return title;
    }

    public Fragment instantiate(Context context, int position) {
        return Fragment.instantiate(context, className, args);
    }
}
