/*
 * Base for fragments that share one cached host activity, a single reusable progress dialog and
 * network-status toasts. The activity reference is set in onAttach and cleared in onDetach. The
 * dialog helpers read it, so they must run only while the fragment is attached.
 */
package com.pelsarix.archive.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.pelsarix.archive.R;
import com.pelsarix.archive.helper.NetworkHelper;

public class BaseFragment extends Fragment {
    protected FragmentActivity activity;
    /**
     * The one dialog this fragment shows; a non-null value that is no longer showing is reused by
     * showDialogWithOptions.
     */
    protected MaterialDialog dialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * Nulls the reference even when the dialog was already hidden, so the next show call builds a
     * new one.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    protected void showErrorDialog() {
        showDialog(activity.getString(R.string.stream_load_failed_title),
                   activity.getString(R.string.stream_load_failed_message),
                   false);
    }

    protected void showDialog(String title, String content, boolean cancelable) {
        showDialogWithOptions(title, content, cancelable, true);
    }

    protected void showDialogWithOptions(String title,
                                         String content,
                                         boolean cancelable,
                                         boolean cancelOnTouchOutside) {
        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
        }
        // Reached only when the stored dialog is no longer showing, since a showing one was
        // cleared above. Its builder is reused with only the title and content changed, so the
        // cancelable and outside-touch arguments keep their earlier values.
        if (dialog != null) {
            MaterialDialog.Builder builder = dialog.getBuilder();
            builder.title(title);
            builder.content(content);
            dialog = builder.show();
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(title);
            builder.content(content);
            builder.cancelable(cancelable);
            // Indeterminate progress spinner under the content.
            builder.progress(true, 0);
            builder.canceledOnTouchOutside(cancelOnTouchOutside);
            dialog = builder.show();
        }
    }

    /**
     * Toast about connecting or failure; does nothing when detached. Unlike
     * showNetworkStatusToast, success here reports connecting rather than connected.
     */
    protected void showNetworkToast() {
        if (getActivity() == null) {
            return;
        }
        if (NetworkHelper.isNetworkReachableWithAlert(getActivity(), false)) {
            ToastUtils.showShort(R.string.network_connecting);
        } else {
            ToastUtils.showShort(R.string.network_connecting_fail);
        }
    }

    protected void showNetworkStatusToast() {
        if (getActivity() == null) {
            return;
        }
        if (NetworkHelper.isNetworkReachableWithAlert(getActivity(), false)) {
            ToastUtils.showShort(R.string.network_connected);
        } else {
            ToastUtils.showShort(R.string.network_connecting_fail);
        }
    }
}
