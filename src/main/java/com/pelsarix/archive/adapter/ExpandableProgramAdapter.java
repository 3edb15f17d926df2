/*
 * Shows a program's archive as expandable groups: type 0 rows are dates
 * (ExpandableProgramDateBean) and type 1 rows are their sections (SectionBean). A date row can
 * expand or collapse, play all its sections, or queue the whole date for download; a section row
 * plays the date's list from its own index or queues just that section. Playing and downloading
 * both need a valid session from UserServiceManager, and playing also needs a reachable network.
 * Download marks live on the beans: click handlers set them at once, refreshData recomputes them
 * from DownloadListManager, and each bind reads them to choose a check, download, delete or plain
 * document icon.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.helper.AnalyticsEvent;
import com.pelsarix.archive.helper.NetworkHelper;
import com.pelsarix.archive.retrofit.response.ExpandableProgramDateBean;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;
import com.pelsarix.archive.retrofit.response.restful.bean.SectionBean;
import com.pelsarix.myutil.AccessibilityUtils;
import com.pelsarix.myutil.log.Logger;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandableProgramAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * The constructor casts the given Context to MainActivity, so passing any other Context throws
     * ClassCastException.
     */
    private MainActivity mainActivity;
    private ProgramListBean programBean;
    /**
     * Value 1 shows a non-clickable delete icon in place of download controls; any other value
     * offers downloading.
     */
    private int viewMode;
    /**
     * Passed unchanged to analytics, download and playback calls to tag where the request came
     * from.
     */
    private String sourceKey;

    public ExpandableProgramAdapter(Context context, ProgramListBean programListBean, int viewMode, List<MultiItemEntity> data, String sourceKey) {
        super(data);
        this.mContext = context;
        this.mainActivity = (MainActivity) context;
        this.programBean = programListBean;
        this.viewMode = viewMode;
        this.sourceKey = sourceKey;

        // These type numbers have to match the getItemType values of the entities: 0 for date
        // headers, 1 for sections.
        addItemType(0, R.layout.item_recycler_header);
        addItemType(1, R.layout.item_playlist_content);
    }

    private String getSourceKey() {
        return sourceKey;
    }

    private String getProgramName() {
        return programBean.getProgramName();
    }

    private void toggleExpand(BaseViewHolder helper, ExpandableProgramDateBean dateBean, View view) {
        // The position is read from the holder at click time, so it reflects rows added or removed
        // by earlier expands and collapses.
        int pos = helper.getAdapterPosition();
        if (dateBean.isExpanded()) {
            collapse(pos, false);
        } else {
            expand(pos, false);
        }
    }

    private void downloadDate(ExpandableProgramDateBean dateBean, View view) {
        // When the manager blocks downloads the method returns before changing any mark.
        if (DownloadListManager.getInstance().isDownloadBlocked(mContext)) return;
        // The date and every one of its sections are marked so that all their rows show the check
        // icon after the rebind below.
        dateBean.setAddedToDownload(true);
        List<SectionBean> subList = dateBean.getSubItems();
        for (SectionBean bean : subList) {
            bean.setAddedToDownload(true); // 整体下载是否可以就认为子项也下载好了
        }
        Analytics.logDownload(AnalyticsEvent.LEVEL_DATE, getSourceKey(), getProgramName(),
                dateBean.getDisplayDate(), null, null);

        // The whole sub list is queued starting at index 0.
        DownloadListManager.getInstance().addDownloads(mainActivity, programBean.getProgramName(), programBean.getProgramHost(),
                subList, 0, UserServiceManager.getInstance().getLoginID(), "SearchFragment", getSourceKey());
        notifyDataSetChanged();
    }

    private void onDateClick(ExpandableProgramDateBean dateBean, View view) {
        // Without a valid session the tap opens the login dialog instead of playing.
        if (!UserServiceManager.getInstance().isSessionValid()) {
            UserServiceManager.showUserLoginDialog(mainActivity);
        } else {
            List<SectionBean> subList = dateBean.getSubItems();
            // Plays every section of the date starting from the first.
            playClips(subList, programBean, 0, AnalyticsEvent.LEVEL_DATE);
        }
    }

    private void downloadSection(ExpandableProgramDateBean dateBean, SectionBean sectionBean, View view) {
        if (DownloadListManager.getInstance().isDownloadBlocked(mContext)) return;

        // The previous date mark is kept so a failed request can restore it; when dateBean is null
        // (no parent row was found) only the section is marked.
        boolean dateWasAdded = dateBean != null && dateBean.isAddedToDownload();
        if (dateBean != null) {
            dateBean.setAddedToDownload(true);
        }
        sectionBean.setAddedToDownload(true);
        // A one-element list makes addDownloads queue just this section.
        List<SectionBean> sectionList = new ArrayList<>();
        sectionList.add(sectionBean);
        Analytics.logDownload(AnalyticsEvent.LEVEL_SECTION, getSourceKey(), getProgramName(),
                sectionBean.getSectionDate(), String.valueOf(sectionBean.getSectionNumber()),
                sectionBean.getDisplayCaption());
        // A failing addDownloads is logged and the marks are restored so the download can be
        // retried; the list is still rebound.
        try {
            DownloadListManager.getInstance().addDownloads(mainActivity, programBean.getProgramName(), programBean.getProgramHost(),
                    sectionList, 0, UserServiceManager.getInstance().getLoginID(), "SearchFragment", getSourceKey());
        } catch (Exception ex) {
            Logger.error(ex.getLocalizedMessage());
            sectionBean.setAddedToDownload(false);
            if (dateBean != null) {
                dateBean.setAddedToDownload(dateWasAdded);
            }
        }
        // Runs after success and after failure, so the icons match the marks as they were left.
        notifyDataSetChanged();
    }

    private void onChildClick(ExpandableProgramDateBean dateBean, BaseViewHolder helper, int parentPos, View view) {
        if (!UserServiceManager.getInstance().isSessionValid()) {
            UserServiceManager.showUserLoginDialog(mainActivity);
        } else if (dateBean != null) {
            // 获取在父节点展开下的点击位置
            int clickPos = helper.getLayoutPosition();
            // The child index is its distance below the header. For example, a header at position
            // 4 and a tapped section at position 7 give 7 - 4 - 1 = 2, the third section of that
            // date.
            int childIndex = clickPos - parentPos - 1;
            // A negative result, which happens when the given parent position is not above the
            // tapped row, is logged and clamped so playback starts at the first section.
            if (childIndex < 0) {
                Logger.warn("SearchFragment: childIndex = " + childIndex + ", should not be negative number!");
                childIndex = 0;
            }
            playClips(dateBean.getSubItems(), programBean, childIndex, AnalyticsEvent.LEVEL_SECTION);
        }
    }

    private void playClips(List<SectionBean> sectionList, ProgramListBean program, int clickIndex, String action) {
        // Without the activity there is nothing to check the network or start playback with.
        if (mainActivity == null) return;

        // Playback starts only when the helper reports the network as reachable; otherwise nothing
        // is played.
        if (NetworkHelper.isNetworkReachableWithAlert(mainActivity, true)) {
            if (program != null) {
                // Each section is stamped with the program name before it goes to the player,
                // which changes the adapter's own beans.
                for (SectionBean bean : sectionList) {
                    bean.setProgramName(program.getProgramName());
                }
            }
            // clickIndex is the item playback starts from; action carries the date or section
            // level for analytics.
            ARPlaybackManager.getInstance().playList(sectionList, clickIndex,
                    ARPlaybackManager.MediaType.ArchiveClip, action, sourceKey, mainActivity,
                    "SearchFragment", false);
        }
    }

    /**
     * implement this method and use the helper to adapt the view to the given item.
     *
     * @param helper A fully initialized helper.
     * @param item   The item that needs to be displayed.
     */
    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                ExpandableProgramDateBean dateBean = (ExpandableProgramDateBean) item;
                helper.setText(R.id.playlist_item_title, dateBean.getDisplayDate())  // 节目名称为日期
                        .setImageResource(R.id.expand, dateBean.isExpanded() ?
                                R.drawable.ic_header_expanded : R.drawable.ic_header_collapsed);
                // The listener is set on every bind so it refers to the bean currently shown in
                // this recycled holder.
                helper.getView(R.id.expand).setOnClickListener(v -> toggleExpand(helper, dateBean, v));
                View expandView = helper.getView(R.id.expand);
                if (dateBean.isExpanded()) {
                    expandView.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.DATE,
                            mContext, R.string.listen_replay_program_expand_date_hint,
                            dateBean.getDisplayDate()));
                } else {
                    expandView.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.DATE,
                            mContext, R.string.listen_replay_program_not_expand_date_hint,
                            dateBean.getDisplayDate()));
                }

                ImageButton downloadButton = helper.getView(R.id.ib_download);
                // Icon rules: no session gives a plain document; viewMode 1 gives delete; a marked
                // date gives a check; otherwise a clickable download button. All but the last are
                // made unclickable and hidden from accessibility.
                if (UserServiceManager.getInstance().isSessionValid()) {
                    if (viewMode != 1) {
                        if (dateBean.isAddedToDownload()) {
                            downloadButton.setImageResource(R.drawable.ic_document_check);
                            downloadButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            downloadButton.setClickable(false);
                        } else {
                            downloadButton.setImageResource(R.drawable.ic_document_download);
                            downloadButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            downloadButton.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.DATE,
                                    mContext, R.string.listen_replay_program_section_download_hint,
                                    dateBean.getDisplayDate()));
                            downloadButton.setClickable(true);
                            downloadButton.setOnClickListener(v -> downloadDate(dateBean, v));
                        }
                    } else {
                        downloadButton.setImageResource(R.drawable.ic_delete);
                        downloadButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        downloadButton.setClickable(false);
                    }
                } else {
                    downloadButton.setImageResource(R.drawable.ic_document);
                    downloadButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    downloadButton.setClickable(false);
                }
                // Tapping anywhere else on the header row plays the whole date.
                helper.itemView.setOnClickListener(v -> onDateClick(dateBean, v));
                break;
            case 1:
                SectionBean sectionBean = (SectionBean) item;
                // getParentPosition gives -1 when no header owns this section; parentBean then
                // stays null, which skips the button's description and passes null to
                // downloadSection and onChildClick.
                int pos = getParentPosition(sectionBean);
                ExpandableProgramDateBean parentBean = null;
                if (pos != -1) {
                    parentBean = (ExpandableProgramDateBean) getItem(pos);
                }

                String name = sectionBean.getCaption();
                // An empty or null caption is replaced by the section's display time, which is
                // also shown in the date field.
                helper.setText(R.id.playlist_item_title, TextUtils.isEmpty(name) ?
                        sectionBean.getDisplayTime() : name)
                        .setText(R.id.date, sectionBean.getDisplayTime());

                ImageButton sectionDownloadBtn = helper.getView(R.id.ib_download);
                if (UserServiceManager.getInstance().isSessionValid()) {
                    if (viewMode != 1) {
                        if (sectionBean.isAddedToDownload()) {
                            sectionDownloadBtn.setImageResource(R.drawable.ic_document_check);
                            sectionDownloadBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            sectionDownloadBtn.setClickable(false);
                        } else {
                            sectionDownloadBtn.setImageResource(R.drawable.ic_document_download);
                            sectionDownloadBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            if (parentBean != null) {
                                sectionDownloadBtn.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.DATE,
                                        mContext, R.string.listen_replay_program_section_download_hint, parentBean.getDisplayDate() + " " + sectionBean.getAccessibilityTime(true)));
                            }
                            sectionDownloadBtn.setClickable(true);
                            ExpandableProgramDateBean finalParentBean = parentBean;
                            sectionDownloadBtn.setOnClickListener(v ->
                                    downloadSection(finalParentBean, sectionBean, v));
                        }
                    } else { // 删除收藏 view，不需要显示下载按钮
                        sectionDownloadBtn.setImageResource(R.drawable.ic_delete);
                        sectionDownloadBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        sectionDownloadBtn.setClickable(false);
                    }
                } else {
                    sectionDownloadBtn.setImageResource(R.drawable.ic_document);
                    sectionDownloadBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    sectionDownloadBtn.setClickable(false);
                }
                ExpandableProgramDateBean finalParentBean = parentBean;
                // The parent position is looked up again at click time, because expanding or
                // collapsing other groups shifts positions after this bind.
                helper.itemView.setOnClickListener(v -> onChildClick(finalParentBean, helper, getParentPosition(sectionBean), v));
                break;
        }
    }

    public void refreshData(List<MultiItemEntity> data) {
        // A null or empty argument reuses the adapter's current rows, so the call simply rescans
        // their download state.
        if (CollectionUtils.isEmpty(data)) data = getData();

        // Whether the program has any downloads at all; when false every section is unmarked
        // regardless of the per-date lookup.
        boolean added = DownloadListManager.getInstance().hasDownloads(programBean.getProgramId());
        for (MultiItemEntity item : data) {
            // Only headers are visited; their sections are reached through getSubItems, so
            // collapsed groups are updated too.
            if (item.getItemType() == 0) {
                ExpandableProgramDateBean dateBean = (ExpandableProgramDateBean) item;
                String date = dateBean.getDisplayDate();
                SparseArray<String> downloadedFiles =
                        DownloadListManager.getInstance().getDownloadedSections(programBean.getProgramId(), date);
                // A date counts as added whenever the manager returns a map for it. Sections are
                // matched by section number: a map with keys 1 and 3 marks sections 1 and 3 and
                // clears section 2.
                boolean dateAdded = downloadedFiles != null;
                dateBean.setAddedToDownload(dateAdded);
                List<SectionBean> subList = dateBean.getSubItems();
                for (SectionBean bean : subList) {
                    if (added && downloadedFiles != null) {
                        int sectionNo = bean.getSectionNumber();
                        bean.setAddedToDownload(downloadedFiles.get(sectionNo) != null);
                    } else {
                        bean.setAddedToDownload(false);
                    }
                }
            }
        }
        // The adjusted list replaces all rows in one reset.
        setNewData(data);
    }
}
