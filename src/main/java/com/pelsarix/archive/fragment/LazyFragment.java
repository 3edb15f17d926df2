/*
 * Base fragment that inflates getLayoutId() and runs three hooks in order: initView and initData
 * once each view lifecycle, and initEvent once after the fragment resumes. With needLazyLoad true,
 * initData runs during onCreateView; with it false, the call waits for the first onResume.
 * onDestroyView clears all three flags, so a recreated view runs every hook again, and it cancels
 * task when one is set.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ThreadUtils;
import com.pelsarix.myutil.log.Logger;

public abstract class LazyFragment extends BaseFragment{
    private static final String TAG = "LazyFragment";

    /**
     * When set, task is passed to ThreadUtils.cancel in onDestroyView.
     */
    protected ThreadUtils.SimpleTask task;
    /**
     * Subclasses set this before onCreateView to choose when initData first runs.
     */
    protected boolean needLazyLoad = true;
    protected boolean isViewInited = false;
    protected boolean isDataLoaded = false;
    protected boolean isEventLoaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug("%s: onCreateView, this = %s", TAG, this);
        View view = inflater.inflate(getLayoutId(), container, false);

        if (!isViewInited) {
            initView(view);
            isViewInited = true;
        }

        // When this is skipped, onResume makes the first initData call instead.
        if (needLazyLoad && !isDataLoaded) {
            initData();
            isDataLoaded = true;
        }

        return view;
    }

    /**
     * layout resource to inflate
     */
    protected abstract int getLayoutId();

    /**
     * view init
     */
    protected void initView(View view) {
        Logger.debug("%s: initView, isViewVisible = %s, this = %s", TAG, isVisible(), this);
    }

    /**
     * data init
     */
    protected void initData() {
        Logger.debug("%s: initData, isViewVisible = %s, this = %s", TAG, isVisible(), this);
    }

    /**
     * event init
     */
    protected void initEvent() {
        Logger.debug("%s: initEvent, isViewVisible = %s, this = %s", TAG, isVisible(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("%s: onResume, isLazyLoaded = %s, this = %s", TAG, isEventLoaded, this);

        if (!isDataLoaded) {
            initData();
            isDataLoaded = true;
        }

        // initEvent only ever runs from here, so events are wired after the view exists and the
        // fragment is resumed.
        if (!isEventLoaded) {
            initEvent();
            isEventLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        Logger.debug("%s: onDestroyView, this = %s", TAG, this);
        if (task != null) {
            ThreadUtils.cancel(task);
        }
        // Resetting the flags here makes the next onCreateView and onResume run initView, initData
        // and initEvent again for the new view.
        isViewInited = false;
        isDataLoaded = false;
        isEventLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.debug("%s: onPause, this = %s", TAG, this);
        super.onPause();
    }

}
