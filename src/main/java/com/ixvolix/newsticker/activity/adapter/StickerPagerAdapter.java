/*
 * Builds one StickerFragment per entry of a BannerSource and hands the fragments to a ViewPager
 * through FragmentPagerAdapter. getItem reads the entry's StickerType and passes the selection and
 * add-DIY listeners stored at that moment; special types also get the unlock listener, if one is
 * set. Because these listeners are read only when a page is created, they must be set before pages
 * are built; only setPageListener also updates the page already showing. setPrimaryItem keeps the
 * visible fragment for getCurrentFragment, and the DIY page is remembered so refreshDiy can toggle
 * its edit mode.
 */
package com.ixvolix.newsticker.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.cache.item.CacheItem;
import app.cache.source.BannerSource;
import app.cache.type.StickerType;
import app.sticker2.StickerFragment;

/**
 * Data adapter of pager for chooseing stickers
 */
public class StickerPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private BannerSource stickerSource;
    private StickerFragment currentFragment;
    private StickerFragment diyFragment;
    private StickerFragment.OnAddDiyListener pageCallback;
    private StickerFragment.OnSelectionListener pageListener;
    private StickerFragment.OnUnlockListener fragmentListener;

    public StickerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        stickerSource = new BannerSource(context, true, true);
    }

    @Override
    public int getCount() {
        // Yields no pages when there is no source.
        if (stickerSource != null) {
            return stickerSource.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        Log.e("StickerNewPagerAdapter", "finalize:=============adapter ");
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast relies on getItem creating only StickerFragment pages.
        currentFragment = (StickerFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {

        // The entry's category decides which sticker type the new page shows.
        CacheItem prototype = (CacheItem) stickerSource.getSourceAt(position);
        StickerType curStickerType = prototype.getCategory();

        StickerFragment stickerFragment = new StickerFragment();
        stickerFragment.setStickerType(curStickerType, position);
        stickerFragment.setSelectionListener(pageListener);
        stickerFragment.setAddDiyListener(pageCallback);

        if (curStickerType == StickerType.DIY) {
            // If several DIY pages are created, only the latest one is kept.
            diyFragment = stickerFragment;
        } else if (curStickerType.isSpecial()) {
            if (fragmentListener != null) {
                stickerFragment.setUnlockListener(fragmentListener);
            }
        }

        return stickerFragment;
    }

    public void reset() {
    }

    public StickerFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setFragmentListener(StickerFragment.OnUnlockListener l) {
        fragmentListener = l;
    }

    public void setPageListener(StickerFragment.OnSelectionListener listener) {
        pageListener = listener;
        // Only the current page gets the new listener; other pages already created keep the one
        // they were given.
        if (currentFragment != null) {
            currentFragment.setSelectionListener(listener);
        }
    }

    public void setPageCallback(StickerFragment.OnAddDiyListener callback) {
        pageCallback = callback;
    }

    /**
     * Does nothing until a DIY page has been created.
     */
    public void refreshDiy() {
        if (diyFragment != null) {
            diyFragment.toggleEditMode();
        }
    }
}
