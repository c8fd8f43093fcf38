package com.elvino.transfer.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import app.gen.support.text.StringBuilderHelper

/**
 * Rating: opens the app's store page and stores "has_open_gp", which hides the rating row of the
 * transfer summary. The store's own rating flow is not rebuilt; score -1 means no star was picked.
 */
object RateDialog {
    fun show(context: Context, fragment: Fragment, score: Int, from: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        try {
            fragment.startActivity(intent)
            StringBuilderHelper.putBoolean("has_open_gp", "key", "spfile", 0, "has_open_gp", true)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
