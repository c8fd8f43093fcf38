/*
 * Binds a group header in the recent list, offering either a select-all checkbox for the group's
 * files or a way into the group, depending on the shared edit-mode flag. In edit mode the checkbox
 * shows whether every file in showList is selected, and a GroupSelectClickListener handles clicks.
 * Outside edit mode, only a RecentFragmentVM screen navigates into the group by its path; other
 * screens get GroupEmptyClickListener. The type icon comes from fileGroup.fileType, and the file
 * count is shown only on screens whose view model is not a RecentFragmentVM.
 */
package com.elvino.transfer.recent.viewholder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.util.Analytics
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.RecentFragmentVM
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import kotlinx.android.extensions.LayoutContainer
import com.elvino.transfer.R as TransferR

class CategoryGroupHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView)
    , LayoutContainer {

    fun bind(fileGroup: FileGroup, editModeViewModel: EditModeViewModel, senderFileSelectedViewModel: SenderFileSelectedViewModel
             , baseRecentFragmentVM: BaseRecentFragmentVM) {
        if (editModeViewModel.enterEditMode.value == true) {
            // 编辑状态，展示全选组按钮，隐藏指示翻转按钮
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(TransferR.id.enterIv).visibility = View.INVISIBLE
            containerView.findViewById<AppCompatTextView>(TransferR.id.countTv).visibility = View.INVISIBLE
            // 判断此分组是否全部选中
            val isSelectAll = fileGroup.showList.all { senderFileSelectedViewModel.isSelect(it) }
            // all on an empty showList returns true, so an empty group shows the ticked box.
            if (isSelectAll) {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_selected)
            } else {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_select)
            }
            // A new listener object is attached on every bind, so it always refers to the current
            // group and view models.
            containerView.setOnClickListener(GroupSelectClickListener(fileGroup, senderFileSelectedViewModel
                , editModeViewModel))
        } else {
            // 展示指示翻转按钮，隐藏全选组按钮
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).visibility = View.INVISIBLE
            // Only the main recent screen, identified by its view model type, allows entering a
            // group. The count view hidden here is set again at the end of bind.
            if (baseRecentFragmentVM is RecentFragmentVM) {
                    // 允许进入其他界面的分组，展示
                containerView.findViewById<ImageView>(TransferR.id.enterIv).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(TransferR.id.countTv).visibility = View.INVISIBLE

                // A click logs the group path, then navigates with it as the groupPath argument.
                containerView.setOnClickListener {
                    val args = mutableMapOf("c1" to fileGroup.groupPath)
                    args["act"] = "enter_group"
                    Analytics.instance.track("act_click", args)
                    val bundle = Bundle()
                    bundle.putString("groupPath", fileGroup.groupPath)
                    // Navigation's navigate throws IllegalArgumentException for an action it
                    // cannot resolve. Catching it turns such a tap into a no-op instead of a
                    // crash.
                    try {
                        Navigation.findNavController(containerView).navigate(
                            R.id.action_recent_to_group_recent, bundle)
                    } catch (e: IllegalArgumentException) {
                        // action not available from the current destination
                    }
                }
            } else {
                containerView.findViewById<ImageView>(TransferR.id.enterIv).visibility = View.INVISIBLE
                containerView.setOnClickListener(GroupEmptyClickListener)
            }
        }
        // fileType values 0 to 4 each pick an icon; any other value leaves whatever icon the
        // recycled view last had.
        when (fileGroup.fileType) {
            3 -> containerView.findViewById<ImageView>(TransferR.id.typeIv).setImageResource(R.mipmap.ic_group_app)
            0 -> containerView.findViewById<ImageView>(TransferR.id.typeIv).setImageResource(R.mipmap.ic_group_image)
            1 -> containerView.findViewById<ImageView>(TransferR.id.typeIv).setImageResource(R.mipmap.ic_group_video)
            2 -> containerView.findViewById<ImageView>(TransferR.id.typeIv).setImageResource(R.mipmap.ic_group_music)
            4 -> containerView.findViewById<ImageView>(TransferR.id.typeIv).setImageResource(R.mipmap.ic_group_docs)
        }
        containerView.findViewById<TextView>(TransferR.id.groupNameTv).text = fileGroup.groupName
        // This block runs last, so it decides the count view's final visibility over the earlier
        // INVISIBLE settings. The view is gone on RecentFragmentVM; otherwise it is shown with
        // text such as "(3)" for three files in showList.
        if (baseRecentFragmentVM is RecentFragmentVM) {
            containerView.findViewById<AppCompatTextView>(TransferR.id.countTv).visibility = View.GONE
        } else {
            containerView.findViewById<AppCompatTextView>(TransferR.id.countTv).visibility = View.VISIBLE
            containerView.findViewById<AppCompatTextView>(TransferR.id.countTv).text = "(" + fileGroup.showList.size + ")"
        }
    }

}
