/*
 * Tells the quick adapter's diff how to compare old and new lists of ProgramListBean entries, so
 * that only changed rows are rebound. areItemsTheSame decides identity. areContentsTheSame is
 * consulted only for pairs that match, and decides whether the row must be redrawn.
 */
package com.pelsarix.archive.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;

import java.util.List;

public class FavoriteListDiffCallback extends BaseQuickDiffCallback<ProgramListBean> {
    public FavoriteListDiffCallback(@Nullable List<ProgramListBean> newData) {
        super(newData);
    }

    @Override
    protected boolean areContentsTheSame(@NonNull ProgramListBean oldItem, @NonNull ProgramListBean newItem) {
        return (TextUtils.equals(oldItem.getCategoryId(), newItem.getCategoryId())) &&
                TextUtils.equals(oldItem.getProgramName(), newItem.getProgramName()) &&
                TextUtils.equals(oldItem.getProgramHost(), newItem.getProgramHost()) &&
                TextUtils.equals(oldItem.getLatestDate(), newItem.getLatestDate()) &&
                oldItem.getLicensedContent() == newItem.getLicensedContent();
    }

    @Override
    protected boolean areItemsTheSame(@NonNull ProgramListBean oldItem, @NonNull ProgramListBean newItem) {
        return oldItem.getProgramId() == newItem.getProgramId() && oldItem.isSelecting() == newItem.isSelecting();
    }
}
