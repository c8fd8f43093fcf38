/*
 * Shows a details panel for one media file passed in through navigation arguments. The file's
 * name, folder path, size and creation time are filled in. One shared row shows resolution for
 * photos and duration for videos. Rows whose source value is zero are then hidden by
 * `hideEmptyData`, which runs after the text is set. The panel closes by removing itself from the
 * parent fragment manager, either on back press or on a tap anywhere on its root view.
 */
package com.elvino.transfer.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.navigation.fragment.navArgs
import app.player.media.util.formatFileSize
import app.player.media.util.MediaUtilsKt.formatDate as formatTimestamp
import app.util.DurationFormatter
import com.lib.mvvm.vm.AndroidViewModel
import com.privacy.base.BaseFragment
import com.elvino.transfer.R
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.widget.AnimConstraintLayout
import com.dorverel.share.transfer.R as HR
import java.util.concurrent.TimeUnit

class MediaInfoFragment : BaseFragment<AndroidViewModel>() {

    @Override
    override fun getNavigateId(): Int = HR.id.mediaInfoFragment

    private val args: MediaInfoFragmentArgs by navArgs()

    override fun onBackPressed() {
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    override fun layoutId(): Int = HR.layout.fragment_media_info

    override fun pageName(): String {
        return "media_info"
    }

    /**
     * The inflated layout is wrapped in an `AnimConstraintLayout` when its root is some other
     * type, so the returned view is always that class.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = inflater.inflate(layoutId(), container, false)
        if(inflate !is AnimConstraintLayout) {
            val animConstraintLayout = AnimConstraintLayout(requireContext())
            animConstraintLayout.addView(inflate)
            return animConstraintLayout
        }
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { parentFragmentManager.beginTransaction().remove(this).commit() }
        val mediaFile = args.mediaFile
        // The added-time rows are hidden unconditionally for every file type.
        requireView().findViewById<TextView>(R.id.info_add_time_key).isVisible = false
        requireView().findViewById<TextView>(R.id.info_add_time_value).isVisible = false
        if(mediaFile is PhotoFile) {
            // The duration row is reused for photos, with its label switched to the dimension
            // string.
            requireView().findViewById<TextView>(R.id.info_duration_key).setText(HR.string.dimension_)
            // Only width is checked before formatting; a photo with width set but height 0 still
            // gets text here, but `hideEmptyData` hides the row afterwards.
            if(mediaFile.width != 0) {
                requireView().findViewById<TextView>(R.id.info_duration_value).text =
                    getString(HR.string.resolution, mediaFile.width, mediaFile.height)
            }
        } else if(mediaFile is VideoFile) {
            requireView().findViewById<TextView>(R.id.info_duration_key).setText(HR.string.duration_)
            if(mediaFile.duration != 0L) {
                requireView().findViewById<TextView>(R.id.info_duration_value).text =
                    DurationFormatter.format(mediaFile.duration, TimeUnit.MILLISECONDS)
            }
        }
        // A `createDate` of 0 is treated as unknown, so the placeholder text is left and the row
        // is hidden later.
        if(mediaFile.createDate != 0L) {
            requireView().findViewById<TextView>(R.id.info_create_time_value).text =
                formatTimestamp(mediaFile.createDate, "yyyy-MM-dd HH:mm")
        }
        requireView().findViewById<TextView>(R.id.info_size_value).text = mediaFile.size.formatFileSize()
        // The path is split at its last slash: "/sdcard/DCIM/a.jpg" gives the name "a.jpg" and the
        // folder "/sdcard/DCIM/". With no slash, `lastIndexOf` returns -1, so the name is the
        // whole path and the folder is empty.
        requireView().findViewById<TextView>(R.id.info_name_value).text =
            mediaFile.path.substring(mediaFile.path.lastIndexOf("/") + 1, mediaFile.path.length)
        requireView().findViewById<TextView>(R.id.info_path_value).text =
            mediaFile.path.substring(0, mediaFile.path.lastIndexOf("/") + 1)

        hideEmptyData(mediaFile)
    }

    /**
     * Hides each key and value pair whose data is zero, using the same zero tests as the filling
     * code in `onViewCreated`.
     */
    private fun hideEmptyData(file: MediaFile) {
        if(file is PhotoFile) {
            if(file.width == 0 || file.height == 0) {
                requireView().findViewById<TextView>(R.id.info_duration_key).isVisible = false
                requireView().findViewById<TextView>(R.id.info_duration_value).isVisible = false
            }
        } else if(file is VideoFile) {
            if(file.duration == 0L) {
                requireView().findViewById<TextView>(R.id.info_duration_key).isVisible = false
                requireView().findViewById<TextView>(R.id.info_duration_value).isVisible = false
            }
        }
        if(file.createDate == 0L) {
            requireView().findViewById<TextView>(R.id.info_create_time_key).isVisible = false
            requireView().findViewById<TextView>(R.id.info_create_time_value).isVisible = false
        }
    }
}
