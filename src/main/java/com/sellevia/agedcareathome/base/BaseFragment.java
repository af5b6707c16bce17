/*
 * Base fragment that takes its view from createView and, once that view exists, runs initViews,
 * initData and setListeners in that order. It also keeps the host activity for the toast helpers.
 */
package com.sellevia.agedcareathome.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sellevia.agedcareathome.util.ToastUtils;

/**
 * Base for fragments: createView supplies the view, then the init hooks run once that view
 * exists.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreate from getActivity(); it is null before then, so the toast helpers depend on
     * onCreate having run.
     */
    protected Activity activity;

    protected abstract View createView(LayoutInflater inflater,
                                              ViewGroup container);

    protected abstract void initViews(View view);

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Optional hook with an empty default; it runs last, after initData.
     */
    protected void setListeners() {}

    public void toastShort(String msg){
        ToastUtils.showShort(activity, msg);
    }

    public void toastLong(String msg){
        ToastUtils.showLong(activity, msg);
    }

    public void showToast(String msg) { toastShort(msg); }
    public void showMessage(String msg) { toastShort(msg); }
    public void showHint(String msg) { toastShort(msg); }
    public void showLongToast(String msg) { toastLong(msg); }
    public void showShortToast(String msg) { toastShort(msg); }
    public void showError(String msg) { toastShort(msg); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // savedInstanceState is not passed to createView; subclasses receive it later through
       // initData.
       return createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData(savedInstanceState);
        setListeners();
    }
}
