/*
 * A headless fragment found under one fixed tag. setRetainInstance keeps this object, and so its
 * fields, across activity recreation, which gives ImageCache.getInstance and the picker one shared
 * holder. Its fields are plain references that callers set and read with no locking.
 */
package com.evmevik.messenger.chat.gallery.utils;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * A fragment without a view that outlives configuration changes: it keeps the picker's image list
 * and its thumbnail cache, so a rotated picker needs neither the media store nor the files again.
 */
public class RetainFragment extends Fragment {
    private static final String TAG = "RetainFragment";

    private List<MediaItem> selectedItems;
    ImageCache imageCache;

    /**
     * Finds the fragment or adds it. Added from the main thread, it is in place at once, so a
     * later look-up from a worker thread finds it.
     */
    public static RetainFragment getInstance(FragmentManager fragmentManager) {
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, instead of throwing.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Runs the add now, so a second getInstance in the same pass finds the fragment
                // instead of adding a duplicate.
                fragmentManager.executePendingTransactions();
            }
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment and its cache would be created again on every rotation.
        setRetainInstance(true);
    }

    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<MediaItem> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
