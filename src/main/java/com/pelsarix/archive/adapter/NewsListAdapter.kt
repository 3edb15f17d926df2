/*
 * Binds each LatestSectionBean row by setting the program, time, date and caption text with their
 * spoken descriptions. It then picks the add button's icon and accessibility settings from the
 * login state and the bean's flags. The private helpers build each description in one of two
 * forms. When the flag is true they return a labelled string taken from a string resource. When it
 * is false they return a bare value with a leading space, and these bare forms are joined into the
 * add button's description.
 */
package com.pelsarix.archive.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelsarix.archive.R
import com.pelsarix.archive.manager.UserServiceManager
import com.pelsarix.archive.retrofit.response.restful.bean.LatestSectionBean
import com.pelsarix.myutil.AccessibilityUtils

class NewsListAdapter(layoutResId: Int, dataList: List<LatestSectionBean>) :
    BaseQuickAdapter<LatestSectionBean, BaseViewHolder>(layoutResId, dataList) {

    /**
     * Rows are recycled, so each view's text and accessibility importance is set again on every
     * bind rather than only when it changes.
     */
    override fun convert(viewHolder: BaseViewHolder, bean: LatestSectionBean) {
        val tvProgramName = viewHolder.getView<TextView>(R.id.tv_program)
        tvProgramName.text = bean.programName
        tvProgramName.contentDescription = programDescription(bean, true)

        val tvTime = viewHolder.getView<TextView>(R.id.tv_time)
        tvTime.text = bean.displayTime
        tvTime.contentDescription = timeDescription(bean, true)

        val tvDate = viewHolder.getView<TextView>(R.id.tv_date)
        tvDate.text = bean.sectionDate
        tvDate.contentDescription = dateDescription(bean, true)

        val tvCaption = viewHolder.getView<TextView>(R.id.tv_caption)
        val caption = bean.caption
        // With a null or empty caption, the row shows displayTime instead and hides the caption
        // from accessibility, so the time is not announced twice next to tvTime.
        if (!caption.isNullOrEmpty()) {
            tvCaption.text = bean.caption
            tvCaption.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            tvCaption.contentDescription = captionDescription(bean)
        } else {
            tvCaption.text = bean.displayTime
            tvCaption.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        val ibFavorite = viewHolder.getView<ImageButton>(R.id.imagebutton_add_favorite)
        // The listener is registered on every row. The clickable flag set in the branch below
        // comes after it, so that branch's value decides the button's final state for this row.
        viewHolder.addOnClickListener(ibFavorite.id)

        val userService = UserServiceManager.getInstance()
        // The branches are checked in order, so logging out outranks protection and protection
        // outranks the added flag. For example, a logged-in user with a bean that is both
        // protected and added sees the shield icon, not cloud_done.
        when {
            !userService.isLoggedIn() -> {
                ibFavorite.setImageResource(R.drawable.baseline_grade_black_24)
                ibFavorite.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                ibFavorite.isClickable = false
            }
            bean.isProtected -> {
                ibFavorite.setImageResource(R.drawable.ic_shield)
                ibFavorite.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                ibFavorite.isClickable = false
            }
            bean.isAddedToDownload -> {
                ibFavorite.setImageResource(R.drawable.ic_cloud_done)
                ibFavorite.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                ibFavorite.isClickable = false
            }
            else -> {
                ibFavorite.setImageResource(R.drawable.ic_cloud)
                ibFavorite.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                ibFavorite.contentDescription = addToListDescription(bean)
                ibFavorite.isClickable = true
            }
        }
    }

    /**
     * When isInCollection is true, the name goes into the list-program resource string. When it is
     * false, a space is put before the formatted name so that it can be joined to other parts.
     */
    private fun programDescription(item: LatestSectionBean, isInCollection: Boolean): String {
        return if (isInCollection) AccessibilityUtils.formatDescription(
            5, mContext, R.string.accessibility_list_program, item.programName
        ) else " ${AccessibilityUtils.formatDescription(5, item.programName)}"
    }

    /**
     * The resource string serves as the format pattern and accessibilityTime fills it. The false
     * form is the raw time with a leading space.
     */
    private fun timeDescription(item: LatestSectionBean, isInCollection: Boolean): String {
        return if (isInCollection) String.format(
            mContext.getString(R.string.accessibility_list_time), item.accessibilityTime
        ) else " ${item.accessibilityTime}"
    }

    private fun dateDescription(item: LatestSectionBean, isInCollection: Boolean): String {
        return if (isInCollection) String.format(
            mContext.getString(R.string.accessibility_list_date), item.accessibilityDate
        ) else " ${item.accessibilityDate}"
    }

    /**
     * Caption descriptions always use the labelled title form; no bare variant exists.
     */
    private fun captionDescription(item: LatestSectionBean): String {
        return AccessibilityUtils.formatDescription(5, mContext, R.string.accessibility_list_title, item.caption)
    }

    /**
     * Joins the parts in the order program, date, time, each starting with a space, giving a
     * string such as " name date time".
     */
    private fun buildAccessibilityText(item: LatestSectionBean): String {
        val sb = StringBuilder()
        sb.append(programDescription(item, false))
        sb.append(dateDescription(item, false))
        sb.append(timeDescription(item, false))
        return sb.toString()
    }

    /**
     * The joined text fills the placeholder in the add-to-list button string, so the description
     * names the item being added.
     */
    private fun addToListDescription(item: LatestSectionBean): String {
        return String.format(mContext.getString(R.string.accessibility_button_clip_add_to_list), buildAccessibilityText(item))
    }

}
