/*
 * Asks the user whether to open a video site, keeping the target URL from its arguments. The
 * positive button hands that URL to the host MainActivity, and the negative button dismisses the
 * dialog.
 */
package com.pelsarix.archive.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;

public class VideoDialogFragment extends DialogFragment {

    private String url;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The URL is read when the arguments are set, so args must not be null.
        url = args.getString("url");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msg_open_video_site)
                .setPositiveButton(R.string.text_open, (dialog, id) -> onPositiveClick(dialog, id))
                .setNegativeButton(R.string.text_cancel, (dialog, id) -> onNegativeClick(dialog, id));

        return builder.create();
    }

    private void onPositiveClick(DialogInterface dialogInterface, int which) {
        FragmentActivity activity = getActivity();
        // The host must be a MainActivity; the value 2 is passed on as it stands.
        if (activity != null) {
            ((MainActivity) activity).openContent(2, url);
        }
    }

    private void onNegativeClick(DialogInterface dialogInterface, int which) {
        dismiss();
    }
}
