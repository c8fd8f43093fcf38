/*
 * Reports library statistics once video loading finishes. It ignores every RefreshState except
 * DONE. On DONE it launches a coroutine on the app scope that reads all videos, video folders and
 * video playlists, buckets video durations and sends three analytics events. It then unregisters
 * itself from VideoDataManagerImpl.loadStateLiveData, so each registration produces at most one
 * report.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.Observer
import app.data.playlist.VideoDataManagerImpl
import media.model.MediaType
import media.model.RefreshState
import app.scope.AppScope
import app.media.video.PlaylistManager
import app.media.video.VideoRepository
import app.media.util.MediaConfig
import app.analytics.AnalyticsEvent
import app.util.AppHelper
import kotlinx.coroutines.launch

class VideoDataInitObserver : Observer<RefreshState> {
    override fun onChanged(refreshState: RefreshState) {
        if (refreshState == RefreshState.DONE) {
            // The reads and sends run inside the launched coroutine rather than in this callback,
            // so onChanged returns at once and the removal below does not wait for the report.
            AppScope.getScope().launch {
                val videos = VideoRepository.videoInfoRepository.getAll()
                val folders = VideoRepository.videoFolderInfoDao.getAll()
                val playlist = PlaylistManager.defaultDao.getPlaylistsByFileType(MediaType.VIDEO.code)
                // Counts of videos per duration bucket
                var under10s = 0
                var under30s = 0
                var under1min = 0
                var under10min = 0
                var under30min = 0
                var under1h = 0
                var under2h = 0
                var over2h = 0
                for (video in videos) {
                    // Thresholds are milliseconds with inclusive upper bounds, and each video
                    // lands in exactly one bucket. For example, 45000 fails the 10000 and 30000
                    // checks and passes 60000, so it counts toward under1min. A duration of
                    // exactly 10000 counts as under10s.
                    if (video.durationTime <= 1000 * 10) {
                        under10s++
                    } else if (video.durationTime <= 1000 * 30) {
                        under30s++
                    } else if (video.durationTime <= 1000 * 60) {
                        under1min++
                    } else if (video.durationTime <= 1000 * 60 * 10) {
                        under10min++
                    } else if (video.durationTime <= 1000 * 60 * 30) {
                        under30min++
                    } else if (video.durationTime <= 1000 * 60 * 60) {
                        under1h++
                    } else if (video.durationTime <= 1000 * 60 * 60 * 2) {
                        under2h++
                    } else {
                        // Only durations above 7200000 reach this branch.
                        over2h++
                    }
                }

                (AppHelper.getServiceConfig("xmedia_statistics") as AnalyticsEvent).apply {
                    this.put("count", videos.size.toString())
                    // Buckets are written in ascending duration order under c1, c2, c3, ext0,
                    // ext1, ext2 and suffix. The count field holds the total, which equals the sum
                    // of all eight buckets.
                    this.put("c1",  under10s.toString())
                    this.put("c2",  under30s.toString())
                    this.put("c3", under1min.toString())
                    this.put("c4",  under10min.toString())
                    this.put("ext0",  under30min.toString())
                    this.put("ext1",  under1h.toString())
                    this.put("ext2",  under2h.toString())
                    this.put("suffix", over2h.toString())
                    this.put("type", "video")
                    // Each of the three events gets the common media parameters, added after its
                    // own fields.
                    this.params.putAll(MediaConfig.instance.getCommonMediaReportParams())
                    send()
                }
                (AppHelper.getServiceConfig("xmedia_statistics") as AnalyticsEvent).apply {
                    this.put("count", folders.size.toString())
                    this.put("type", "video_folder")
                    this.params.putAll(MediaConfig.instance.getCommonMediaReportParams())
                    send()
                }
                (AppHelper.getServiceConfig("xmedia_statistics") as AnalyticsEvent).apply {
                    this.put("count", playlist.size.toString())
                    this.put("type", "video_playlist")
                    this.params.putAll(MediaConfig.instance.getCommonMediaReportParams())
                    send()
                }
            }

            // Removing itself inside onChanged means later DONE states on loadStateLiveData do not
            // trigger another report from this instance.
            VideoDataManagerImpl.loadStateLiveData.removeObserver(this)
        }
    }
}
