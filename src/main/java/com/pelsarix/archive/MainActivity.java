package com.pelsarix.archive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.pelsarix.archive.adapter.SearchProgramAdapter;
import com.pelsarix.archive.bean.DownloadItem;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.fragment.AgreementFragment;
import com.pelsarix.archive.fragment.ArchiveAnalyticsFragment;
import com.pelsarix.archive.fragment.CategoryFragment;
import com.pelsarix.archive.fragment.ChannelFragment;
import com.pelsarix.archive.fragment.DownloadFragment;
import com.pelsarix.archive.fragment.HomeFragment;
import com.pelsarix.archive.fragment.SearchFragment;
import com.pelsarix.archive.fragment.TabFragment;
import com.pelsarix.archive.fragment.TncDialogFragment;
import com.pelsarix.archive.network.api.ApiClient;
import com.pelsarix.archive.retrofit.response.restful.TncListResponse;
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback;
import com.pelsarix.archive.retrofit.response.restful.bean.TncBean;
import com.pelsarix.archive.listener.DownloadDialogListener;
import com.pelsarix.archive.listener.OnDataDidUpdateListener;
import com.pelsarix.archive.listener.OnVersionDidCheckListener;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ContentUpdateManager;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.EventManager;
import com.pelsarix.archive.manager.FavoriteListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.manager.VersionManager;
import com.pelsarix.archive.receiver.ContentUpdateReceiver;
import com.pelsarix.archive.receiver.DownloadClipReceiver;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;
import com.pelsarix.archive.util.ARConstants;
import com.pelsarix.archive.util.DateFormatter;
import com.pelsarix.archive.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * The app's main screen, opened by the splash. It hosts the tabs (home, category, favourite,
 * download) and the screens that the fragments open, with the audio status bar that leads to the
 * now-playing screen. Each tab lives in its own container, so a detail page replaces only its tab.
 */
public class MainActivity extends PlaybackActivity implements DownloadDialogListener {

	public static final String TAB_HOME = "home";
	public static final String TAB_CATEGORY = "category";
	public static final String TAB_FAVORITE = "favorite";
	public static final String TAB_DOWNLOAD = "download";
	public static final String TAB_LIVE = "live";
	private static final String[] TAB_IDS = {TAB_HOME, TAB_CATEGORY, TAB_FAVORITE, TAB_DOWNLOAD, TAB_LIVE};
	private static final int[] TAB_CONTAINERS = {R.id.homeTab, R.id.categoryTab, R.id.favoriteTab, R.id.downloadTab, R.id.liveTab};
	private static final int[] TAB_TITLES = {R.string.tab_home, R.string.tab_category, R.string.tab_favorite, R.string.tab_download, R.string.tab_live};
	private static final int MENU_EDIT = 1;
	private static final int MENU_DOWNLOAD_ALL = 2;
	private static final int MENU_SEARCH = 3;
	private static final int MENU_TIMETABLE = 4;
	private static final int MENU_CAR_MODE = 5;
	private static final int MENU_SETTINGS = 6;
	private static final int SEARCH_MONTHS = 12;

	private AudioStatusBar statusBar;
	private String currentTabId = TAB_HOME;
	private DownloadClipReceiver downloadClipReceiver;
	private ContentUpdateReceiver contentUpdateReceiver;
	private SearchProgramAdapter searchProgramAdapter;

