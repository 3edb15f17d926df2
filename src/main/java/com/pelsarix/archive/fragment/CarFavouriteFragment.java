/*
 * Car-mode list of favourite programs shown inside the bottom sheet's child container. The view
 * starts with an empty adapter, and loadFavourites fills it from FavoriteListManager after
 * reloading from the database. Tapping a row opens that program's section list for paid members
 * and shows the user alert to others. The section list replaces this list in the same container
 * and joins the same back stack, so the sheet's back button returns here.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.CarFavouriteListAdapter;
import com.pelsarix.archive.databinding.FragmentCarFavouriteBinding;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.manager.FavoriteListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;

import java.util.Collections;

public class CarFavouriteFragment extends BaseFragment {
    private FragmentCarFavouriteBinding binding;
    private CarFavouriteListAdapter adapter;

    public static CarFavouriteFragment newInstance() {
        return new CarFavouriteFragment();
    }

    /**
     * getParentFragmentManager is the manager this fragment was added to, which is
     * CarBottomFragment's child manager. The section therefore replaces this list under the name
     * that sheet's back button reports as bookmark.
     */
    public void openSection(ProgramListBean bean) {
        FragmentManager childManager = getParentFragmentManager();
        Fragment fragment = CarSectionListFragment.newInstance(bean);
        childManager.beginTransaction().replace(R.id.fragment_container,
                                                fragment,
                                                "carModeBookmarkSection")
                    .addToBackStack("carModeBookmarkSection")
                    .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentCarFavouriteBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();
        Analytics.trackScreen(R.string.bookmark);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        binding = null;
        // Clearing the adapter makes a later loadFavourites stop before touching the released
        // binding.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // Starts empty; loadFavourites at the end of this method fills it.
        adapter = new CarFavouriteListAdapter(Collections.emptyList());
        binding.recyclerView.setAdapter(adapter);
        ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(binding.recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FragmentActivity activity = getActivity();
                // The user alert needs an activity, so taps are ignored once detached.
                if (activity == null) return;
                ProgramListBean section = CarFavouriteFragment.this.adapter.getItem(
                        position);
                if (section == null) {
                    return;
                }
                if (UserServiceManager.getInstance().isPaidMember()) {
                    openSection(section);
                } else {
                    UserServiceManager.getInstance().showUserAlert(activity);
                }
            }
        });
        loadFavourites();
    }

    /**
     * Public and guarded: does nothing unless attached. Without an adapter it still reloads from
     * the database but skips the list update.
     */
    public void loadFavourites() {
        if (!isAdded() || getActivity() == null) return;
        FavoriteListManager.getInstance().loadFromDB(getActivity());
        if (adapter == null) return;
        // The count decides between the list and the empty text; an empty result also clears old
        // rows from the adapter.
        if (FavoriteListManager.getInstance().getFavoriteItems().size() > 0) {
            binding.textView.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            adapter.updateData(FavoriteListManager.getInstance().getFavourites());
        } else {
            binding.textView.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
            adapter.updateData(Collections.emptyList());
        }
    }
}
