package com.pelsarix.archive.listener;

import android.view.View;

/**
 * One click listener for several views; onViewClicked tells them apart by id.
 */
public abstract class ClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        onViewClicked(view);
    }

    protected abstract void onViewClicked(View view);
}
