/*
 * Binds each SectionBean row of the now-playing list by setting the date, time, program and
 * caption text with their descriptions. It also shows or hides the volume icon by comparing the
 * row with the playback manager's current index, and registers the remove button's click. Each
 * view is reached through a safe call, so a view that comes back null is skipped.
 */
package com.pelsarix.archive.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelsarix.archive.R
import com.pelsarix.archive.manager.ARPlaybackManager
import com.pelsarix.archive.retrofit.response.restful.bean.SectionBean
import com.pelsarix.myutil.AccessibilityUtils

class NowPlayingListAdapter(list: List<SectionBean>) :
    BaseQuickAdapter<SectionBean, BaseViewHolder>(R.layout.recyclerview_item_now_playing_list, list) {

    override fun convert(holder: BaseViewHolder, item: SectionBean) {
        holder.getView<TextView>(R.id.tv_date)?.run {
            text = item.sectionDate
            contentDescription = AccessibilityUtils.formatDescription(3, mContext,
                R.string.accessibility_list_date, item.accessibilityDate)
        }
        holder.getView<TextView>(R.id.tv_time)?.run {
            text = item.displayTime
            contentDescription = AccessibilityUtils.formatDescription(4, mContext,
                R.string.accessibility_list_time, item.accessibilityTime)
        }
        holder.getView<TextView>(R.id.tv_program)?.run {
            text = item.programName
            contentDescription = AccessibilityUtils.formatDescription(5, mContext,
                R.string.accessibility_list_program, this.text)
        }
        holder.getView<TextView>(R.id.tv_caption)?.run {
            text = item.displayCaption
            // A caption equal to the shown time is hidden from accessibility, since tvTime already
            // announces it; otherwise it gets the title description.
            if (text == item.displayTime) {
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            } else {
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                contentDescription = AccessibilityUtils.formatDescription(5, mContext,
                    R.string.accessibility_list_title, text)
            }
        }

        // The flag is true only while playback is running and this row's layout position equals
        // currentIndex. For example, if it is playing with index 2, only row 2 is flagged; when
        // paused, no row is.
        var isSelected = false
        if (ARPlaybackManager.getInstance().playbackInfo.isPlaying) {
            isSelected = holder.layoutPosition == ARPlaybackManager.getInstance().currentIndex
        }
        // The flag is passed to setGone for icon_volume on every bind, so recycled rows reset the
        // icon.
        holder.setGone(R.id.icon_volume, isSelected)

        holder.addOnClickListener(R.id.imagebutton_remove_item)
    }

}
