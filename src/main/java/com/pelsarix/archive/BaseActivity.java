/*
 * Base activity that manages two MaterialDialog slots, a progress-style main dialog and an OK-only
 * message dialog, and shows forced or suggested app update dialogs. Update checks run on resume
 * once the config is loaded, and whenever an update broadcast arrives while the activity is
 * resumed. A dialog requested after the instance state was saved is deferred until
 * onResumeFragments. Below API 23, a separate local broadcast opens a certificate warning page at
 * most once per process. The static flags are shared by every subclass instance.
 */
package com.pelsarix.archive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelsarix.archive.manager.AppConfig;
import com.pelsarix.archive.util.ExternalLinks;
import com.pelsarix.myutil.log.Logger;

public class BaseActivity extends AppCompatActivity
{
    /**
     * Holds the progress-style dialog built by showContentDialog. dismissMainDialog sets it back
     * to null.
     */
    protected MaterialDialog mainDialog;
    protected MaterialDialog messageDialog;
    /**
     * True from onSaveInstanceState until the next onResumeFragments. While it is set, update
     * dialogs are not shown but recorded in pendingUpdateDialog.
     */
    private boolean stateSaved = false;
    private boolean pendingUpdateDialog = false;

    private static boolean updateDialogShown = false;       // once the update dialog has been shown, onResume no longer checks for updates
    private static boolean sslWarningShown = false;         // to check if SSL warning was shown, therefore no repeated show

