/*
 * Fragment base that loads data when setUserVisibleHint marks it as the page the user sees.
 * Loading needs three things: onActivityCreated has run, the hint is true, and the parent is
 * visible. The hint may arrive before or after onActivityCreated, and whichever comes second
 * triggers loadIfNeeded. After loading, it passes the load on to each visible child of either lazy
 * type.
 */
package com.sellevia.agedcareathome.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class LazyLoad2Fragment extends BaseFragment {
    public boolean userVisible;
    private boolean loaded;
    private boolean activityCreated;

    protected abstract void lazyLoad();

    private void dispatchChildLoad() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(!fragments.isEmpty()){
            for (Fragment fragment : fragments) {
                if (fragment instanceof LazyLoad2Fragment) {
                    final LazyLoad2Fragment lazy = (LazyLoad2Fragment) fragment;
                    if (lazy.userVisible)
                        lazy.loadIfNeeded();
                }
                if (fragment instanceof LazyLoad1Fragment) {
                    final LazyLoad1Fragment lazy = (LazyLoad1Fragment) fragment;
                    if (!lazy.hidden)
                        lazy.tryLazyLoad();
                }
            }
        }
    }

    private void tryLazyLoad() {
        if (activityCreated && userVisible) {
            loadIfNeeded();
        }
    }

    private boolean isParentVisible() {
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            return true;
        } else if (fragment instanceof LazyLoad2Fragment) {
            final LazyLoad2Fragment lazyParent = (LazyLoad2Fragment) fragment;
            if (lazyParent.userVisible)
                return true;
        } else if (fragment instanceof LazyLoad1Fragment) {
            final LazyLoad1Fragment lazyParent = (LazyLoad1Fragment) fragment;
            if (!lazyParent.hidden)
                return true;
        } else {
            // Unlike in LazyLoad1Fragment, a parent of any other type counts as visible here.
            return true;
        }
        return false;
    }

    public void resetLoaded() {
        this.loaded = false;
    }

    protected void resetLoadState() {
        resetLoaded();
    }

    protected void prepareRefresh() {
        resetLoaded();
    }

    /**
     * Reloads at once; the loaded flag is cleared first.
     */
    public void onRefresh() {
        // This load skips the visibility checks, sends nothing to child fragments and leaves
        // loaded false, so the next loadIfNeeded loads again.
        resetLoaded();
        lazyLoad();
    }

    public void refresh() {
        onRefresh();
    }

    public void reloadOrders() {
        onRefresh();
    }

    /**
     * Called when a visible fragment becomes invisible.
     */
    protected void onLazyStop() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        tryLazyLoad();
    }

    public void loadIfNeeded() {
        if (activityCreated && userVisible && isParentVisible() && (shouldLoadEveryTime() || !loaded)) {
            lazyLoad();
            loaded = true;
            dispatchChildLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This is checked before userVisible is updated, so onLazyStop fires only on a change from
        // true to false, not on repeated false hints.
        if (userVisible && !isVisibleToUser) {
            onLazyStop();
        }
        this.userVisible = isVisibleToUser;
        tryLazyLoad();
    }

    /**
     * Returning false limits loading to the first time; resetLoaded, onRefresh and their aliases
     * lift that limit.
     */
    protected boolean shouldLoadEveryTime() {
        return true;
    }
}
