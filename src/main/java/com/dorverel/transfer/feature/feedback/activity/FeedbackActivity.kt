/*
 * Shows the feedback screen by placing a FeedbackFragment in the same layout the FAQ screen uses.
 * Whatever extras started the activity are handed to the fragment.
 */
package com.dorverel.transfer.feature.feedback.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.util.applyWindowStyle
import com.dorverel.transfer.feature.feedback.R
import com.dorverel.transfer.feature.feedback.fragment.FeedbackFragment

class FeedbackActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.feedback_ui_activity)
        window.applyWindowStyle()

        // Skipped when savedInstanceState is non-null, because the restored fragment is already
        // attached. A null intent.extras leaves the fragment without arguments.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.flParent, FeedbackFragment().also { fragment ->
                fragment.arguments = intent.extras
            })
            .commit()
    }
}
