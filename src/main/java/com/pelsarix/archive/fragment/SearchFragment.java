/*
 * Shows the sections of one program for one month, grouped by section date in an expandable list.
 * onCreate reads the program, search month and category name from the arguments. onCreateView
 * inflates the layout along with loading, empty and error placeholder views, and onViewCreated
 * builds the adapter and starts the first request when a month is set. loadSections fetches the
 * section list from ApiClient, switches the adapter's placeholder between the loading, empty and
 * error views, and reports start and finish through an optional LoadingListener. updateProgram
 * lets the host switch the program or month and load again.
 */
package com.pelsarix.archive.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.ExpandableProgramAdapter;
import com.pelsarix.archive.helper.DividerItemDecoration;
import com.pelsarix.archive.network.api.ApiClient;
import com.pelsarix.archive.util.DateFormatter;
import com.pelsarix.archive.retrofit.response.ExpandableProgramDateBean;
import com.pelsarix.archive.retrofit.response.restful.SectionListResponse;
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;
import com.pelsarix.archive.retrofit.response.restful.bean.SectionBean;
import com.pelsarix.myutil.AccessibilityUtils;
import com.pelsarix.myutil.log.Logger;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment {

    private String searchDate, programName, categoryName;
    private int programId, licensedContent;
    private TextView titleView, summaryView;
    private ProgramListBean program;
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private ExpandableProgramAdapter adapter;
    private View sectionHeader, loadingView, emptyView, errorView;
    private LoadingListener loadingListener;

    /**
     * Receives false when a request starts and true when it ends, whether it succeeded or failed.
     * It is not told about responses that arrive after the fragment is detached.
     */
    public interface LoadingListener {
        void onLoadingChanged(boolean isFinished);
    }

    /**
     * The program id, name and licensed-content value are copied only when a program parcel is
     * present; otherwise they keep their defaults.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("args_search_date"))
                searchDate = bundle.getString("args_search_date");
            if (bundle.containsKey("args_program")) {
                program = bundle.getParcelable("args_program");
                if (program != null) {
                    programId = program.getProgramId();
                    programName = program.getProgramName();
                    licensedContent = program.getLicensedContent();
                }
            }
            if (bundle.containsKey("args_category_name"))
                categoryName = bundle.getString("args_category_name");
        }
    }

    /**
     * The empty and error views both retry as a fresh load, which switches the placeholder back to
     * the loading view.
     */
    private void onEmptyClick(View view) {
        loadSections(false);
    }

    private void onErrorClick(View view) {
        loadSections(false);
    }

    private void loadSections(boolean isRefreshing) {
        // On a refresh while the list holds more than one item, showErrorDialog is called instead
        // of swapping in the loading placeholder. Every other case shows the loading view.
        if (isRefreshing && adapter.getItemCount() > 1)
            showErrorDialog();
        else
            adapter.setEmptyView(loadingView);
        if (loadingListener != null)
            loadingListener.onLoadingChanged(false);
        Map<String, String> options = new HashMap<>();
        // The month is sent as the search_month option alongside the program id.
        options.put("search_month", searchDate);
        BaseCallback<SectionListResponse> callback = new BaseCallback<SectionListResponse>() {
            @Override
            protected void onSuccess(SectionListResponse response) {
                // A response can arrive after the fragment has been removed; in that case no view
                // or listener is touched.
                if (!isAdded())
                    return;
                dismissDialog();
                // A null or empty list shows the empty view together with a network toast.
                if (CollectionUtils.isEmpty(response.getSectionList())) {
                    adapter.setEmptyView(emptyView);
                    showNetworkToast();
                } else
                    showSections(response.getSectionList());
                if (loadingListener != null)
                    loadingListener.onLoadingChanged(true);
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                if (!isAdded())
                    return;
                Logger.error("%s; get SearchPrograms onFailure, error message = %s", "SearchFragment", error);
                dismissDialog();
                adapter.setEmptyView(errorView);
                showNetworkStatusToast();
                if (loadingListener != null)
                    loadingListener.onLoadingChanged(true);
            }
        };
        callback.logContent(false);
        ApiClient.getService().getSectionList(programId, options).enqueue(callback);
    }

    private void setupRecyclerView() {
        // The adapter is built from the program and category name read in onCreate, so
        // readArguments must run before this.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, 1, false);
        Drawable divider = ContextCompat.getDrawable(activity, R.drawable.divider);
        // The custom divider is applied only when the drawable resolves.
        if (divider != null)
            itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ExpandableProgramAdapter(activity, program, 0, null, categoryName);
        recyclerView.setAdapter(adapter);
    }

    public static SearchFragment newInstance(ProgramListBean program, String searchDate, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("args_program", program);
        // The date is stored with putSerializable but read back with getString, which works
        // because it is a String.
        bundle.putSerializable("args_search_date", searchDate);
        bundle.putString("args_category_name", categoryName);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showSections(List<SectionBean> sectionList) {
        // Groups sections by date in first-seen order. sectionDates and items grow together, so a
        // date's index in one is also its group's index in the other. For example, dates A, B, A
        // produce the groups [A: s1, s3] and [B: s2].
        List<MultiItemEntity> items = new ArrayList<>();
        List<String> sectionDates = new ArrayList<>();
        for (SectionBean section : sectionList) {
            String date = section.getSectionDate();
            if (!sectionDates.contains(date)) {
                sectionDates.add(date);
                ExpandableProgramDateBean entity = new ExpandableProgramDateBean(date);
                entity.addSubItem(section);
                items.add(entity);
            } else {
                ((ExpandableProgramDateBean) items.get(sectionDates.indexOf(date))).addSubItem(section);
            }
        }
        adapter.refreshData(items);

        // The summary fills the string resource with the program name and the month formatted by
        // DateFormatter.
        String summary = String.format(getString(R.string.title_program_section_summary), programName,
                DateFormatter.formatMonth(searchDate));
        summaryView.setText(summary);
        summaryView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        sectionHeader.setVisibility(View.VISIBLE);
        // Moves accessibility focus to the content once results are shown.
        AccessibilityUtils.requestAccessibilityFocus(contentLayout);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void clearAdapter() {
        // The adapter exists only after onViewCreated, so calls made before then do nothing.
        if (adapter != null)
            adapter.refreshData(null);
    }

    public void updateProgram(ProgramListBean program, String searchDate) {
        // An empty date or a null program keeps the current value. A reload runs only when some
        // month is known, and it runs as a refresh. loadSections reads the adapter, so this must
        // be called after onViewCreated.
        if (!TextUtils.isEmpty(searchDate))
            this.searchDate = searchDate;
        if (program != null) {
            this.program = program;
            this.programId = this.program.getProgramId();
            this.programName = this.program.getProgramName();
            this.licensedContent = this.program.getLicensedContent();
        }
        if (!TextUtils.isEmpty(this.searchDate))
            loadSections(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        titleView = view.findViewById(R.id.title_tv);
        summaryView = view.findViewById(R.id.summary_tv);
        sectionHeader = view.findViewById(R.id.sections_header);
        contentLayout = view.findViewById(R.id.content_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The placeholders are inflated against the RecyclerView's parent for layout params but
        // are not attached; the adapter shows them as its empty view.
        loadingView = inflater.inflate(R.layout.layout_loading, (ViewGroup) recyclerView.getParent(), false);
        emptyView = inflater.inflate(R.layout.layout_empty, (ViewGroup) recyclerView.getParent(), false);
        emptyView.setOnClickListener(this::onEmptyClick);
        errorView = inflater.inflate(R.layout.layout_error, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(this::onErrorClick);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        // Without a month, no request is made and the list stays empty until updateProgram
        // supplies one.
        if (!TextUtils.isEmpty(searchDate))
            loadSections(false);
    }

}
