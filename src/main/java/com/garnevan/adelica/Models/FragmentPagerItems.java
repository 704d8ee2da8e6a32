/*
 * Builds a FragmentPagerItems list through a fluent Creator. Each add call turns a title and a
 * Fragment class into a FragmentPagerItem and appends it to one shared list. The title is given
 * directly or as a string resource, and a width and an argument Bundle are optional. Creator owns
 * that single list from construction on, and create hands back that same instance rather than a
 * copy.
 */
package com.garnevan.adelica.Models;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

public class FragmentPagerItems extends PagerItems<FragmentPagerItem> {

    public FragmentPagerItems(Context context) {
        super(context);
    }

    /**
     * Shorthand for new Creator(context), so a chain can start with
     * FragmentPagerItems.with(context).
     */
    public static Creator with(Context context) {
        return new Creator(context);
    }

    public static class Creator {

        /**
         * Created once in the constructor, appended to by every add and returned by create, so
         * adds made after create still change the list already handed out.
         */
        private final FragmentPagerItems items;

        public Creator(Context context) {
            items = new FragmentPagerItems(context);
        }

        /**
         * Resource-id overloads resolve the title with getString before building the item. An id
         * with no matching string makes getString throw Resources.NotFoundException.
         */
        public Creator add(@StringRes int resId, Class<? extends Fragment> clazz) {
            return add(FragmentPagerItem.of(items.getContext().getString(resId), clazz));
        }

        public Creator add(@StringRes int resId, Class<? extends Fragment> clazz, Bundle args) {
            return add(FragmentPagerItem.of(items.getContext().getString(resId), clazz, args));
        }

        public Creator add(@StringRes int resId, float width, Class<? extends Fragment> clazz) {
            return add(FragmentPagerItem.of(items.getContext().getString(resId), width, clazz));
        }

        public Creator add(@StringRes int resId, float width, Class<? extends Fragment> clazz, Bundle args) {
            return add(FragmentPagerItem.of(items.getContext().getString(resId), width, clazz, args));
        }

        public Creator add(CharSequence title, Class<? extends Fragment> clazz) {
            return add(FragmentPagerItem.of(title, clazz));
        }

        public Creator add(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
            return add(FragmentPagerItem.of(title, clazz, args));
        }

        /**
         * Every other add overload ends here; returning this lets calls be chained.
         */
        public Creator add(FragmentPagerItem item) {
            items.add(item);
            return this;
        }

        public FragmentPagerItems create() {
            return items;
        }

    }

}
