/*
 * A RecyclerView row for one APK file in a recent-files list. bind fills in the icon, name and
 * description. It resolves the package name and version from the archive when they are missing,
 * and labels the action button Install, Open or Upgrade by comparing the archive with the
 * installed app. In edit mode the button is hidden and a checkbox shows the selection state held
 * by SenderFileSelectedViewModel. Taps, button presses and long presses go to small listener
 * classes that receive the holder, the file and the view models through their constructors.
 */
package com.elvino.transfer.recent.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.dorverel.share.transfer.R as ShareR
import app.common.FileTypeChecker
import app.image.ImageLoaderProvider
import app.util.Analytics
import app.client.core.util.file.MediaFileFactory
import app.util.AppConfig
import app.util.FileOpener
import app.util.ResourceUtils
import kotlinx.android.extensions.LayoutContainer
import java.io.File

class CategoryApkHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * This is resolved once per holder and reused on every bind rather than fetched again for each
     * row.
     */
    private val placeholder: Drawable = ResourceUtils.getDrawable(ShareR.mipmap.ic_default_app)

    fun bind(
            bean: ApkFile,
            editModeViewModel: EditModeViewModel,
            senderFileSelectedViewModel: SenderFileSelectedViewModel) {
        // The icon is loaded from bean.path, with the default app drawable passed as the
        // placeholder.
        ImageLoaderProvider.getImageLoader().load(containerView.findViewById<ImageView>(R.id.iconIv),
                bean.path, placeholder)
        containerView.findViewById<TextView>(R.id.nameTv).text = bean.name
        // An empty name falls back to the last segment of filePath, and that value is written back
        // into bean so later binds skip this step. For example, "/sdcard/Download/app.apk" gives
        // "app.apk".
        if (bean.name.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.nameTv).text = File(bean.filePath).name
            bean.name = File(bean.filePath).name
        }
        // A missing description becomes an empty string, so a recycled row never keeps the
        // previous file's text.
        val descText = AppConfig.getDescription(bean.path) ?: ""
        containerView.findViewById<TextView>(R.id.descTv).text = descText
        // The package name is re-read from the archive when it is null or empty, or when this
        // app's own package name contains it. If the archive cannot be parsed, the name becomes
        // "".
        if (bean.packageName.isNullOrEmpty() || containerView.context.packageName.contains(bean.packageName)) {
            val packageInfo = containerView.context.packageManager.getPackageArchiveInfo(bean.path, 0)
            bean.packageName = packageInfo?.packageName ?: ""
        }
        val installedVersionName =
                MediaFileFactory.getInstalledVersionName(bean.packageName)

        if (installedVersionName.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.operationButton).setText(ShareR.string.text_install)
            containerView.findViewById<TextView>(R.id.operationButton).setOnClickListener(ItemActionListener(ITEM_INSTALL, this, bean, editModeViewModel))
        } else {
            // This assumes that a non-empty installed version name implies a version code. A null
            // code here throws NullPointerException.
            val installedVersionCode = MediaFileFactory.getInstalledVersionCode(bean.packageName)!!
            // A versionCode of 0 counts as unknown and is read from the archive as a long version
            // code. It stays 0 if the archive cannot be parsed.
            if (bean.versionCode == 0L) {
                bean.versionCode = (containerView.context.packageManager.getPackageArchiveInfo(bean.path, 0)?.let { androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(it) } ?: 0L)
            }
            // Example: with version 120 installed, an archive of 118 or 120 shows Open and an
            // archive of 125 shows Upgrade. An archive whose code stays 0 always shows Open.
            if (installedVersionCode >= bean.versionCode) {
                containerView.findViewById<TextView>(R.id.operationButton).setText(ShareR.string.text_open)
                containerView.findViewById<TextView>(R.id.operationButton).setOnClickListener(ItemActionListener(ITEM_OPEN, this, bean, editModeViewModel))
            } else {
                containerView.findViewById<TextView>(R.id.operationButton).setText(ShareR.string.text_upgrade)
                containerView.findViewById<TextView>(R.id.operationButton).setOnClickListener(ItemActionListener(ITEM_UPGRADE, this, bean, editModeViewModel))

            }
        }

        // INVISIBLE keeps the button's space in the layout while the checkbox is shown. GONE is
        // used for the checkbox outside edit mode.
        if (editModeViewModel.enterEditMode.value == true) {
            containerView.findViewById<ImageView>(R.id.selectIv).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.operationButton).visibility = View.INVISIBLE
            if (senderFileSelectedViewModel.isSelect(bean))
                containerView.findViewById<ImageView>(R.id.selectIv).setImageResource(ShareR.mipmap.ic_box_selected)
            else
                containerView.findViewById<ImageView>(R.id.selectIv).setImageResource(ShareR.mipmap.ic_box_select)
        } else {
            containerView.findViewById<ImageView>(R.id.selectIv).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.operationButton).visibility = View.VISIBLE
        }

        // Both listeners are rebuilt on every bind so they capture the current bean and view
        // models, not those of an earlier item on this recycled view.
        containerView.setOnLongClickListener (ItemLongClickListener(senderFileSelectedViewModel, bean, editModeViewModel))
        containerView.setOnClickListener(ItemActionListener(ITEM_CLICK, editModeViewModel, senderFileSelectedViewModel, bean))
    }


   // For the button actions first/second/third are the holder, the file and the edit model;
   // for ITEM_CLICK they are the edit model, the selection model and the file.
   class ItemActionListener(private val action: Int, private val first: Any?, private val second: Any?, private val third: Any?): View.OnClickListener {
        /**
         * Each branch casts first, second and third in its own order. A listener built with a
         * mismatched order throws ClassCastException on tap. An unknown action code does nothing.
         */
        override fun onClick(v: View?) {
            when (action) {
               ITEM_INSTALL -> {
                    val holder = first as CategoryApkHolder
                    val apkFile = second as ApkFile
                    val editModeViewModel = third as EditModeViewModel
                    // A blank stored mimeType falls back to a lookup by path. The result is only
                    // used as an analytics parameter.
                    val mime = if (apkFile.mimeType.isNotBlank()) apkFile.mimeType
                            else FileTypeChecker.getMimeType(apkFile.path)
                    val clickMap = hashMapOf("c2" to "install")
                    Analytics.EventTracker.track("file_open", editModeViewModel.pageName, appendCustomParamsWithExtTabName("apk", mime, editModeViewModel.tabName, clickMap))
                    // The event is tracked before the existence check, so taps on deleted files
                    // are still counted.
                    if (!File(apkFile.path).exists()) {
                        Toast.makeText(ResourceUtils.getContext(), ResourceUtils.getString(ShareR.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                        return
                    }
                    FileOpener.open(holder.itemView.context, File(apkFile.path))
                }
                ITEM_OPEN -> {
                    val holder = first as CategoryApkHolder
                    val apkFile = second as ApkFile
                    val editModeViewModel = third as EditModeViewModel
                    val mime = if (apkFile.mimeType.isNotBlank()) apkFile.mimeType
                            else FileTypeChecker.getMimeType(apkFile.path)
                    val clickMap = hashMapOf("c2" to "open")
                    Analytics.EventTracker.track("file_open", editModeViewModel.pageName, appendCustomParamsWithExtTabName("apk", mime, editModeViewModel.tabName, clickMap))
                    if (!File(apkFile.path).exists()) {
                        Toast.makeText(ResourceUtils.getContext(), ResourceUtils.getString(ShareR.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                        return
                    }
                    // If the package has no launchable activity, getLaunchIntentForPackage returns
                    // null and the tap has no further effect.
                    holder.itemView.context.packageManager.getLaunchIntentForPackage(apkFile.packageName)?.let { holder.itemView.context.startActivity(it) }
                }
                ITEM_UPGRADE -> {
                    val holder = first as CategoryApkHolder
                    val apkFile = second as ApkFile
                    val editModeViewModel = third as EditModeViewModel
                    val mime = if (apkFile.mimeType.isNotBlank()) apkFile.mimeType
                            else FileTypeChecker.getMimeType(apkFile.path)
                    val clickMap = hashMapOf("c2" to "upgrade")
                    Analytics.EventTracker.track("file_open", editModeViewModel.pageName, appendCustomParamsWithExtTabName("apk", mime, editModeViewModel.tabName, clickMap))
                    if (!File(apkFile.path).exists()) {
                        Toast.makeText(ResourceUtils.getContext(), ResourceUtils.getString(ShareR.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                        return
                    }
                    FileOpener.open(holder.itemView.context, File(apkFile.path))
                }
                // In edit mode a tap toggles the file's selection. Edit mode is then set to true
                // again whether the file was added or removed.
                ITEM_CLICK -> {
                    val f = first as EditModeViewModel
                    val m = second as SenderFileSelectedViewModel
                    val apkFile = third as ApkFile
                    if (f.enterEditMode.value == true) {
                        if (m.isSelect(apkFile)) {
                            m.unSelectFile(apkFile)
                            f.enterEditMode(true)
                        } else {
                            m.selectFile(apkFile,"recent")
                            f.enterEditMode(true)
                        }
                    } else {
                        // Outside edit mode a tap only warns when the file is missing. This check
                        // uses filePath, while the button actions check path.
                        if (!File(apkFile.filePath).exists()) {
                            Toast.makeText(ResourceUtils.getContext(), ResourceUtils.getString(ShareR.string.toast_file_deleted), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

        /**
         * The result is built as c1, then ext0 and ext1 when they are not blank, then the entries
         * of map, which overwrite any same key. For example, "apk", "", "recent" and {c2=open}
         * give {c1=apk, ext1=recent, c2=open}.
         */
        private fun appendCustomParamsWithExtTabName(openType: String, fileType: String, tabName: String, map: HashMap<String, String>): ArrayMap<String, String> {
            val params = ArrayMap<String, String>()
            params["c1"] = openType
            if (fileType.isNotBlank()) {
                params["ext0"] = fileType
            }
            if (tabName.isNotBlank()) {
                params["ext1"] = tabName
            }
            if (map.isNotEmpty()) {
                params.putAll(map)
            }
            return params
        }
    }

    /**
     * A long press always selects the file rather than toggling it. It logs the page name and
     * switches edit mode on.
     */
    class ItemLongClickListener(private val senderModel: SenderFileSelectedViewModel, private val file: ApkFile, private val editModel: EditModeViewModel) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            senderModel.selectFile(file,"recent")
            val clickMap = hashMapOf("c1" to editModel.pageName)
            clickMap["act"] = "long_click_file_edit"
            Analytics.EventTracker.track("act_click", clickMap)
            editModel.enterEditMode(true)
            // Returning true consumes the long press, so the row's click listener does not also
            // fire for it.
            return true
        }
    }

    /**
     * These action codes are only read by ItemActionListener's when block.
     */
    companion object {
        const val ITEM_INSTALL:Int=0
        const val ITEM_UPGRADE:Int=1
        const val ITEM_OPEN :Int=2
        const val ITEM_CLICK:Int=3

        var packageName: String? = null
    }

}
