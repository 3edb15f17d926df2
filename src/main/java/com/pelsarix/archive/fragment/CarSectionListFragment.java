/*
 * Shows one programme's archived sections, grouped by date, in a list whose adapter is first
 * filled from the local cache when the fragment is created. Once the view exists, it loads the
 * thumbnail and requests sections from the server; the answer is merged into the cache through
 * ProgramDataCache. When the request finishes, whether it succeeds or fails, the list is rebuilt
 * from the cache if it changed, playback starts from the first date, and the list scrolls to the
 * playing date. Tapping a date plays it and collapses the parent sheet. The static
 * selectedPosition is shared by every instance and is reset whenever a view is destroyed.
 */
package com.pelsarix.archive.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.CarModeActivity;
import com.pelsarix.archive.PlaybackActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.CarSectionListAdapter;
import com.pelsarix.archive.database.ProgramDataCache;
import com.pelsarix.archive.databinding.FragmentCarSectionListBinding;
import com.pelsarix.archive.helper.AnalyticsEvent;
import com.pelsarix.archive.helper.DividerItemDecoration;
import com.pelsarix.archive.listener.SectionUpdateListener;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.network.api.ApiClient;
import com.pelsarix.archive.retrofit.response.restful.SectionListResponse;
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback;
import com.pelsarix.archive.retrofit.response.restful.base.BaseModel;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramDateBean;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;
import com.pelsarix.archive.retrofit.response.restful.bean.SectionBean;
import com.pelsarix.archive.util.DateFormatter;
import com.pelsarix.archive.util.NetworkChecker;
import com.pelsarix.myutil.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class CarSectionListFragment extends BaseFragment {

    private FragmentCarSectionListBinding binding;
    private ProgramListBean program;
    private CarSectionListAdapter adapter = null;
    /**
     * Kept so onDestroyView can cancel a request that is still pending when the view goes away.
     */
    private Call<BaseModel<SectionListResponse>> sectionCall;
    private BaseCallback<SectionListResponse> sectionCallback;

    /**
     * Static, so every instance shares one value; -1 means no date is selected, and
     * scrollToPlayingSection sets it to a list index.
     */
    public static int selectedPosition = -1;

    public static CarSectionListFragment newInstance(ProgramListBean program) {
        CarSectionListFragment fragment = new CarSectionListFragment();
        Bundle bundle = new Bundle();
        if (program != null) {
            // A null program leaves the bundle empty, so setupAdapter reads null and
            // buildSectionList throws; the exception is logged and adapter stays null.
            bundle.putParcelable("program", program);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getParentFragmentManager();

        setupAdapter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentCarSectionListBinding.inflate(inflater, container, false);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL,false);
        Drawable linedrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.divider_line);
        if (linedrawable != null) itemDecoration.setDrawable(linedrawable);
        binding.recyclerView.addItemDecoration(itemDecoration);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // onDestroyView nulls the adapter, so a view recreated without a new onCreate rebuilds it
        // from the cache here.
        if (adapter == null) setupAdapter();
        // Dragging and swiping act on the adapter's data through this callback, and the helper
        // wires them to this view's RecyclerView.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The adapter is created in onCreate, and again in onCreateView when a view is recreated
        // without a new onCreate.
        binding = null;
        adapter = null;
        sectionCallback = null;
        selectedPosition = -1;
        // Cancels a pending section request so its listener does not run for a view that no longer
        // exists.
        if (sectionCall != null) sectionCall.cancel();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null adapter means setup failed, so the list gets no adapter or click listener.
        if (adapter != null) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL, false);
            Drawable drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.divider_line);
            if (drawable != null) itemDecoration.setDrawable(drawable);
            binding.recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The tapped date is played before the sheet is collapsed; collapsing is
                    // skipped when there is no parent fragment.
                    playSection(position);
                    CarBottomFragment bottomFragment = (CarBottomFragment) getParentFragment();
                    if (bottomFragment != null) bottomFragment.collapseSheet();
                }
            });
        }

        // Without a program there is no thumbnail and no network load, so the list shows only what
        // the cache gave at creation.
        if (program == null) return;
        RequestOptions requestOptions = new RequestOptions();
        Glide.with(this)
                .load(program.getThumbnail())
                .centerCrop()
                .placeholder(R.drawable.ic_launcher_foreground)
                .apply(requestOptions.transform(new RoundedCorners(10)))
                .into(binding.imageView);

        loadSections(program.getProgramId(), new SectionUpdateListener() {
            @Override
            public void onLoaded(boolean isUpdate) {
                if (adapter == null) return;
                // The list is rebuilt from the cache only when the answer changed it, but
                // playSection(0) runs after every finished load, success or failure, so playback
                // always restarts from the first date.
                if (isUpdate) adapter.replaceData(buildSectionList());
                playSection(0);

                ARPlaybackManager.PlaybackInfo playbackInfo = ARPlaybackManager.getInstance().getPlaybackInfo();
                // The list scrolls only when the current playback is an archive clip; live or
                // other media leave it where it is.
                if (playbackInfo.getMediaType() == ARPlaybackManager.MediaType.ArchiveClip) {
                    scrollToPlayingSection(playbackInfo);
                }
            }
        });

    }

    // a. get the program dates of the program from the local cache
    // b. fill each date with its sections
    public List<ProgramDateBean> buildSectionList() {
        ProgramDataCache dataCache = new ProgramDataCache(ARApplication.getAppContext());
        // Needs program to be set, so setupAdapter must read the arguments before this runs. Dates
        // come first, and each date's sections are then looked up by programme id and display
        // date.
        List<ProgramDateBean> sectionList = dataCache.getProgramDates(program.getProgramId(), true);
        for (ProgramDateBean bean : sectionList) {
            bean.setSections(dataCache.getSections(program.getProgramId(), bean.getDisplayDate()));
        }

        return sectionList ;
    }

    // unwrap bundle, create adapter
    private void setupAdapter() {
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                program = bundle.getParcelable("program");
                adapter = new CarSectionListAdapter(requireActivity(), buildSectionList());
            }
        } catch (Exception e) {
            Logger.exception(e, "%s; onCreate Exception", CarSectionListFragment.class.getSimpleName());
        }
    }

    private void requestSections(int programId, Map<String, String> options, boolean append, ProgramDataCache dataCache, SectionUpdateListener sectionUpdateListener){
        // updateSections merges or replaces the cached sections and returns whether anything
        // changed; the listener hears onSectionsChanged or onSectionsUnchanged first and then
        // onLoaded. A null listener still lets nothing update the cache, because the check returns
        // before updateSections.
        sectionCallback = new BaseCallback<SectionListResponse>() {
            @Override
            protected void onSuccess(SectionListResponse data) {
                if (sectionUpdateListener == null) return;
                if (dataCache.updateSections(data, append, programId)) {
                    sectionUpdateListener.onSectionsChanged();
                    sectionUpdateListener.onLoaded(true);
                } else {
                    sectionUpdateListener.onSectionsUnchanged();
                    sectionUpdateListener.onLoaded(false);
                }
            }
            @Override
            protected void onFailure(String message) {
                // A failed request counts as unchanged, so the caller still gets onLoaded(false)
                // and starts playback from the cached list.
                super.onFailure(message);
                Logger.warn("%s; get ProgramSectionListUpdate onFailure, error message = %s", CarSectionListFragment.class.getSimpleName(), message);
                if (sectionUpdateListener != null) {
                    sectionUpdateListener.onSectionsUnchanged();
                    sectionUpdateListener.onLoaded(false);
                }
            }
        };
        sectionCall = ApiClient.getService().getSectionList(programId, options);
        // The request runs asynchronously; the callback fires later on Retrofit's callback thread.
        sectionCall.enqueue(sectionCallback);
    }

    /**
     * load sections
     */
    private void loadSections(int programId, final SectionUpdateListener sectionUpdateListener) {
        // Without an adapter there is nothing to refresh, so no request is sent.
        if (adapter == null) return;

        // A cached programme's answer is added to the cache; the first answer (or one sent
        // without options) replaces it.
        boolean append = false;
        Map<String, String> options = new HashMap<>();
        ProgramDataCache dataCache = new ProgramDataCache(ARApplication.getAppContext());

        if (dataCache.hasSections(programId)) {
            double currentTimestamp = DateFormatter.getTimestamp();
            double lastSectionTimestamp = dataCache.getLatestTimestamp(programId);
            String latestEpisodeDate = dataCache.getLatestDate(programId);

            // If either timestamp is not positive, options stay empty and append stays false, so a
            // request without options replaces the cache.
            if (currentTimestamp > 0 && lastSectionTimestamp > 0) {
                // A gap of more than 3600 between now and the newest cached section fetches the
                // latest 100 backward. Otherwise it fetches 8 forward from the newest cached date.
                // Either answer is added to the cached sections.
                append = true;
                // For example, with a gap of 5000 the query is direction=backward and limit=100;
                // with a gap of 1200 it is direction=forward, limit=8 and a start date.
                if (currentTimestamp - lastSectionTimestamp > 3600) {
                    // request latest data
                    options.put("direction", "backward");
                    options.put("limit", "100");
                } else {
                    // request data by chronological order
                    options.put("direction", "forward");
                    // Hyphens are stripped, so the server receives the newest cached date as
                    // digits only.
                    options.put("start_date", latestEpisodeDate.replaceAll("-", ""));
                    options.put("limit", "8");
                }
            }
        } else {
            // request latest data
            options.put("direction", "backward");
            options.put("limit", "100");
        }

        requestSections(programId, options, append, dataCache, sectionUpdateListener);
    }

    /**
     * play section clip immediately
     */
    public void playSection(int position) {
        PlaybackActivity activity = (CarModeActivity) getActivity();
        // No activity means the fragment is detached, so nothing is played.
        if (activity == null) return;

        // Without a network nothing is played, and the list is left as it is.
        if (NetworkChecker.isNetworkAvailable(activity, true)) {
            List<SectionBean> sections = new ArrayList<>();

            int playIndex = 0;
            int sectionIndex = 0;
            // The flat queue is built from the last date down to the first. Take dates 0, 1 and 2
            // with 2, 3 and 1 sections: date 2 fills index 0, date 1 fills indexes 1 to 3, and
            // date 0 fills 4 and 5. Tapping position 1 gives playIndex 1.
            ProgramDateBean selectItem = adapter.getItem(position);
            int lastIndex = adapter.getItemCount() - 1;
            for(int i = lastIndex; i >= 0; i--) {
                ProgramDateBean groupItem = adapter.getItem(i);
                if (groupItem == null) continue;
                final List<SectionBean> items = groupItem.getSections();
                // Sections are only queued when program is set; each one is stamped with the
                // programme's name and thumbnail before it is queued.
                if (program != null) {
                    for (SectionBean item : items) {
                        item.setProgramName(program.getProgramName());
                        item.setThumbnail(program.getThumbnail());

                        sections.add(item);
                        // The selected date is found by matching the id of its first section, so
                        // playback starts at that date's first clip.
                        if (selectItem != null && item.getSectionId() == selectItem.getSections().get(0).getSectionId()) {
                            playIndex = sectionIndex;
                        }
                        sectionIndex ++;
                    }
                }
            }

            // get volume
            activity.setVolume(UserServiceManager.getInstance().getVolume());
            // play section clip
            ARPlaybackManager.getInstance().playList(
                    sections, playIndex, ARPlaybackManager.MediaType.ArchiveClip, AnalyticsEvent.SOURCE_ACTION, AnalyticsEvent.SOURCE_CATEGORY, activity, CarSectionListFragment.class.getSimpleName(), false);
        }
    }

    public void scrollToPlayingSection(ARPlaybackManager.PlaybackInfo playbackInfo){
        // The scroll happens only if the first date's sections belong to the programme that is
        // playing now.
        ProgramDateBean groupItem = adapter.getItem(0);
        if (groupItem != null && groupItem.getSections().get(0).getProgramId() == playbackInfo.getProgramId()) {
            for(int i = 0; i < adapter.getItemCount(); i++) {
                ProgramDateBean dateItem = adapter.getItem(i);
                // Dates are compared by the first section's date. The loop does not stop at a
                // match, so if several dates match, the last one sets selectedPosition.
                if (dateItem != null && playbackInfo.getSection().getSectionDate().equals(dateItem.getSections().get(0).getSectionDate())) {
                    selectedPosition = i;
                    binding.recyclerView.scrollToPosition(i);
                }
            }
        }
    }
}
