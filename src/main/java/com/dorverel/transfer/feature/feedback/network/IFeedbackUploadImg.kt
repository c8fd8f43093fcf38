/*
 * Callback whose one method receives a success flag and a url.
 */
package com.dorverel.transfer.feature.feedback.network

interface IFeedbackUploadImg {
    /**
     * 是否获取到了上传列表
     */
    fun onUpload(isUpload: Boolean, url: String)
}
