/*
 * Row that lays out images from a transfer task. startIndex and endIndex mark which data indices
 * this row shows, and imageTransferObjectList holds the images to place. Data-class equality
 * compares all six properties.
 */
package app.transfer

import app.transfer.profile.UserProfile
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem

data class ImageLayoutItem(//图片布局框phone
    val userProfile2:UserProfile,
    var isSender:Boolean,// 表示是否是发送方
    var transferTaskItem:TransferTaskItem,
    var imageTransferObjectList:MutableList<TransferObject>, // 图片动态布局
    var startIndex:Int,// 本次展示的dataIndex起点
    var endIndex:Int,// 本次展示的dataIndex终点
):BaseViewItem(userProfile2) {

}