    protected void dismissMainDialog()
    {
        // Dismisses the dialog only if it is visible, then drops the reference in every non-null
        // case. A later showContentDialog therefore builds a fresh dialog instead of reusing this
        // one's builder.
        if (mainDialog != null)
        {
            if (mainDialog.isShowing())
                mainDialog.dismiss();
            mainDialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        dismissMainDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {
            // Paired with the registration in onResume, so update broadcasts are handled only
            // while this activity is in the foreground. A failure is logged and otherwise ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }
        catch (Exception e)
        {
            Logger.debug(e.getMessage());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            IntentFilter updateFilter = new IntentFilter("app_config_updated_broadcast");
            LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, updateFilter);
        }
        catch (Exception e)
        {
            Logger.debug(e.getMessage());
        }


        // Skipped until the config has loaded, and skipped for the rest of the process once any
        // update dialog has been shown. Broadcasts still reach updateReceiver either way.
        if (AppConfig.getInstance().isConfigLoaded() && ! updateDialogShown)
        {
            checkForcedUpdate();
        }
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();

        // Runs after onResume. A dialog deferred during saved state is re-evaluated through
        // checkForcedUpdate against the current config; the original forced flag is not replayed.
        stateSaved = false;

        // show the update dialog that was postponed while the state was saved
        if (pendingUpdateDialog)
            checkForcedUpdate();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }


    // to register SSL expired message receiver for displaying SSL expired warning on older OS
    @Override
    protected void onStart()
    {
        super.onStart();
        // Registered in onStart and removed in onStop, so the warning can appear whenever the
        // activity is visible, even while paused.
        if (Build.VERSION.SDK_INT < 23)
        {
            try
            {
                IntentFilter sslErrorFilter = new IntentFilter("com.pelsarix.archive.sslcertexpiredbroadcast");
                LocalBroadcastManager.getInstance(this).registerReceiver(sslReceiver, sslErrorFilter);
            }
            catch (Exception e)
            {
                Logger.debug(e.getMessage());
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (Build.VERSION.SDK_INT < 23)
        {
            try
            {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(sslReceiver);
            }
            catch (Exception e)
            {
                Logger.debug(e.getMessage());
            }
        }
    }

    // show message dialog unless one is already showing
    protected void showMessageDialog(@StringRes int title, @StringRes int message, boolean cancelAble)
    {
        if (messageDialog == null || !messageDialog.isShowing())
            showConfigurableDialog(title, message, cancelAble, true);
    }

    protected void showConfigurableDialog(@StringRes int title, @StringRes int message, boolean cancelAble, boolean dismissExisting)
    {
        // When dismissExisting is false, an open dialog stays on screen and messageDialog then
        // refers only to the newly shown one.
        if (dismissExisting && messageDialog != null && messageDialog.isShowing())
            messageDialog.dismiss();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title);
        builder.content(message);
        builder.cancelable(cancelAble);
        builder.canceledOnTouchOutside(cancelAble);
        builder.positiveText(R.string.common_ok);
        messageDialog = builder.show();
    }

    protected void showContentDialog(String title, String message, boolean secondary, boolean keepAlive)
    {
        // dismissMainDialog nulls mainDialog, so the reuse branch below runs only when a dialog
        // exists but is not showing.
        if (mainDialog != null && mainDialog.isShowing())
            dismissMainDialog();

        // The reused builder keeps its earlier progress style and cancelable setting. The
        // secondary and keepAlive arguments take effect only when a new builder is created.
        if (mainDialog != null)
        {
            // reuse the builder of the existing dialog
            MaterialDialog.Builder builder = mainDialog.getBuilder();
            builder.title(title);
            builder.content(message);
            mainDialog = builder.show();
        }
        else
        {
            // first dialog
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(title);
            builder.content(message);
            builder.progressIndeterminateStyle(secondary);
            builder.progress(true, 0);
            // keepAlive maps directly to cancelable, so passing true lets the back key dismiss the
            // progress dialog.
            builder.cancelable(keepAlive);
            mainDialog = builder.show();
        }
    }

    // show non-cancelable update dialog; only the suggested update dialog has a negative button
    private void showUpdateDialog(boolean forced)
    {
        AppConfig config = AppConfig.getInstance();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.app_update_title);
        builder.content(R.string.app_update_message);
        builder.positiveText(R.string.common_ok);
        builder.onPositive((dialog, which) ->
        {
            // The URL is read when the button is tapped, not when the dialog is built. A null or
            // empty URL falls back to the store page.
            String url = config.getUpdateUrl();
            if (TextUtils.isEmpty(url))
                ExternalLinks.openStorePage(BaseActivity.this);
            else
                ExternalLinks.openUrl(BaseActivity.this, url);

            // dismiss update suggested dialog
            if (! forced)
            {
                // Both buttons of the suggested dialog mark the suggestion as skipped before
                // closing it.
                config.skipSuggestedUpdate();
                dialog.dismiss();
            }
        });
        // With auto-dismiss off, tapping OK on the forced dialog opens the link but leaves the
        // dialog up. Because cancelable is false, back and outside taps cannot close it either.
        builder.autoDismiss(false);
        builder.cancelable(false);
        if (! forced)
        {
            builder.negativeText(R.string.app_update_later);
            builder.onNegative((dialog, which) ->
            {
                config.skipSuggestedUpdate();
                dialog.dismiss();
            });
        }
        builder.show();
    }

    private void requestUpdateDialog(boolean forced)        // postpones the dialog while the instance state is saved
    {
        // Example: an update broadcast that arrives after onSaveInstanceState only sets
        // pendingUpdateDialog. updateDialogShown stays false until a dialog is actually shown.
        if (stateSaved)
        {
            pendingUpdateDialog = true;
        }
        else
        {
            showUpdateDialog(forced);
            pendingUpdateDialog = false;
            updateDialogShown = true;
        }
    }

    protected void checkForcedUpdate()        // shows the forced or suggested update dialog if needed
    {
        AppConfig config = AppConfig.getInstance();
        // The force flag takes precedence: if both flags are set, only the forced dialog is
        // requested.
        if (config.isForceUpdateRequired())
        {
            requestUpdateDialog(true);
        }
        else if (config.isUpdateSuggested())        // check force update before suggested update
        {
            requestUpdateDialog(false);
        }
    }

    // receiver for app update status broadcast
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast carrying the force extra requests the forced dialog without consulting
            // AppConfig. Any other broadcast re-runs the config check, which may request nothing.
            if (intent.getBooleanExtra("args_is_show_force_update", false))
            {
                requestUpdateDialog(true);
            }
            else
            {
                checkForcedUpdate();
            }
        }
    };

    private BroadcastReceiver sslReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Repeats the registration condition, so the receiver acts only on API levels below
            // 23.
            if (Build.VERSION.SDK_INT < 23)
            {
                // The static flag limits the warning page to one launch per process across all
                // activities. It is set before startActivity.
                if (! sslWarningShown)
                {
                    sslWarningShown = true;
                    Intent webIntent = WebViewActivity.createIntent(BaseActivity.this, "ssl_cert_expired",
                            com.pelsarix.archive.config.AppConfig.page("http://event.example/cert/archive/guide_archive.html"));
                    startActivity(webIntent);
                }
            }
        }
    };
}
