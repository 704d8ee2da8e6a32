/*
 * Supplies fragments to a ViewPager from a FragmentPagerItems list, creating each page's fragment
 * on first request and caching it by position. Two caches are kept: fragmentArray holds strong
 * references for as long as the adapter lives and is exposed through getFragments, while holder
 * holds weak references only for pages currently instantiated, which getPage reads. Titles come
 * straight from the page items.
 */
package com.garnevan.adelica.Adapters;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garnevan.adelica.Models.FragmentPagerItem;
import com.garnevan.adelica.Models.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;
    /**
     * Weak references keyed by position for pages currently attached; destroyItem removes them.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> holder;
    /**
     * Strong cache filled by both getItem and instantiateItem; nothing in this class removes
     * entries, so a fragment stays reachable after its page is destroyed.
     */
    private SparseArrayCompat<Fragment> fragmentArray;
    public SparseArrayCompat<Fragment> getFragments()
    {
        return fragmentArray;
    }
    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.fragmentArray = new SparseArrayCompat<>();
        this.pages = pages;
        this.holder = new SparseArrayCompat<>(pages.size());
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the cached fragment if there is one, so repeated calls for a position give the
        // same instance.
        Fragment fragment = fragmentArray.get(position);
        if(fragment!=null)
            return fragmentArray.get(position);

        FragmentPagerItem item = getPagerItem(position);
        // On first request the fragment is built from the page item's description using the
        // pager's context.
        fragment=item.instantiate(pages.getContext(), position);
        fragmentArray.put(position,fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object instantiateItem = super.instantiateItem(container, position);
        // Both caches are updated with the instance actually returned for display, which may
        // differ from any earlier getItem result.
        if(instantiateItem instanceof Fragment){
            holder.put(position, new WeakReference<Fragment>((Fragment) instantiateItem));
            fragmentArray.put(position, (Fragment) instantiateItem); // a restored page comes back without getItem
        }
        return instantiateItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the weak entry is dropped; the strong cache keeps the fragment.
        holder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * Returns null when the page has not been instantiated, has been destroyed, or its fragment
     * has been garbage collected.
     */
    public Fragment getPage(int position) {
        WeakReference<Fragment> weakReference = holder.get(position);
        return weakReference != null ? weakReference.get() : null;
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pages.get(position);
    }

}
