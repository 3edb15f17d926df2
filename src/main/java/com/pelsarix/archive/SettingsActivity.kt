/*
 * Renders the settings screen and writes the user's choices back to UserServiceManager. Most
 * preferences are copied into fields when the activity is constructed, changed in memory by
 * switches and dialogs, and saved together in onPause; only the audio-overlap switch saves at
 * once. updateAccountInfo redraws the account row, the guest-only visibility and the
 * content-update status. It runs on resume, after logout, after the update button and whenever
 * ContentUpdateReceiver fires; that receiver is registered in onCreate and unregistered in
 * onDestroy. The sleep timer and alarm dialogs open only for paid members; other users get
 * showUserAlert instead.
 */
package com.pelsarix.archive

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.pelsarix.archive.config.AppConfig
import com.pelsarix.archive.databinding.ActivitySettingsBinding
import com.pelsarix.archive.helper.AnalyticsEvent
import com.pelsarix.archive.listener.OnDataDidUpdateListener
import com.pelsarix.archive.manager.UserServiceManager
import com.pelsarix.archive.manager.Analytics
import com.pelsarix.archive.manager.ContentUpdateManager
import com.pelsarix.archive.manager.SleepTimerManager
import com.pelsarix.archive.network.api.ApiClient
import com.pelsarix.archive.util.AppIcons
import com.pelsarix.archive.util.DateUtil
import com.pelsarix.archive.util.ExternalLinks
import com.pelsarix.archive.util.TimeFormatter
import com.pelsarix.archive.receiver.ContentUpdateReceiver
import com.pelsarix.archive.retrofit.response.restful.DummyResponse
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback
import com.pelsarix.archive.view.CustomAlarmView
import com.pelsarix.myutil.AccessibilityUtils
import com.pelsarix.myutil.BatteryOptimizationUtils
import com.pelsarix.myutil.ClickableTextSpan
import com.pelsarix.myutil.TextLinkUtils
import com.pelsarix.myutil.log.Logger

import java.util.Date

class SettingsActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivitySettingsBinding

    /**
     * These fields are read once, when the activity instance is created, and act as the working
     * copy for the screen. Edits to them are not stored until onPause calls saveSetting and
     * setSleepTimerChoice.
     */
    private var autoLogin = UserServiceManager.getInstance().getAutologin()
    private var transmissionHint = UserServiceManager.getInstance().getShowDownloadHint()
    private var qualityHint = UserServiceManager.getInstance().getQualityHint()
    private var audioOverlap = UserServiceManager.getInstance().isAudioOverlap()
    /**
     * Index into the two-item dialog in showSleepTimerChoiceDialog; trackSleepTimerSetting reports
     * 0 as the finish-song option and any other value as the stop option.
     */
    private var sleepTimerChoice = UserServiceManager.getInstance().getSleepTimerChoice()
    /**
     * 0 shows the AAC+ 32k label and any other value shows the MP3 128k label, both here and in
     * showQualityHint.
     */
    private var programChoice = UserServiceManager.getInstance().getDownloadProgramType()

    /**
     * Set in registerContentUpdateReceiver during onCreate and released in onDestroy, so the
     * registration spans the activity's lifetime.
     */
    private lateinit var contentUpdateReceiver: ContentUpdateReceiver

    companion object {
        private const val TNC_URL = "https://www.radio-station.example/main/projects/iPhone/archive/tou.html"
    }

    /**
     * A singleton object that keeps no reference to the activity, so the dialog callback cannot
     * hold the screen. Index 0 cancels the timer. For any other index the minutes come from the
     * option's digits, e.g. "30 min" becomes "30" and then 30. Options past index 0 must contain
     * digits, or toInt throws NumberFormatException.
     */
    object SleepTimerChoiceListener : MaterialDialog.ListCallbackSingleChoice {
        override fun onSelection(dialog: MaterialDialog, view: View?, i: Int, text: CharSequence): Boolean {
            if (i == 0) SleepTimerManager.cancel()
            else {
                // the option text carries the number of minutes
                val time = text.toString().replace("[^0-9]".toRegex(), "").toInt()
                Analytics.trackEvent(AnalyticsEvent.SETTINGS, AnalyticsEvent.SETTINGS_SLEEP_TIMER, time.toString())
                // Both the chosen index and the parsed minutes are passed, so the index can be
                // restored later through getSelectedIndex in showSleepTimerDialog.
                SleepTimerManager.start(i, time)
            }
            // Returning true accepts the selection in the single-choice dialog.
            return true
        }
    }

    /**
     * Only success is handled here, by logging; every other outcome is left to BaseCallback.
     */
    class LogoutCallback internal constructor() : BaseCallback<DummyResponse>() {
        override fun onSuccess(response: DummyResponse) {
            Logger.info("doLogout, onSuccess")
        }
    }

    /**
     * The server logout request is built with the current access token before the local session is
     * ended. updateAccountInfo(true) then redraws the screen as a guest and announces the logout
     * for accessibility.
     */
    private fun logout() {
        ApiClient.getService().logout(UserServiceManager.getInstance().getAccessToken()).enqueue(LogoutCallback())
        UserServiceManager.getInstance().logout(this)
        updateAccountInfo(true)
    }

    @SuppressLint("SetTextI18n")
    private fun addVersionView() {
        val inflater = layoutInflater
        // Inflated against baseLayout for its layout params but not attached, then added by
        // addView at the end, so the version row comes after the existing children.
        val view = inflater.inflate(R.layout.activity_settings_item_version, binding.baseLayout, false)
        view.findViewById<TextView>(R.id.version)!!.text = getString(R.string.settings_version) + " 1.3.19"
        val termOfUseText = view.findViewById<TextView>(R.id.term_of_use)!!
        // The notice text must contain the terms string exactly, because makeLink turns that same
        // substring into the clickable span.
        termOfUseText.text = String.format("%s %s", getString(R.string.common_notice), getString(R.string.user_manual_tnc))
        // Only the terms text inside the notice becomes a link; it opens the terms page.
        TextLinkUtils.makeLink(termOfUseText, getString(R.string.user_manual_tnc), object : ClickableTextSpan.Listener {
            override fun onTextClick(text: String) {
                Analytics.logEvent(R.string.about_tnc)
                ExternalLinks.openUrl(this@SettingsActivity, TNC_URL)
            }
        })
        binding.baseLayout.addView(view)
    }

    /**
     * Each checkbox gets its stored value before its listener is set. That way the initial
     * isChecked does not fire the listener or send analytics.
     */
    private fun bindSettings() {
        binding.autoLoginCB.isChecked = autoLogin
        binding.autoLoginCB.setOnCheckedChangeListener { _, isChecked ->
            autoLogin = isChecked
            Analytics.trackEvent(AnalyticsEvent.SETTINGS, AnalyticsEvent.SETTINGS_AUTO_LOGIN, if (autoLogin) getString(R.string.common_on) else getString(R.string.common_off))
        }
        binding.transmissionHintCB.isChecked = transmissionHint
        binding.transmissionHintCB.setOnCheckedChangeListener { _, isChecked ->
            transmissionHint = isChecked
            // The streaming quality row is shown only while the transmission hint is off.
            if (transmissionHint) binding.programChoice.visibility = View.GONE
            else binding.programChoice.visibility = View.VISIBLE
            trackStreamingSetting()
        }
        // The same visibility rule is applied once at bind time, since the listener fires only on
        // later changes.
        if (transmissionHint) binding.programChoice.visibility = View.GONE
        else binding.programChoice.visibility = View.VISIBLE
        binding.programChoice.text = (getString(R.string.settings_streaming_quality) + " - " +
                (if (programChoice == 0) getString(R.string.settings_streaming_aac_plus_32k)
                else getString(R.string.settings_streaming_mp3_128k)))
        binding.qualityHintCB.isChecked = qualityHint
        binding.qualityHintCB.setOnCheckedChangeListener { _, isChecked ->
            qualityHint = isChecked
            trackSleepTimerSetting()
        }
        // Battery optimization exemption exists only from API 23 (M), so the row is hidden on
        // older devices; onResume uses the same version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) binding.batterySettingContainer.visibility = View.GONE
        // useInput is false, so this call only sets the hint text and description, with no save or
        // announcement. The switch is then checked before its listener exists.
        setAudioOverlap(audioOverlap, false)
        binding.audioSwitch.isChecked = audioOverlap
        binding.audioSwitch.setOnCheckedChangeListener { _, isChecked -> setAudioOverlap(isChecked, true) }

        //do not display sleep timer & alarm for guest user.
        if (UserServiceManager.getInstance().isSessionValid()) {
            binding.sleepTimerContainer.visibility = View.VISIBLE
            binding.alarmContainer.visibility = View.VISIBLE
        } else {
            binding.sleepTimerContainer.visibility = View.GONE
            binding.alarmContainer.visibility = View.GONE
        }
    }

    /**
     * Every row routes to the single onClick, which dispatches by view id.
     */
    private fun bindClickListeners() {
        binding.loginText.setOnClickListener(this)
        binding.programChoice.setOnClickListener(this)
        binding.whenSleepTimerTurnOff.setOnClickListener(this)
        binding.alarmContainer.setOnClickListener(this)
        binding.sleepTimerContainer.setOnClickListener(this)
        binding.contentUpdateContainer.setOnClickListener(this)
        binding.playStoreRating.setOnClickListener(this)
        binding.batterySettingContainer.setOnClickListener(this)
        binding.changeInfoLayout.setOnClickListener(this)
        binding.contactUs.setOnClickListener(this)
        binding.tnc.setOnClickListener(this)
        binding.userManual.setOnClickListener(this)
    }

    /**
     * Either broadcast action triggers updateAccountInfo(false), refreshing both the account row
     * and the update status.
     */
    private fun registerContentUpdateReceiver() {
        contentUpdateReceiver = ContentUpdateReceiver()
        contentUpdateReceiver.setOnDataDidUpdateListener(object : OnDataDidUpdateListener {
            override fun OnDidUpdateEvent() {
                updateAccountInfo(false)
            }
        })
        val filter = IntentFilter()
        filter.addAction("com.pelsarix.archive.contentupdatebroadcast")
        filter.addAction("com.pelsarix.archive.loginbroadcast")
        registerReceiver(contentUpdateReceiver, filter)
    }

    /**
     * Non-members get showUserAlert instead of the dialog. The dialog is not cancelable, so only
     * OK or Cancel closes it. On OK, saveAlarm receives binding.alarm so it can update that view.
     */
    private fun showAlarmDialog() {
        if (UserServiceManager.getInstance().isPaidMember()) {
            val customAlarmDialog = CustomAlarmView(this)
            MaterialDialog.Builder(this)
                    .title(R.string.dialog_add_alarm_header)
                    .customView(customAlarmDialog, true)
                    .positiveText(R.string.common_ok)
                    .onPositive(
                            MaterialDialog.SingleButtonCallback { _, _ -> customAlarmDialog.saveAlarm("SettingsActivity", binding.alarm, true) })
                    .negativeText(R.string.common_cancel)
                    .cancelable(false).show()
        } else UserServiceManager.getInstance().showUserAlert(this)
    }

    /**
     * Preselects the current programChoice. A tap updates the label, the field and analytics at
     * once, but the value is persisted only in onPause.
     */
    private fun showQualityHint() {
        MaterialDialog.Builder(this)
                .title(R.string.settings_streaming_quality)
                .items(getString(R.string.settings_streaming_aac_plus_32k), getString(R.string.settings_streaming_mp3_128k))
                .itemsCallbackSingleChoice(programChoice) { _: MaterialDialog?, _: View?, i: Int, _: CharSequence? ->
                    binding.programChoice.text = getString(R.string.settings_streaming_quality) + " - " +
                            if (i == 0) getString(R.string.settings_streaming_aac_plus_32k) else getString(R.string.settings_streaming_mp3_128k)
                    programChoice = i
                    trackStreamingSetting()
                    true
                }
                .positiveText(R.string.common_close).show()
    }

    /**
     * The preselected item comes from SleepTimerManager.getSelectedIndex, not from a field of this
     * activity, so it reflects the timer's own state.
     */
    private fun showSleepTimerDialog() {
        if (UserServiceManager.getInstance().isPaidMember()) {
            MaterialDialog.Builder(this)
                    .title(R.string.dialog_sleep_timer)
                    .items(R.array.sleep_timer_options_array)
                    .itemsCallbackSingleChoice(SleepTimerManager.getSelectedIndex(), SleepTimerChoiceListener)
                    .show()
        } else UserServiceManager.getInstance().showUserAlert(this)
    }

    /**
     * A choice only changes sleepTimerChoice and sends analytics; onPause stores it through
     * setSleepTimerChoice.
     */
    private fun showSleepTimerChoiceDialog() {
        MaterialDialog.Builder(this)
                .title(R.string.settings_when_sleep_timer_turn_off)
                .items(getString(R.string.player_finish_current_song), getString(R.string.music_support_archive))
                .itemsCallbackSingleChoice(sleepTimerChoice) { _: MaterialDialog?, _: View?, i: Int, _: CharSequence? ->
                    sleepTimerChoice = i
                    trackSleepTimerSetting()
                    true
                }
                .positiveText(R.string.common_close).show()
    }

    /**
     * Pairs the quality-hint flag with the sleep timer choice.
     */
    private fun trackSleepTimerSetting() {
        Analytics.trackEvent(AnalyticsEvent.SETTINGS, AnalyticsEvent.SETTINGS_SLEEP_TIMER_SETTING, getString(if (qualityHint) R.string.common_on else R.string.common_off) +
                "_" + getString(if (sleepTimerChoice == 0) R.string.sleep_timer_finish_song_option else R.string.sleep_timer_stop_option))
    }

    /**
     * Sends the on/off label, then "_", then the codec label. For example, with transmissionHint
     * true and programChoice 0 it sends the on string joined to the AAC+ label.
     */
    private fun trackStreamingSetting() {
        Analytics.trackEvent(AnalyticsEvent.SETTINGS, AnalyticsEvent.SETTINGS_STREAMING, getString(if (transmissionHint) R.string.common_on else R.string.common_off) +
                "_" + getString(if (programChoice == 0) R.string.automation_aacp_32k_16k else R.string.automation_mp3_128k))
    }

    /**
     * fromLogout only controls the accessibility announcement in the guest branch; every other
     * step runs the same either way.
     */
    @SuppressLint("SetTextI18n")
    private fun updateAccountInfo(fromLogout: Boolean) {
        //account infomation
        if (UserServiceManager.getInstance().isSessionValid()) {
            binding.changeInfoLayout.visibility = View.VISIBLE
            //set alarm drawable end
            binding.alarm.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppIcons.getIconRes(), 0)
            //set account details
            val userName = UserServiceManager.getInstance().getDisplayName()
            binding.loginText.text = userName
            binding.loginText.contentDescription = String.format(getString(R.string.accessibility_button_logout), userName)
            binding.loginText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_black_24dp, 0, R.drawable.done_as_checkbox_24px, 0)
            binding.sleepTimerContainer.visibility = View.VISIBLE
            binding.alarmContainer.visibility = View.VISIBLE
        } else {
            binding.changeInfoLayout.visibility = View.GONE
            if (fromLogout) binding.loginText.announceForAccessibility(getString(R.string.common_logged_out_header))
            binding.loginText.setText(R.string.common_guest_header)
            binding.loginText.contentDescription = getString(R.string.common_login_hint)
            binding.loginText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_black_24dp, 0, R.drawable.keyboard_arrow_right_30px, 0)
            binding.sleepTimerContainer.visibility = View.GONE
            binding.alarmContainer.visibility = View.GONE
        }
        //content update information
        if (ContentUpdateManager.getInstance().isUpdating()) {
            binding.contentUpdateText.setText(R.string.common_updating)
            binding.lastUpdateProgress.visibility = View.VISIBLE
            binding.lastUpdateText.visibility = View.GONE
        } else {
            binding.contentUpdateText.setText(R.string.common_update)
            binding.lastUpdateProgress.visibility = View.GONE
            val lastUpdated = ContentUpdateManager.getInstance().getLastupdate().time
            // 0 hides the last-update line and -1 shows the failed text. Any other value is taken
            // as epoch milliseconds, e.g. a stored time becomes "last updated" plus the formatted
            // date.
            if (lastUpdated == 0L) binding.lastUpdateText.visibility = View.GONE
            else {
                binding.lastUpdateText.visibility = View.VISIBLE
                if (lastUpdated == -1L) binding.lastUpdateText.text = getString(R.string.common_failed)
                else {
                    val lastUpdate = Date(lastUpdated)
                    binding.lastUpdateText.text = getString(R.string.common_last_updated) + "  " + DateUtil.FormatDateForSetting(lastUpdate)
                    binding.lastUpdateText.contentDescription = AccessibilityUtils.formatDescription(AccessibilityUtils.DATE, ARApplication.getAppContext(), R.string.session_start_time_hint, DateUtil.FormatDateForSetting(lastUpdate))
                }
            }
        }
    }

    /**
     * useInput separates a user toggle, which saves the value, announces the change and logs, from
     * the initial bind in bindSettings, which only updates the display.
     */
    private fun setAudioOverlap(audioOverlap: Boolean, useInput: Boolean) {
        this.audioOverlap = audioOverlap
        if (this.audioOverlap) binding.audioOverlapHintTv.setText(R.string.settings_playsound_yes)
        else binding.audioOverlapHintTv.setText(R.string.settings_playsound_no)
        // The description is built from the hint text set just above, so the two must stay in this
        // order.
        binding.audioSwitch.contentDescription = AccessibilityUtils.formatDescription(AccessibilityUtils.TEXT, binding.audioOverlapHintTv.text.toString())
        if (useInput) {
            UserServiceManager.getInstance().setAudioOverlap(this.audioOverlap)
            binding.audioSwitch.announceForAccessibility(getString(R.string.audio_option_changed))
            Logger.debug("handle audio overlap change to %s", audioOverlap)
        }
    }

    /**
     * Public, so code holding this activity can refresh the alarm icon. It repeats the icon call
     * made in updateAccountInfo for logged-in users.
     */
    fun updateAlarmIcon() {
        binding.alarm.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppIcons.getIconRes(), 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.alarmContainer -> showAlarmDialog()
            R.id.batterySettingContainer -> BatteryOptimizationUtils.openSettings(this, true)
            R.id.changeInfoLayout -> {
                Analytics.logEvent(R.string.music_full_subscription)
                ExternalLinks.openUrl(this, "https://www.radio-station.example/member/userinfo")
            }
            R.id.contactUs -> {
                Analytics.logEvent(R.string.settings_contact_us)
                startActivity(Intent(this, ContactUsActivity::class.java))
            }
            R.id.contentUpdateContainer -> {
                Analytics.logEvent(R.string.settings_content_update_button)
                Logger.debug("%s, clicked settings page content update button", "SettingsActivity")
                // updateAccountInfo runs right after triggerUpdate, so the updating text and
                // spinner appear if isUpdating already reports true. The receiver refreshes the
                // row again when the update broadcast arrives.
                ContentUpdateManager.getInstance().triggerUpdate(this, true)
                updateAccountInfo(false)
            }
            R.id.loginText -> {
                // The same row logs out a valid session or opens LoginActivity for a guest; a
                // completed login reaches this screen through the login broadcast and onResume.
                if (UserServiceManager.getInstance().isSessionValid()) {
                    Analytics.trackEvent(AnalyticsEvent.SETTINGS, AnalyticsEvent.SETTINGS_LOGIN_BUTTON, getString(R.string.common_logout))
                    logout()
                } else {
                    Analytics.trackEvent(AnalyticsEvent.SETTINGS, AnalyticsEvent.SETTINGS_LOGIN_BUTTON, getString(R.string.common_login))
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                }
            }
            R.id.playStoreRating -> ExternalLinks.openStorePage(this)
            R.id.programChoice -> showQualityHint()
            R.id.sleepTimerContainer -> showSleepTimerDialog()
            R.id.tnc -> {
                Analytics.logEvent(R.string.settings_tnc)
                startActivity(WebViewActivity.createIntent(this, "tnc", AppConfig.page("https://www.radio-station.example/main/projects/iPhone/archive/tou.html")))
            }
            R.id.userManual -> {
                Analytics.logEvent(R.string.settings_user_manual_fragment)
                startActivity(WebViewActivity.createIntent(this, "user_manual", AppConfig.page("https://www.radio-station.example/staticpage/archiveUserguide")))
            }
            R.id.whenSleepTimerTurnOff -> showSleepTimerChoiceDialog()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The binding must be inflated and set as content before anything else here, because every
        // later step reads binding views.
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            setDisplayShowHomeEnabled(false)
        }
        addVersionView()
        bindSettings()
        registerContentUpdateReceiver()
        bindClickListeners()
        // Observed with this activity as lifecycle owner, so updates stop when the activity is
        // destroyed.
        SleepTimerManager.getRemainingTime().observe(this, Observer {
            val timeLeft = it as Int
            // Any value of 0 or below clears the status text.
            if (timeLeft > 0) binding.sleepTimerStatus.text = TimeFormatter.formatDuration(timeLeft)
            else binding.sleepTimerStatus.text = ""
        })
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(contentUpdateReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The stored Wi-Fi audio quality is read back and passed through unchanged, so this
        // combined save does not overwrite it.
        UserServiceManager.getInstance().saveSetting(this, autoLogin, transmissionHint, qualityHint,
                UserServiceManager.getInstance().getAudioQualityWifi(), programChoice)
        UserServiceManager.getInstance().setSleepTimerChoice(sleepTimerChoice)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(R.string.settings_page_view)
        // Runs on every resume so the account and update rows reflect changes made elsewhere, such
        // as a login in LoginActivity.
        updateAccountInfo(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (getSystemService(Context.POWER_SERVICE) as? PowerManager)?.apply {
                // Re-read on every resume because the user may come back from the system battery
                // settings that batterySettingContainer opens.
                if (isIgnoringBatteryOptimizations(packageName)) binding.batterySettingStatus.setText(R.string.is_allow_app_to_bypass_power_saving)
                else binding.batterySettingStatus.setText(R.string.settings_non_emergency_option)
            }
        }
    }
}
