/*
 * Fragment base that loads data when the fragment is shown through show/hide transactions, tracked
 * in the public hidden flag. After loading it calls tryLazyLoad or loadIfNeeded on each visible
 * child of either lazy type, so nested fragments load top-down, and a fragment whose lazy parent
 * is hidden waits. With the default shouldLoadEveryTime of true, each show reloads; returning
 * false limits loading to the first show.
 */
package com.sellevia.agedcareathome.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class LazyLoad1Fragment extends BaseFragment {
    /**
     * True means hidden. It starts true and stays so until
     * onHiddenChanged(false) arrives.
     */
    public boolean hidden = true;
    private boolean loaded;

    protected abstract void loadData();

    private void dispatchChildLoad() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(!fragments.isEmpty()){
            for (Fragment fragment : fragments) {
                if (fragment instanceof LazyLoad1Fragment) {
                    final LazyLoad1Fragment lazy = (LazyLoad1Fragment) fragment;
                    if (!lazy.hidden)
                        lazy.tryLazyLoad();
                }
                if (fragment instanceof LazyLoad2Fragment) {
                    final LazyLoad2Fragment lazy = (LazyLoad2Fragment) fragment;
                    if (lazy.userVisible)
                        lazy.loadIfNeeded();
                }
            }
        }
    }

    /**
     * No parent counts as visible. A parent of any type other than the two lazy bases counts as
     * not visible.
     */
    private boolean isParentVisible() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return true;
        } else if (parentFragment instanceof LazyLoad2Fragment) {
            final LazyLoad2Fragment lazyParent = (LazyLoad2Fragment) parentFragment;
            if (lazyParent.userVisible)
                return true;
        } else if (parentFragment instanceof LazyLoad1Fragment) {
            final LazyLoad1Fragment lazyParent = (LazyLoad1Fragment) parentFragment;
            if (!lazyParent.hidden)
                return true;
        }
        return false;
    }

    public void tryLazyLoad() {
        if (isParentVisible() && (shouldLoadEveryTime() || !loaded)) {
            loadData();
            loaded = true;
            dispatchChildLoad();
        }
    }

    /**
     * A fragment added already shown gets no onHiddenChanged call, so its first show is handled here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, when the fragment is added already shown, super runs initViews, initData
        // and setListeners; this call then sets hidden to false, and loadData runs with the views
        // ready.
        if (!isHidden()) {
            onHiddenChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            tryLazyLoad();
        }
    }

    /**
     * Override to return false so that data loads only once per instance.
     */
    protected boolean shouldLoadEveryTime() {
        return true;
    }
}