	/**
	 * An item's authorised URL was stored (PlaylistDao.updateItemUrl): its download starts now.
	 */
	private final BroadcastReceiver clipUrlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadItem item = intent.getParcelableExtra("item");
			DownloadListManager.getInstance().downloadClips(MainActivity.this, item.getSid(), item.getBean(), downloadClipReceiver);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UserServiceManager.getInstance().loadUserInfo(this, false);
		statusBar = (AudioStatusBar) findViewById(R.id.audioStatusBar);
		// Buffering or a live channel stops, playing pauses and paused resumes.
		statusBar.getPlayBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean live = ARPlaybackManager.getInstance().getPlaybackInfo().getMediaType() == ARPlaybackManager.MediaType.LiveChannel;
				if (isBuffering() || (live && isPlaying())) {
					stopPlayback();
				} else if (isPlaying()) {
					pausePlayback();
				} else if (isPause() || live) {
					startPlayback();
				}
				updatePlaybackLayout();
			}
		});

		FavoriteListManager.getInstance().loadFromDB(this);
		DownloadListManager.getInstance().loadDownloadItem(this);
		downloadClipReceiver = new DownloadClipReceiver(new Handler(Looper.getMainLooper()));
		downloadClipReceiver.setResultListener((resultCode, resultData) -> {
			DownloadFragment fragment = (DownloadFragment) getSupportFragmentManager().findFragmentByTag(TAB_DOWNLOAD);
			if (fragment != null && fragment.getView() != null) {
				fragment.updateDownloadingList(resultCode, resultData);
			}
		});
		registerReceiver(clipUrlReceiver, new IntentFilter(ARConstants.BROADCAST_ACTION_CLIPS_URL_UPDATED));

		// A finished content update or a login change redraws the tabs from the local catalogue.
		contentUpdateReceiver = new ContentUpdateReceiver();
		contentUpdateReceiver.setOnDataDidUpdateListener(new OnDataDidUpdateListener() {
			@Override
			public void OnDidUpdateEvent() {
				refreshTabs();
			}
		});
		IntentFilter filter = new IntentFilter(ARConstants.CONTENT_UPDATE_INTENT);
		filter.addAction(ARConstants.LOGIN_CHANGED_INTENT);
		registerReceiver(contentUpdateReceiver, filter);

		if (savedInstanceState == null) {
			Fragment[] tabs = {new HomeFragment(), new CategoryFragment(), new TabFragment(), new DownloadFragment(), new ChannelFragment()};
			for (int i = 0; i < tabs.length; i++) {
				getSupportFragmentManager().beginTransaction().add(TAB_CONTAINERS[i], tabs[i], TAB_IDS[i]).commit();
			}
			// Until the terms are agreed to, each start shows them full screen with no way out but
			// the agree button (AgreementFragment records the agreement); the server's T&C follows it.
			if (!SPUtils.getInstance("all_version").getBoolean("is_agreement_showed")) {
				AgreementFragment agreement = AgreementFragment.newInstance(AppConfig.page(ARConstants.TNC_URL), false);
				agreement.setListener(okClicked -> showNewTnc());
				agreement.show(getSupportFragmentManager(), "agreement");
			} else {
				showNewTnc();
			}
		}
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		for (int title : TAB_TITLES) {
			tabLayout.addTab(tabLayout.newTab().setText(title));
		}
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		showTab(0);
		setupSearch();

		// The service compares the server's last-update stamps with the stored ones and fetches
		// only what changed; its broadcast then refreshes the tabs.
		ContentUpdateManager.getInstance().triggerUpdate(this, false);

		// setting.json's min_version and version: below the first the update can't be put off.
		VersionManager.getInstance().setOnVersionDidCheckListener(new OnVersionDidCheckListener() {
			@Override
			public void OnDidCheckEvent(String minVersion, String latestVersion) {
				VersionManager.getInstance().compareVersion(MainActivity.this, minVersion, latestVersion);
			}
		});
		VersionManager.getInstance().doCheckAppVersion();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(clipUrlReceiver);
		unregisterReceiver(contentUpdateReceiver);
		VersionManager.cleanUp();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a stored session older than the refresh interval logs in again with its token
		UserServiceManager.getInstance().doAutoLogin(this);
		statusBar.updateLayout();
		updatePlaybackLayout();
	}

	@Override
	public void updatePlaybackLayout() {
		statusBar.updatePlaybackLayout(ARPlaybackManager.getInstance().getPlaybackInfo());
	}

	private void showTab(int index) {
		currentTabId = TAB_IDS[index];
		for (int i = 0; i < TAB_CONTAINERS.length; i++) {
			findViewById(TAB_CONTAINERS[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTabId);
		if (fragment instanceof ArchiveAnalyticsFragment && fragment.isResumed()) {
			((ArchiveAnalyticsFragment) fragment).doTracking();
		}
		// a favourite or a download added from another tab shows when its tab opens
		if (fragment instanceof TabFragment && fragment.getView() != null) {
			((TabFragment) fragment).notifyLayoutUpdate();
		} else if (fragment instanceof DownloadFragment && fragment.getView() != null) {
			((DownloadFragment) fragment).notifyLayoutUpdate();
		}
		supportInvalidateOptionsMenu();
	}

	private void refreshTabs() {
		FavoriteListManager.getInstance().loadFromDB(this);
		FragmentManager fm = getSupportFragmentManager();
		HomeFragment home = (HomeFragment) fm.findFragmentByTag(TAB_HOME);
		if (home != null && home.getView() != null) {
			home.updateContent();
		}
		CategoryFragment category = (CategoryFragment) fm.findFragmentByTag(TAB_CATEGORY);
		if (category != null && category.getView() != null) {
			category.updateContent();
		}
		TabFragment favorite = (TabFragment) fm.findFragmentByTag(TAB_FAVORITE);
		if (favorite != null && favorite.getView() != null) {
			favorite.notifyLayoutUpdate();
		}
		DownloadFragment download = (DownloadFragment) fm.findFragmentByTag(TAB_DOWNLOAD);
		if (download != null && download.getView() != null) {
			download.notifyLayoutUpdate();
		}
		statusBar.updateLayout();
	}

	/**
	 * Opens the now-playing screen for what the source (a fragment's name) started; this screen
	 * has no use for the flag.
	 */
	public void openPlayer(String source, boolean flag) {
		Intent intent = new Intent(this, NowPlayingActivity.class);
		intent.putExtra("longitude", getLongitude());
		intent.putExtra("latitude", getLatitude());
		startActivity(intent);
	}

	/**
	 * The status bar starts over for a new item.
	 */
	public void resetPlayer(String source) {
		statusBar.updateLayout();
		updatePlaybackLayout();
	}

	public String getCurrentTabId() {
		return currentTabId;
	}

	/**
	 * Called by each fragment as it resumes; only the current tab's own fragment is tracked.
	 */
	public void doTracking(Class<?> fragmentClass) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTabId);
		if (fragment instanceof ArchiveAnalyticsFragment && fragment.getClass() == fragmentClass) {
			((ArchiveAnalyticsFragment) fragment).doTracking();
		}
	}

	/**
	 * Opens a programme of the category tab in that tab; Back returns to the category list.
	 */
	public void showDetail(int cid, String name, ProgramBean bean) {
		CategoryFragment category = (CategoryFragment) getSupportFragmentManager().findFragmentByTag(TAB_CATEGORY);
		category.showDetail(cid, name, bean, R.id.categoryTab, TAB_CATEGORY);
	}

	/**
	 * An event banner's action: 0 opens the page, 2 plays the video.
	 */
	public void showEventBannerAction(int type, String url) {
		// WebViewActivity only knows its own pages (terms, user guide, certificate warning), and
		// would keep Back from leaving a banner's page; a browser opens it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (type == EventManager.ACTION_VIDEO) {
			intent.setDataAndType(Uri.parse(url), "video/*");
		}
		startActivity(intent);
	}

	public String getLongitude() {
		return statusBar.getLongitude();
	}

	public String getLatitude() {
		return statusBar.getLatitude();
	}

	public DownloadClipReceiver getDownloadClipReceiver() {
		return downloadClipReceiver;
	}

	/**
	 * Queues the chosen sections, which addToDownloadlist has just put in the playlist table, and
	 * asks for their authorised URLs; each download starts when its URL is stored.
	 */
	@Override
	public void downloadNow(ProgramBean program, Date sectionDate, ArrayList<SectionBean> sections) {
		DownloadListManager manager = DownloadListManager.getInstance();
		manager.loadDownloadItem(this);
		for (SectionBean section : sections) {
			for (PlaylistBean bean : manager.getDownloadItems()) {
				if (bean.getPid() == program.getPid() && bean.getSid() == section.getSid()
						&& !bean.isDownloaded() && !manager.isInDownloadingItem(bean.getSid())) {
					DownloadItem item = manager.createDownloadItem(bean.getSid(), bean, 1);
					manager.addToDownloadingItems(item);
					manager.updateItemPath(this, "download", item);
				}
			}
		}
		refreshTabs();
	}

	/**
	 * The first of the server's terms still to show: one that asks for a reply (the server lists
	 * those until the user confirms them), or one not yet seen here (TncDialogFragment keeps
	 * their ids).
	 */
	private void showNewTnc() {
		ApiClient.getService().getTncList().enqueue(new BaseCallback<TncListResponse>() {
			@Override
			protected void onSuccess(TncListResponse response) {
				Set<String> seen = SPUtils.getInstance().getStringSet("sp_tnc_id");
				for (TncBean tnc : response.getTncList()) {
					if (tnc.needReply() || !seen.contains(String.valueOf(tnc.getTncId()))) {
						getSupportFragmentManager().beginTransaction()
								.add(TncDialogFragment.newInstance(tnc.getTncId(), tnc.getUrl(), tnc.needReply()), "tnc")
								.commitAllowingStateLoss();
						break;
					}
				}
			}
		});
	}

	/**
	 * The search panel: programmes of the catalogue by name or host; a programme's month button
	 * lists the sections of a month it chooses (SearchFragment).
	 */
	private void setupSearch() {
		searchProgramAdapter = new SearchProgramAdapter(this);
		searchProgramAdapter.setOnItemChildClickListener((adapter, view, position) -> {
			ProgramListBean program = searchProgramAdapter.getItem(position);
			if (view.getId() == R.id.imagebutton_add_favorite) {
				searchProgramAdapter.addToFavorite(position, program);
			} else {
				chooseSearchMonth(program);
			}
		});
		RecyclerView programs = (RecyclerView) findViewById(R.id.searchPrograms);
		programs.setLayoutManager(new LinearLayoutManager(this));
		programs.setAdapter(searchProgramAdapter);
		((EditText) findViewById(R.id.searchQuery)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showSearchResult(false);
				searchProgramAdapter.getFilter().filter(s.toString().trim());
			}
		});
	}

	/**
	 * Offers the month of the programme's latest section and the eleven before it.
	 */
	private void chooseSearchMonth(ProgramListBean program) {
		Calendar month = Calendar.getInstance();
		try {
			month.setTime(DateFormatter.getDateFormat().parse(program.getLatestDate()));
		} catch (ParseException | NullPointerException e) {
			// no section yet: from this month
		}
		final String[] months = new String[SEARCH_MONTHS];
		String[] labels = new String[SEARCH_MONTHS];
		for (int i = 0; i < SEARCH_MONTHS; i++) {
			months[i] = DateUtil.getFormat("yyyyMM").format(month.getTime());
			labels[i] = DateFormatter.formatMonth(months[i]);
			month.add(Calendar.MONTH, -1);
		}
		new AlertDialog.Builder(this).setTitle(R.string.search_month_title).setItems(labels, (dialog, which) -> {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.searchResult, SearchFragment.newInstance(program, months[which], null)).commit();
			showSearchResult(true);
		}).show();
	}

	private void showSearchResult(boolean show) {
		findViewById(R.id.searchPrograms).setVisibility(show ? View.GONE : View.VISIBLE);
		findViewById(R.id.searchResult).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.menu_search);
		menu.add(Menu.NONE, MENU_TIMETABLE, Menu.NONE, R.string.menu_timetable);
		menu.add(Menu.NONE, MENU_CAR_MODE, Menu.NONE, R.string.menu_car_mode);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings);
		if (TAB_FAVORITE.equals(currentTabId)) {
			TabFragment favorite = (TabFragment) getSupportFragmentManager().findFragmentByTag(TAB_FAVORITE);
			if (favorite != null && favorite.getChildFragmentManager().getBackStackEntryCount() == 0) {
				menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, favorite.isFavEditing() ? R.string.menu_done : R.string.menu_edit);
			}
		} else if (TAB_DOWNLOAD.equals(currentTabId)) {
			DownloadFragment download = (DownloadFragment) getSupportFragmentManager().findFragmentByTag(TAB_DOWNLOAD);
			// Neither downloading all nor editing starts while a download runs.
			boolean downloading = DownloadListManager.getInstance().isDownloading();
			if (download != null) {
				menu.add(Menu.NONE, MENU_DOWNLOAD_ALL, Menu.NONE, R.string.menu_download_all).setEnabled(!downloading);
				menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, download.getIsEditMode() ? R.string.status_delete : R.string.menu_edit)
						.setEnabled(!downloading);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fm = getSupportFragmentManager();
		if (item.getItemId() == MENU_EDIT && TAB_FAVORITE.equals(currentTabId)) {
			((TabFragment) fm.findFragmentByTag(TAB_FAVORITE)).toggleFavEdit();
		} else if (item.getItemId() == MENU_EDIT) {
			// In edit mode the button deletes the selected clips, then leaves edit mode.
			DownloadFragment download = (DownloadFragment) fm.findFragmentByTag(TAB_DOWNLOAD);
			if (download.getIsEditMode()) {
				download.deleteClips();
			}
			download.changeEditMode();
		} else if (item.getItemId() == MENU_SEARCH) {
			findViewById(R.id.searchPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.searchQuery).requestFocus();
		} else if (item.getItemId() == MENU_TIMETABLE) {
			startActivity(new Intent(this, TimetableActivity.class));
		} else if (item.getItemId() == MENU_CAR_MODE) {
			startActivity(new Intent(this, CarModeActivity.class));
		} else if (item.getItemId() == MENU_SETTINGS) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (item.getItemId() == MENU_DOWNLOAD_ALL) {
			DownloadListManager.getInstance().downloadAll(this);
			((DownloadFragment) fm.findFragmentByTag(TAB_DOWNLOAD)).notifyLayoutUpdate();
		} else {
			return super.onOptionsItemSelected(item);
		}
		supportInvalidateOptionsMenu();
		return true;
	}

	/**
	 * The search's sections go back to its programmes, the search closes, then a page opened
	 * inside the current tab (a favourite's detail) closes.
	 */
	@Override
	public void onBackPressed() {
		Fragment tab = getSupportFragmentManager().findFragmentByTag(currentTabId);
		if (findViewById(R.id.searchResult).getVisibility() == View.VISIBLE) {
			showSearchResult(false);
		} else if (findViewById(R.id.searchPanel).getVisibility() == View.VISIBLE) {
			findViewById(R.id.searchPanel).setVisibility(View.GONE);
		} else if (tab != null && tab.getChildFragmentManager().getBackStackEntryCount() > 0) {
			tab.getChildFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}
}
