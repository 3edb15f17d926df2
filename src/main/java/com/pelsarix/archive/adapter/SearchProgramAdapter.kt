/*
 * Binds each ProgramListBean row by setting the date, program and host text with their
 * descriptions, and wires the more and favorite buttons. It also acts as a Filterable search: the
 * filter queries SearchRepository and publishes the result by replacing the adapter's data.
 * addToFavorite changes the bean, redraws the row and logs an event, but only after the favorite
 * manager accepts the program.
 */
package com.pelsarix.archive.adapter

import android.content.Context
import android.view.View
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelsarix.archive.R
import com.pelsarix.archive.data.SearchRepository
import com.pelsarix.archive.helper.AnalyticsEvent
import com.pelsarix.archive.manager.Analytics
import com.pelsarix.archive.manager.FavoriteListManager
import com.pelsarix.archive.manager.UserServiceManager
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean
import com.pelsarix.myutil.AccessibilityUtils

class SearchProgramAdapter(context: Context) : BaseQuickAdapter<ProgramListBean, BaseViewHolder>(R.layout.recyclerview_item_program_list), Filterable {

    /**
     * Built once from the constructor context; only the filter uses it.
     */
    private val repository = SearchRepository(context)

    override fun convert(viewHolder: BaseViewHolder, item: ProgramListBean) {
        val tvDate = viewHolder.getView<TextView>(R.id.tv_date)
        tvDate.text = item.latestDate
        tvDate.contentDescription = AccessibilityUtils.formatDescription(AccessibilityUtils.DATE, mContext, R.string.accessibility_cd_date_time, tvDate.text)

        val tvProgramName = viewHolder.getView<TextView>(R.id.tv_program)
        tvProgramName.text = item.programName
        tvProgramName.contentDescription = AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, mContext, R.string.accessibility_list_program, tvProgramName.text)

        val tvHost = viewHolder.getView<TextView>(R.id.tv_caption)
        tvHost.text = item.programHost
        // The host description is the hosted-by string with the formatted host name put directly
        // after it, with no separator added here.
        tvHost.contentDescription = tvHost.context.getString(R.string.accessibility_cd_hosted_by) + AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, tvHost.text.toString())

        // More button
        val ibMore = viewHolder.getView<ImageButton>(R.id.imageButton_more)
        ibMore.contentDescription = AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, ibMore.context, R.string.accessibility_cd_more, item.programName)
        viewHolder.addOnClickListener(ibMore.id)

        // Favorite button
        val ibAddFavorite = viewHolder.getView<ImageButton>(R.id.imagebutton_add_favorite)
        viewHolder.addOnClickListener(ibAddFavorite.id)
        val userService = UserServiceManager.getInstance()
        // Only with a valid session can the star be clickable. Favorites get the peach icon and
        // cannot be tapped, non-favorites get a clickable star with a description, and an invalid
        // session gets the black icon and cannot be tapped.
        if (userService.isSessionValid()) {
            if (item.isAddedToFavorite) {
                ibAddFavorite.setImageResource(R.drawable.baseline_grade_peach_24)
                ibAddFavorite.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                ibAddFavorite.isClickable = false
            } else {
                ibAddFavorite.setImageResource(R.drawable.ic_star)
                ibAddFavorite.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                ibAddFavorite.contentDescription = mContext.getString(R.string.accessibility_cd_program_prefix) + AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, item.programName)
                ibAddFavorite.isClickable = true
            }
        } else {
            ibAddFavorite.setImageResource(R.drawable.baseline_grade_black_24)
            ibAddFavorite.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            ibAddFavorite.isClickable = false
        }
    }

    /**
     * If addProgram returns false, nothing changes. On success the bean is changed in place, so
     * the refresh shown here runs convert again and draws the peach, non-clickable icon.
     */
    fun addToFavorite(position: Int, program: ProgramListBean) {
        if (FavoriteListManager.getInstance().addProgram(mContext, program.programId)) {
            program.isAddedToFavorite = true
            refreshNotifyItemChanged(position)
            Analytics.trackEvent(AnalyticsEvent.FAVORITE, null, program.programName)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this on a worker thread. An empty query returns an empty list without
             * calling the repository; any other query is passed to search as a String.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val results = FilterResults()
                results.values = if (charSequence.isEmpty()) {
                    emptyList<ProgramListBean>()
                } else {
                    repository.search(charSequence.toString())
                }
                return results
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Called on the main thread with the values set above; setNewData replaces the
                // whole list, so an empty query clears the results.
                setNewData(filterResults.values as List<ProgramListBean>)
            }
        }
    }

}
