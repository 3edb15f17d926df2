/*
 * Shows a radio timetable as three category tabs above a row of channel tabs, with the channel
 * tabs tied to a ViewPager of per-channel program lists. Creating the view, picking a category and
 * a repository update all go through loadTimetable. It reads channel names and programs on an IO
 * thread, then on the main thread replaces channelNames and timetables, rebuilds the channel tabs
 * and the pager, and makes accessibility announcements. The two collections stay index-aligned:
 * position i names a channel and holds that channel's programs. The tabChanging flag is raised
 * when each reload starts and cleared when it ends, so page selections during a rebuild do not
 * refresh the host's ad.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelsarix.archive.R;
import com.pelsarix.archive.TimetableActivity;
import com.pelsarix.archive.adapter.TimetablePagerAdapter;
import com.pelsarix.archive.listener.SectionUpdateListener;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.manager.TimetableRepository;
import com.pelsarix.archive.util.DateFormatter;
import com.pelsarix.archive.retrofit.response.restful.bean.TimetableBean;
import com.pelsarix.myutil.AccessibilityUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimetableFragment extends Fragment {

    /**
     * Shared singleton; this fragment becomes its update listener in onCreateView and detaches in
     * onDestroy.
     */
    private TimetableRepository repository = TimetableRepository.getInstance();// 時刻表資料

    private ProgressBar progressBar;
    private TabLayout categoryTabs;// 節目類別分頁
    private TabLayout channelTabs;// 電台名稱分頁
    private ViewPager viewPager;// 顯示電台時刻表內容
    private SwipeRefreshLayout refreshLayout;

    private TabLayout.OnTabSelectedListener channelTabListener;
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * Stays true until the first successful populate, which then fires onPageSelected(0) once by
     * hand.
     */
    private boolean firstPopulate = true;
    /**
     * Starts true and is set true whenever a reload begins; populateViewPager clears it once the
     * new pages are in place.
     */
    private boolean tabChanging = true;

    /**
     * Tab position 0 to 2, kept across recreation through the saved-state bundle.
     */
    private int currentCategory = 0;
    /**
     * Maps a category tab position to the id the repository expects; filled in setupCategoryTabs.
     */
    private final SparseIntArray categoryIds = new SparseIntArray();

    private List<String> channelNames = new ArrayList<>();
    /**
     * Keys run 0..n-1 in channel order, so valueAt(i) lines up with channelNames.get(i).
     */
    private SparseArray<List<TimetableBean>> timetables = new SparseArray<>();// channel, programs

    private void bindViews(View root) {
        progressBar = root.findViewById(R.id.pb_timetable);
        categoryTabs = root.findViewById(R.id.tl_timetableCategoryChannel);
        channelTabs = root.findViewById(R.id.tl_timetableChannel);
        viewPager = root.findViewById(R.id.vp_timetable);
        refreshLayout = root.findViewById(R.id.sr_fragment_timetable);
    }

    private void setupCategoryTabs() {
        List<String> categories = Arrays.asList(
                getString(R.string.fragment_timetable_category_music),
                getString(R.string.fragment_timetable_category_orchestra),
                getString(R.string.fragment_timetable_category_talk));

        // Paired with the tabs by index: position 0 maps to 1, 1 to 2 and 2 to 4, so choosing the
        // third tab loads repository category 4.
        List<Integer> categoryIds = Arrays.asList(1, 2, 4);

        for (int i = 0; i < categories.size(); i++) {
            String category = categories.get(i);
            // category tabs
            TabLayout.Tab tab = categoryTabs.newTab().setText(category);
            tab.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, category));
            categoryTabs.addTab(tab);// 新增至分頁

            this.categoryIds.put(i, categoryIds.get(i));
        }

        // The tab is selected before the listener is added, so restoring a saved category does not
        // start a reload here; onCreateView loads it itself.
        TabLayout.Tab tab = categoryTabs.getTabAt(currentCategory);
        if (tab != null) {
            tab.select();// 進來時要選哪一個tab
        }

        // 類別轉換監聽器
        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                announceTabText(tab);
                refreshAdIfAttached();

                // Raised before the reload so page events fired while the pager is rebuilt are
                // ignored.
                tabChanging = true;

                // Stored before loading so a later repository update reloads this same category.
                currentCategory = tab.getPosition();
                loadTimetable(currentCategory, 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                announceTabText(tab);
            }
        });
    }

    public static TimetableFragment newInstance() {
        return new TimetableFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timetable, parent, false);// 定位到 XML 節點
        setHasOptionsMenu(true);// 代表有pop up menu, 需呼叫onCreateOptionsMenu
        if (savedInstanceState != null) {
            // Restored before the tabs are built, so setupCategoryTabs selects the saved category.
            currentCategory = savedInstanceState.getInt("bundle_timetable_fragment_current_cat");
        }

        // Views must be bound first because every setup call below uses them.
        bindViews(root);
        setupRefresh();
        // Registered before requestUpdate below, so the update's callbacks reach this fragment.
        registerUpdateListener();// 更新監聽器
        setupCategoryTabs();
        // Must exist before any load finishes, because populateViewPager calls pageListener
        // directly.
        setupPageListener();// view page的切換
        // 延遲載入目前類別的時刻表
        loadTimetable(currentCategory, 500);
        Analytics.trackScreen(R.string.screen_timetable);
        // 延遲作無障礙 focus 設定
        ViewGroup vg = (ViewGroup) categoryTabs.getChildAt(0);
        View view = vg.getChildAt(currentCategory);
        AccessibilityUtils.requestFocusDelayed(view, 1000);
        // Passes false, whereas pull-to-refresh passes true.
        repository.requestUpdate(false);// 更新 data

        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("bundle_timetable_fragment_current_cat", currentCategory);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Analytics.trackScreen(R.string.screen_timetable);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so the repository no longer calls back into a destroyed fragment.
        repository.setSectionUpdateListener(null);
        super.onDestroy();
    }

    // 依類別載入節目列表，timetable
    private void loadTimetable(int category, long delay) {
        // The fragment can detach during the delay, so onSuccess checks isAdded again before
        // touching views.
        if (!isAdded()) return;
        // The delay is 500 ms from onCreateView and 0 after a tab change or an update. Each task
        // has its own result lists, so overlapping loads never share buffers.
        ThreadUtils.executeByIoWithDelay(new ThreadUtils.SimpleTask<Boolean>() {
            // Filled in the background and copied into the fields on the main thread.
            private final List<String> loadedNames = new ArrayList<>();
            private final SparseArray<List<TimetableBean>> loadedTimetables = new SparseArray<>();

            @Override
            public Boolean doInBackground() {
                // This local list shadows the field; results go into the task's own lists and
                // are copied into the fields in onSuccess.
                List<String> channelNames = repository.getChannelNames(categoryIds.get(category));
                // A null or empty name list counts as failure; the fields and tabs then keep their
                // old contents.
                boolean loadSuccess = !CollectionUtils.isEmpty(channelNames);
                if (loadSuccess) {// 名稱不為空
                    for (String channel : channelNames) {
                        // 與每一個不同頻道做對應
                        loadedNames.add(DateFormatter.formatDate(channel));
                        // 頻道名稱與對應的timetable
                        loadedTimetables.put(
                                channelNames.indexOf(channel),
                                repository.getTimetable(categoryIds.get(category), channel));
                    }
                }
                return loadSuccess;
            }

            @Override
            public void onSuccess(Boolean loadSuccess) {
                if (!isAdded()) return;
                // Hidden whether or not the load succeeded.
                progressBar.setVisibility(View.GONE);
                if (loadSuccess) {
                    channelNames.clear();
                    channelNames.addAll(loadedNames);
                    timetables.clear();// 清空原本的時刻表
                    for (int i = 0; i < loadedTimetables.size(); i++) {
                        timetables.put(loadedTimetables.keyAt(i), loadedTimetables.valueAt(i));
                    }
                    // Rebuilds the channel tabs as well as clearing them, and must run after
                    // channelNames is refilled.
                    clearChannelTabs();
                    populateViewPager();
                    announceAllChannels();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    // 下拉重新整理
    private void setupRefresh() {
        // The spinner started here is stopped in onUpdateFinished of the listener set in
        // registerUpdateListener.
        refreshLayout.setOnRefreshListener(() -> refreshData());
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void clearChannelTabs() {
        // The old listener comes off first so removing and re-adding tabs does not fire its
        // announcements; populateViewPager attaches a new one.
        if (channelTabListener != null) {
            channelTabs.removeOnTabSelectedListener(channelTabListener);
        }

        channelTabs.removeAllTabs();
        // Iterates over a copy, so the field can change without disturbing the loop.
        for (String channel : new ArrayList<>(channelNames)) {
            TabLayout.Tab newTab = channelTabs.newTab();
            channelTabs.addTab(newTab.setText(channel));
        }
    }

    private void addChannelTabListener() {
        channelTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {// 使用者選到了
                int position = tab.getPosition();// 頻道
                // Rejects a tab whose position lies beyond either list.
                if (!isValidPosition(position)) return;
                // 製作無障礙說明
                String message = buildAccessibleSummary(channelNames.get(position),
                        timetables.valueAt(position));
                if (!TextUtils.isEmpty(message)) {// 無障礙使用者
                    channelTabs.announceForAccessibility(message);// 系統廣播
                    tab.setContentDescription(message);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();// 得到頻道代號
                if (!isValidPosition(position)) return;
                String name = channelNames.get(position);
                if (!TextUtils.isEmpty(name)) {// name 為無障礙模式說明內容
                    // On unselect, the long program summary is replaced by the channel name alone.
                    tab.setContentDescription(name);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (!isValidPosition(position)) return;

                String message = buildAccessibleSummary(channelNames.get(position), timetables.valueAt(position));
                if (!TextUtils.isEmpty(message)) {
                    channelTabs.announceForAccessibility(message);
                    tab.setContentDescription(message);
                }
            }
        };
        channelTabs.addOnTabSelectedListener(channelTabListener);
    }

    private void registerUpdateListener() {
        // 執行時刻表情況
        repository.setSectionUpdateListener(new SectionUpdateListener() {
            @Override
            public void onUpdated() {// 有更新時刻表
                refreshAdIfAttached();
                tabChanging = true;

                // Reloads the current category straight away, with no delay.
                loadTimetable(currentCategory, 0);
            }

            @Override
            public void onUpdateFinished(boolean updated) {// 時刻表更新完成
                // Stops the pull-to-refresh spinner whether or not the update worked; the toast
                // appears only on failure.
                refreshLayout.setRefreshing(false);
                if (!updated) {// 時刻表更新失敗
                    ToastUtils.showShort("更新節目表失敗！");
                }
            }
        });
    }

    private void setupPageListener() {
        pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 若正在轉換頁面則忽略
                if (tabChanging) return;
                // Refreshes the ad only for page changes that come after a rebuild has finished.
                refreshAdIfAttached();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
    }

    private boolean isValidPosition(int position) {
        if (position < 0) return false;
        // Both collections must cover the position; with three names and three timetables, only 0,
        // 1 and 2 pass.
        return channelNames.size() > position && timetables.size() > position;
    }

    private void refreshData() {
        repository.requestUpdate(true);// 更新 data
    }

    @SuppressWarnings("WeakerAccess")
    public String buildAccessibleSummary(String channelName, List<TimetableBean> timetableBeans) {// 節目表摘要
        // Builds the prefix string and the channel name with ": ", then each program as its name,
        // a space, its time range and ", ". An empty name and an empty list give an empty string,
        // which callers skip.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(channelName)) {
            builder.append(getString(R.string.text_tab_function_));
            builder.append(channelName).append(": ");
        }
        if (!CollectionUtils.isEmpty(timetableBeans)) {
            for (TimetableBean bean : timetableBeans) {
                builder.append(bean.getProgramName()).append(" ")
                        .append(bean.getAccessibilityTimeRange()).append(", ");
            }
        }
        return builder.toString();
    }



    private void announceTabText(TabLayout.Tab tab) {
        CharSequence tabText = tab.getText();
        if (!TextUtils.isEmpty(tabText)) {
            // The spoken label is the prefix resource followed by the formatted tab text.
            String label = getString(R.string.text_tab_function_)
                    + AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, tabText.toString());
            categoryTabs.announceForAccessibility(label);
        }
    }

    private void announceChannel(TabLayout.Tab tab, List<String> topics,
            SparseArray<List<TimetableBean>> timetables) {

        int position = tab.getPosition();
        if (!isValidPosition(position)) return;

        String channelName = topics.get(position);
        // Only the first channel gets the full program summary. With three channels, tab 0
        // announces its summary, while tabs 1 and 2 announce only their names.
        String announcing = position == 0
                ? buildAccessibleSummary(channelName, timetables.valueAt(position))
                : topics.get(position);

        if (!TextUtils.isEmpty(announcing)) {
            channelTabs.announceForAccessibility(announcing);
            tab.setContentDescription(announcing);
        }
    }

    private void announceAllChannels() {
        // Announces every channel tab in order and sets each tab's content description as well.
        int count = channelTabs.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = channelTabs.getTabAt(i);
            if (tab == null) continue;
            announceChannel(tab, channelNames, timetables);
        }
    }


    private void populateViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < timetables.size(); i++) {
            // The cast needs the repository list to be an ArrayList. The list marks the current
            // program of the channel its programs belong to, so that channel's id goes in.
            ArrayList<TimetableBean> programs = (ArrayList<TimetableBean>) timetables.valueAt(i);
            // An empty or null list gets channel id 0; the list fragment then stores no arguments
            // at all.
            int channelId = CollectionUtils.isEmpty(programs) ? 0 : programs.get(0).getChannelId();
            fragments.add(TimetableListFragment.newInstance(programs, channelId));
        }

        TimetablePagerAdapter adapter = new TimetablePagerAdapter(
                getChildFragmentManager(), fragments, channelNames);

        viewPager.setAdapter(adapter);
        // 設定 viewPager
        channelTabs.setupWithViewPager(viewPager);
        // Added after setupWithViewPager so the listener sees the final set of tabs.
        addChannelTabListener();// 重設 tab listener

        TabLayout.Tab tab = channelTabs.getTabAt(0);
        if (tab != null) {
            tab.select();
        }

        // Cleared before the manual call below so that call passes the tabChanging guard and
        // refreshes the ad once on the first load.
        tabChanging = false; // 換頁完畢
        if (firstPopulate) {
            firstPopulate = false;
            pageListener.onPageSelected(0);
        }
    }

    private void refreshAdIfAttached() {
        if (!isAdded()) return;
        FragmentActivity activity = getActivity();
        // The host must be a TimetableActivity; the cast on the next step throws otherwise.
        if (activity == null) return;
        ((TimetableActivity) activity).refreshAd();
    }
}
