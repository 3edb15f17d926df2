/*
 * Pull-to-refresh header based on SmartRefreshLayout's ClassicsHeader that shows the app's own
 * strings for each refresh state. Every constructor calls initStrings after the superclass
 * constructor, so the superclass's default labels are overwritten.
 */
package com.pelsarix.myutil;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.header.ClassicsHeader;

public class MyClassicHeader extends ClassicsHeader {

    public MyClassicHeader(Context context) {
        super(context);
        initStrings();
    }

    /**
     * Writes directly to the superclass's protected label fields, one for each state: pulling,
     * refreshing, loading, release, finished and failed.
     */
    public void initStrings() {
        super.mTextPulling = getContext().getString(R.string.smart_refresh_pull_down);
        super.mTextRefreshing = getContext().getString(R.string.smart_refresh_pulling_down);
        super.mTextLoading = getContext().getString(R.string.smart_refresh_refresh_data);
        super.mTextRelease = getContext().getString(R.string.smart_refresh_releasing);
        super.mTextFinish = getContext().getString(R.string.smart_refresh_update_succ);
        super.mTextFailed = getContext().getString(R.string.smart_refresh_update_fail);
    }

    public MyClassicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStrings();
    }

    public MyClassicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initStrings();
    }
}
