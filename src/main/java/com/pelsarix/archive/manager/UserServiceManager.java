/*
 * Keeps the signed-in user's session and the app's playback and download preferences in one lazily
 * created instance, mirrored in the "ArchiveService" shared preferences. The session is the
 * service bit flags, access token, display name and login ID. loadUserInfo fills the in-memory
 * fields from preferences once, or again when forced, and the save methods write preferences first
 * and then update the fields. The HD flag isHD is derived from the stored Wi-Fi quality, the HD
 * service bits and the network type, and is recomputed in several places. doAutoLogin refreshes
 * the token on a background task at most once per half hour and reports through a login broadcast,
 * while the static dialog helpers send the user to log in, upgrade or download.
 */
package com.pelsarix.archive.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.pelsarix.api881903.API881903Exception;
import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.LoginActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.bean.SystemConfigBean;
import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.dao.PlaylistDao;
import com.pelsarix.archive.helper.NetworkHelper;
import com.pelsarix.archive.listener.DownloadDialogListener;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserServiceManager {

    protected static final String TAG = "UserServiceManager";
    // Preferences
    public static final String USER_PREFS = "ArchiveService";
    /**
     * Holds the service bit flags that isPaidMember and isSubsribeHD test.
     */
    public static final String KEY_SERVICE = "KEY_SERVICE";
    public static final String KEY_AUTOLOGIN = "KEY_AUTOLOGIN";
    public static final String KEY_DISPLAY_NAME = "KEY_DISPLAY_NAME";
    public static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    public static final String KEY_LOGIN_ID = "KEY_LOGIN_ID";
    public static final String KEY_QUALITY_HINT = "KEY_QUALITY_HINT";
    public static final String KEY_PROGRAM_HINT = "KEY_PROGRAM_HINT";
    /**
     * Stored as 1 when HD is wanted and 0 otherwise; every isHD derivation compares it with 1.
     */
    public static final String KEY_AUDIO_QUALITY_WIFI = "KEY_AUDIO_QUALITY_WIFI";
    public static final String KEY_DOWNLOAD_PROGRAM_TYPE = "KEY_DOWNLOAD_PROGRAM_TYPE";
    public static final String KEY_VOLUME = "KEY_VOLUME";
    public static final String KEY_PLAYBACK_SPEED = "KEY_PLAYBACK_SPEED";
    public static final String KEY_AUDIO_OVERLAP = "KEY_AUDIO_OVERLAP";
    public static final String KEY_SLEEP_TIMER_CHOICE = "KEY_SLEEP_TIMER_CHOICE";

    /**
     * Created on first use by getInstance and never cleared.
     */
    private static UserServiceManager instance = null;

    /**
     * Reflects the last loadUserInfo or saveSetting; it is true before either runs.
     */
    public boolean getAutologin() {
        return autologin;
    }

    public boolean getQualityHint() {
        return qualityHint;
    }

    public int getAudioQualityWifi() {
        return audioQualityWifi;
    }

    public int getDownloadProgramType() {
        return downloadProgramType;
    }

    /**
     * The clip player's stored volume, 0 to 1; full (1.0) until one is stored.
     */
    public float getVolume() {
        // Read from preferences on every call rather than kept in a field, as are the other
        // getters that take no cached value.
        return ARApplication.getAppContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getFloat(KEY_VOLUME, 1.0f);
    }

    /**
     * The clips' stored playback speed; normal (1.0) until one is stored.
     */
    public float getPlaybackSpeed() {
        return ARApplication.getAppContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getFloat(KEY_PLAYBACK_SPEED, 1.0f);
    }

    /**
     * Whether the app's sound may play together with other apps' sound; off until set.
     */
    public boolean isAudioOverlap() {
        return ARApplication.getAppContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUDIO_OVERLAP, false);
    }

    public void setAudioOverlap(boolean audioOverlap) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isAudioOverlap sees the new value immediately.
        ARApplication.getAppContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUDIO_OVERLAP, audioOverlap).apply();
    }

    /**
     * What the sleep timer's end stops, as the settings screen lists it; 0 until chosen.
     */
    public int getSleepTimerChoice() {
        return ARApplication.getAppContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getInt(KEY_SLEEP_TIMER_CHOICE, 0);
    }

    public void setSleepTimerChoice(int choice) {
        ARApplication.getAppContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_SLEEP_TIMER_CHOICE, choice).apply();
    }

    /**
     * Persists with commit(), which blocks until written. isHD is not touched here, so each caller
     * sets it itself.
     */
    private void setAudioQualityWifi(int quality, Context aContext) {
        audioQualityWifi = quality;
        SharedPreferences settings = aContext.getSharedPreferences(USER_PREFS, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_AUDIO_QUALITY_WIFI, audioQualityWifi);
        editor.commit();
    }

    /**
     * Without both HD service bits, it shows the upgrade dialog and forces HD off with stored
     * quality 0. With them, it flips isHD and stores 1 or 0. The mobile-data warning appears only
     * when HD is switched on while the active network is Mobile.
     */
    public void toggleHD(Context context) {
        if (!isSubsribeHD()) {
            showUserUpgradeHDDialog(context);
            isHD = false;
            setAudioQualityWifi(0, context);
        } else {
            NetworkHelper.Connectivity conn = NetworkHelper.getActiveNetwork(context);
            // isHD is a Boolean, but the constructor sets it to false, so unboxing here never
            // meets null unless setIsHD(null) is called.
            isHD = !isHD;
            setAudioQualityWifi(isHD ? 1 : 0, context);
            // warn about HD streaming over mobile data
            if (conn == NetworkHelper.Connectivity.Mobile && isHD) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_hint)
                        .setMessage(R.string.dialog_hd_in_mobile_network)
                        .setNegativeButton(R.string.confirm, null)
                        .show();
            }
        }
    }

    // Member variables
    private boolean autologin;
    private boolean qualityHint;
    private int audioQualityWifi;
    private int downloadProgramType;
    /**
     * The four volatile fields are written by saveUserService, which AutoLoginTask calls on its
     * background thread.
     */
    private volatile String displayName;
    private volatile int service;
    /**
     * Built lazily by getConfig and replaced by loadConfig.
     */
    private SystemConfigBean config;
    private volatile Date lastLoginDate;
    private volatile String accessToken;
    private String loginID;
    /**
     * When true, addToDownloadlist asks before downloading instead of acting on
     * downloadProgramType.
     */
    private Boolean showDownloadHint;
    private Boolean isHD;
    /**
     * Non-null while an auto-login is running, so needAutoLogin refuses to start a second one.
     * onPostExecute clears it.
     */
    private AutoLoginTask autologinTask;
    /**
     * The context of the latest doAutoLogin call, held weakly so the task does not keep it alive.
     */
    private WeakReference<Context> weakContext;
    /**
     * Starts null, so the first setActiveNetworkType call with a non-null value always applies.
     */
    private NetworkHelper.Connectivity activeNetworkType;
    /**
     * Set by loadUserInfo; later unforced loads do nothing.
     */
    public Boolean initialized;
    /**
     * 1800 seconds is 30 minutes, the minimum gap needAutoLogin waits between token refreshes.
     */
    public static final int UPDATE_TIME_DIFF_SECOND = 1800;

    /**
     * Sets defaults that hold until loadUserInfo reads preferences: HD off, download hint on,
     * autologin on.
     */
    private UserServiceManager() {
        autologinTask = null;
        showDownloadHint = true;
        initialized = false;
        setIsHD(false);
        autologin = true;

        // In paid-user test mode the service and token are fixed here, and setService and
        // setAccessToken then ignore later values. Because 3 & 3 == 3 and the token is non-empty,
        // isSubsribeHD, isPaidMember and isSessionValid stay true.
        if (AppConfig.IS_PAID_USER) {
            Log.w(TAG, "testing on PAID_USER");
            service = 3;
            accessToken = "accessToken";
        }
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static UserServiceManager getInstance() {
        synchronized (UserServiceManager.class) {
            if (instance == null) {
                instance = new UserServiceManager();
            }
        }
        return instance;
    }

    /**
     * Runs only when forced or not yet initialized. When autologin is stored as true, the saved
     * session is restored; otherwise the in-memory session is dropped and the API cookies are
     * reset. Preferences themselves are left unchanged in both cases.
     */
    public void loadUserInfo(Context aContext, boolean force) {
        if (force || !this.initialized) {
            SharedPreferences settings = aContext.getSharedPreferences(USER_PREFS, 0);

            autologin = settings.getBoolean(KEY_AUTOLOGIN, true);
            if (autologin) {
                setService(settings.getInt(KEY_SERVICE, 0));
                setDisplayName(settings.getString(KEY_DISPLAY_NAME, null));
                setAccessToken(settings.getString(KEY_ACCESS_TOKEN, null));
            } else {
                setService(0);
                setAccessToken(null);
                setDisplayName(null);
                API881903Manager.getInstance().resetCookie();
            }
            // The login ID is restored whether or not autologin is on.
            setLoginID(settings.getString(KEY_LOGIN_ID, null));
            audioQualityWifi = settings.getInt(KEY_AUDIO_QUALITY_WIFI, 0);
            showDownloadHint = settings.getBoolean(KEY_PROGRAM_HINT, true);
            qualityHint = settings.getBoolean(KEY_QUALITY_HINT, true);
            downloadProgramType = settings.getInt(KEY_DOWNLOAD_PROGRAM_TYPE, 0);
            // setActiveNetworkType may set isHD from the stored quality alone. The assignment
            // below runs afterwards and wins, so this order must be kept.
            setActiveNetworkType(NetworkHelper.getActiveNetwork(aContext));
            initialized = true;
            // HD needs both quality 1 and the HD service bits. For example, quality 1 with service
            // 3 gives true, while quality 1 with service 1 gives false.
            isHD = audioQualityWifi == 1
                    && UserServiceManager.this.isSubsribeHD() ? true : false;
        }
    }

    /**
     * Builds a fresh SystemConfigBean from the context and replaces any config already held.
     */
    public void loadConfig(Context context) {
        SystemConfigBean value = new SystemConfigBean(context);
        setConfig(value);
    }

    /**
     * Preferences are written before the fields. An empty token makes isSessionValid false, and
     * logout relies on this. lastLoginDate becomes now, which makes needAutoLogin wait 30 minutes
     * before the next refresh.
     */
    public void saveUserService(String servicesToken, String displayCode,
            int service, Context aContext) {
        SharedPreferences settings = aContext.getSharedPreferences(USER_PREFS, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_DISPLAY_NAME, displayCode);
        editor.putInt(KEY_SERVICE, service);
        editor.putString(KEY_ACCESS_TOKEN, servicesToken);
        editor.commit();
        displayName = displayCode;
        accessToken = servicesToken;
        this.service = service;

        // Test-mode override of the in-memory values only; preferences keep what was passed in.
        if (AppConfig.IS_PAID_USER) {
            Log.w(TAG, "testing on PAID_USER");
            this.service = 3;
            accessToken = "accessToken";
        }

        lastLoginDate = Calendar.getInstance().getTime();
    }

    /**
     * Clears HD and the whole session but keeps the login ID. It then sends the same login
     * broadcast that AutoLoginTask sends.
     */
    public void logout(final Context context) {
        setIsHD(false);
        saveUserService("", "", 0, context);
        Intent intent = new Intent();
        intent.setAction("com.pelsarix.archive.loginbroadcast");
        context.sendBroadcast(intent);
    }

    /**
     * Persists all five settings and mirrors them in fields. The forced loadUserInfo at the end
     * re-reads them, so the isHD value left behind is the one loadUserInfo derives. That reload
     * also drops the in-memory session if autologin was switched off.
     */
    public void saveSetting(Context aContext, boolean autologin, boolean pHint,
            boolean qHint, int wifiQuality, int downloadProgramType) {

        SharedPreferences settings = aContext.getSharedPreferences(
                UserServiceManager.USER_PREFS, 0);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_AUTOLOGIN, autologin);
        editor.putBoolean(KEY_QUALITY_HINT, qHint);
        editor.putBoolean(KEY_PROGRAM_HINT, pHint);
        editor.putInt(KEY_AUDIO_QUALITY_WIFI, wifiQuality);
        editor.putInt(KEY_DOWNLOAD_PROGRAM_TYPE, downloadProgramType);
        editor.commit();
        this.autologin = autologin;
        showDownloadHint = pHint;
        qualityHint = qHint;
        audioQualityWifi = wifiQuality;
        this.downloadProgramType = downloadProgramType;
        Log.d(TAG, "type="+this.activeNetworkType +",audioQualityWifi="+this.audioQualityWifi);
        if (this.activeNetworkType == NetworkHelper.Connectivity.Wifi) {
            isHD = audioQualityWifi == 1 ? true : false;
        }
        loadUserInfo(aContext, true);
    }

    /**
     * Persisted with commit() and kept in memory. logout does not clear it.
     */
    public void saveLoginID(String value, Context aContext) {
        SharedPreferences settings = aContext.getSharedPreferences(USER_PREFS, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_LOGIN_ID, value);
        editor.commit();
        loginID = value;
    }

    /**
     * Needs a valid session and bit 1. With a token, service 1 or 3 gives true and service 2 gives
     * false. Any service with an empty token gives false.
     */
    public Boolean isPaidMember() {
        return (isSessionValid() && ((service & 1)
                == 1)) ? true : false;
    }

    /**
     * Needs both low bits and does not check the session. Service 3 or 7 gives true; 1 or 2 gives
     * false.
     */
    public Boolean isSubsribeHD() {
        return ((service & 3)
                == 3) ? true : false;
    }

    public Boolean isSessionValid() {
        // Both null and the empty string count as no session.
        return (accessToken != null && accessToken.length() > 0) ? true : false;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        // Ignored in paid-user test mode, so the fixed constructor value survives loadUserInfo.
        if (!AppConfig.IS_PAID_USER)
            this.service = service;
    }

    public SystemConfigBean getConfig(Context context) {
        // Loads on first request only; later calls return the same bean until setConfig or
        // loadConfig replaces it.
        if (config == null) {
            this.loadConfig(context);
        }
        return config;
    }

    public void setConfig(SystemConfigBean config) {
        this.config = config;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        // Ignored in paid-user test mode, as setService is.
        if (!AppConfig.IS_PAID_USER)
            this.accessToken = accessToken;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    /**
     * True only with a non-empty token, autologin on and no task running. In addition, either no
     * login has happened in this process or the last one is older than UPDATE_TIME_DIFF_SECOND, as
     * judged by DateUtil.isTimeBeforeNow. lastLoginDate is not stored in preferences, so the first
     * check after start-up with a saved token returns true.
     */
    public Boolean needAutoLogin() {
        if (isSessionValid() && autologin) {
            if ((lastLoginDate == null
                    || DateUtil.isTimeBeforeNow(lastLoginDate,
                            UPDATE_TIME_DIFF_SECOND)) && autologinTask == null) {
                return true;
            }
        }
        return false;
    }

    public void doAutoLogin(Context context) {
        // The context is replaced even when no task starts, so a task already running reports to
        // the newest context.
        this.weakContext = new WeakReference<Context>(context);
        if (needAutoLogin()) {
            autologinTask = new AutoLoginTask();
            // The current token becomes params[0] of doInBackground.
            autologinTask.execute(accessToken);
        }
    }

    public Boolean getShowDownloadHint() {
        return showDownloadHint;
    }

    public void setShowDownloadHint(Boolean showDownloadHint) {
        this.showDownloadHint = showDownloadHint;
    }

    public Boolean getIsHD() {
        return isHD;
    }

    public void setIsHD(Boolean isHD) {
        this.isHD = isHD;
    }

    public void updateNetworkType() {

    }

    /**
     * The program is inserted into the playlist database first, whatever happens next. With the
     * hint on, a dialog that cannot be cancelled asks whether to download now. Otherwise a
     * downloadProgramType of 1 starts the download at once, and any other value leaves the item
     * only queued.
     */
    public void addToDownloadlist(Context context, DownloadDialogListener listener,
            final ProgramBean program, final Date sectionDate,
            final ArrayList<SectionBean> sections, int programIdx, Boolean streamHD) {
        PlaylistDao dao = new PlaylistDao();
        dao.insert(program, sectionDate, sections, programIdx, streamHD);

        if (showDownloadHint) {
            final DialogInterface.OnClickListener dialogListener = new DialogListener(
                    program, sectionDate, sections, listener);
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
               .setTitle(R.string.download_hint_title)
               .setMessage(R.string.download_hint_msg)
               .setNegativeButton(R.string.download_hint_no, dialogListener)
               .setPositiveButton(R.string.download_hint_yes, dialogListener)
               .setCancelable(false);
            builder.show();
            } else if (downloadProgramType == 1) {
                if (listener != null) {
                    listener.downloadNow(program, sectionDate, sections);
                }
            }
    }

    /**
     * Shows the login dialog without a session and the upgrade dialog for a session without bit 1.
     * Paid members see nothing.
     */
    public void showUserAlert(Context context) {
        if (!isSessionValid()) {
            showUserLoginDialog(context);
        } else if (!isPaidMember()) {
            showUserUpgradeDialog(context);
        }
    }

    /**
     * Static and driven only by the given context. The OK button opens the membership subscription
     * page through an ACTION_VIEW intent.
     */
    public static void showUserUpgradeHDDialog(final Context context) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.upgrade_dialog_title)
                .setMessage(R.string.upgrade_hd_msg)
                .setPositiveButton(R.string.upgrade_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("http://apps.radio.example/main/membership/subscribe_archive_mobile.jsp"));
                                context.startActivity(i);
                            }
                        }).setNegativeButton(R.string.cancel, null);
        aBuilder.show();
    }

    /**
     * Same as showUserUpgradeHDDialog except for the message text.
     */
    public static void showUserUpgradeDialog(final Context context) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.upgrade_dialog_title)
                .setMessage(R.string.upgrade_dialog_msg)
                .setPositiveButton(R.string.upgrade_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("http://apps.radio.example/main/membership/subscribe_archive_mobile.jsp"));
                                context.startActivity(i);
                            }
                        }).setNegativeButton(R.string.cancel, null);
        aBuilder.show();
    }

    /**
     * The click handler casts the context to Activity, so a non-Activity context throws on click.
     * LoginActivity is started with request code 0.
     */
    public static void showUserLoginDialog(final Context context) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.login_title)
                .setMessage(R.string.login_dialog_msg)
                .setPositiveButton(R.string.menu_login,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                 ((Activity)context).startActivityForResult(intent, 0);
                            }
                        }).setNegativeButton(R.string.cancel, null);
        aBuilder.show();
    }

    public NetworkHelper.Connectivity getActiveNetworkType() {
        return activeNetworkType;
    }

    /**
     * Acts only when the type changes and tells the API manager the matching network label. On
     * Mobile and Wifi, isHD follows the stored quality without checking the HD bits; any other
     * type leaves isHD unchanged. Switching on a null type after a non-null one throws
     * NullPointerException.
     */
    public void setActiveNetworkType(NetworkHelper.Connectivity networkType) {
        if (activeNetworkType != networkType) {
            activeNetworkType = networkType;
            switch (networkType) {
            case Mobile:
                API881903Manager.getInstance().setNetwork("celluarnetwork");
                isHD = audioQualityWifi == 1 ? true : false;
                break;
            case Wifi:
                API881903Manager.getInstance().setNetwork("wifi");
                isHD = audioQualityWifi == 1 ? true : false;
                break;
            default:
                API881903Manager.getInstance().setNetwork("nonetwork");
                break;
            }
        }
    }

    // async tasks
    private class AutoLoginTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            Object result = null;
            API881903Manager api = API881903Manager.getInstance();
            Bundle userSession;
            try {
                // The refreshed session is saved through saveUserService, which also resets
                // lastLoginDate.
                userSession = api.autoLogin(params[0]);
                UserServiceManager
                        .getInstance()
                        .saveUserService(userSession.getString("token"),
                                userSession.getString("displayName"),
                                userSession.getInt("srevices"), weakContext.get());
            } catch (API881903Exception ax) {
                result = ax;
            } catch (Exception ex) {
                result = ex;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared before anything that can throw, so needAutoLogin can allow a new attempt
            // whatever happens next.
            autologinTask = null;
            try {
                if (result == null) {
                    Log.d(TAG, "autologin success");
                } else if (result instanceof API881903Exception) {
                    API881903Exception ax = (API881903Exception) result;
                    String errorMsg = weakContext.get().getString(
                            ax.getErrorMsgID());
                    Toast.makeText(weakContext.get(), errorMsg,
                            Toast.LENGTH_SHORT).show();
                    UserServiceManager.getInstance().saveUserService("", "",
                            0, weakContext.get());
                } else {
                    String errorMsg = weakContext.get().getString(
                            R.string.login_error_msg_1);
                    Toast.makeText(weakContext.get(), errorMsg,
                            Toast.LENGTH_SHORT).show();
                }
                // The broadcast is sent for success and for both failure kinds.
                Intent intent = new Intent();
                intent.setAction("com.pelsarix.archive.loginbroadcast");
                weakContext.get().sendBroadcast(intent);
            } catch (Exception e) {
                Log.d(TAG, "AutoLoginTask onPostExecute - " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Holds a download request until the hint dialog's button is pressed. Only the positive button
     * hands it to the listener's downloadNow.
     */
    private class DialogListener implements DialogInterface.OnClickListener {

        private ProgramBean program;
        private Date sectionDate;
        private ArrayList<SectionBean>  sections;
        private DownloadDialogListener  listener;

        public DialogListener(ProgramBean program, Date sectionDate,
                ArrayList<SectionBean> sections,
                DownloadDialogListener listener)
        {
            this.sections = sections;
            this.program = program;
            this.sectionDate = sectionDate;
            this.listener = listener;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
            }
            else if (which == DialogInterface.BUTTON_POSITIVE) {
               if (listener != null) {
                listener.downloadNow(program, sectionDate, sections);
               }
            }
        }
    }

}
