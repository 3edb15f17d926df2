/*
 * Caches the favourite programmes read from FavoriteDAO in a list and in a pid-to-name index used
 * by isBookmarked. Adding and deleting go straight to the database and then reload both through
 * loadFromDB, so the cache follows the stored order. Nothing is loaded on creation, so until
 * loadFromDB runs the cache is empty and isBookmarked answers false.
 */
package com.pelsarix.archive.manager;

import android.content.Context;
import android.util.SparseArray;

import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.dao.FavoriteDAO;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;
import com.pelsarix.cricommonlibrary.log.Log;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListManager {

	private static final String TAG = FavoriteListManager.class.getSimpleName();
	private static FavoriteListManager instance;

	private ArrayList<ProgramBean> favoriteItems = new ArrayList<ProgramBean>();
	private SparseArray<String> favoriteIndices = new SparseArray<String>();

	public static FavoriteListManager getInstance() {
		synchronized (FavoriteListManager.class) {
			if (instance == null)
				instance = new FavoriteListManager();
		}
		return instance;
	}

	/**
	 * The next getInstance builds an empty instance, which needs loadFromDB again.
	 */
	public static void cleanUp() {
		instance = null;
	}

	private FavoriteListManager() {};

	public boolean isBookmarked(int pid) {
		return favoriteIndices.get(pid) != null;
	}

	/**
	 * Shifts the stored order before inserting, then reloads so the list and index match the
	 * database. Returns false, adding nothing, once the list holds the maximum that the system
	 * config allows.
	 */
	public boolean addProgram(Context context, int pid) {
		// Capacity is checked against the cached list, so it reflects the last load. With a
		// maximum of 20 and 20 cached items, the call returns false.
		if (favoriteItems.size() >= UserServiceManager.getInstance().getConfig(context).getMaxSizeFavorite())
			return false;
		FavoriteDAO.shiftFavouriteOrder();
		FavoriteDAO.insert(pid);
		loadFromDB(context);
		return true;
	}

	public void loadFromDB(Context context) {
		favoriteItems = FavoriteDAO.fetchAll();
		favoriteIndices = new SparseArray<String>();
		
		for (ProgramBean bean : favoriteItems)
			favoriteIndices.append(bean.getPid(), bean.getName());
		Log.d(TAG, "getTotalItems = " + FavoriteDAO.getTotalNumOfItems());
	}

	public ArrayList<ProgramBean> getFavoriteItems() {
		return favoriteItems;
	}
	
	/**
	 * The favourites as the REST API's programme beans, in the stored order.
	 */
	public List<ProgramListBean> getFavourites() {
		// A new list is built on each call, so changes to the returned list do not reach the
		// cache.
		List<ProgramListBean> favourites = new ArrayList<ProgramListBean>();
		for (ProgramBean bean : favoriteItems) {
			ProgramListBean program = new ProgramListBean();
			program.setProgramId(bean.getPid());
			program.setProgramName(bean.getName());
			program.setProgramHost(bean.getHosts());
			program.setLatestDate(bean.getLatestSectionDateStr());
			program.setAddedToFavorite(true);
			favourites.add(program);
		}
		return favourites;
	}

	/**
	 * Replaces only the list; favoriteIndices keeps the last load, so isBookmarked does not follow
	 * this list.
	 */
	public void setFavoriteItems(ArrayList<ProgramBean> favoriteItems) {
		this.favoriteItems = favoriteItems;
	}

	public void deleteProgram(Context context, int pid) {
		FavoriteDAO.delete(pid);
		loadFromDB(context);
	}
}
