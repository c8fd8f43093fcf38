/*
 * Shows the FAQ screen by placing a FAQFragment in the shared feedback layout. The launching
 * intent's extras become the fragment's arguments.
 */
package com.dorverel.transfer.feature.feedback.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.util.applyWindowStyle
import com.dorverel.transfer.feature.feedback.R
import com.dorverel.transfer.feature.feedback.fragment.FAQFragment

class FAQActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.feedback_ui_activity)
        window.applyWindowStyle()

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would put a second copy into flParent.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.flParent, FAQFragment().also { fg ->
                fg.arguments = intent.extras
            })
            .commit()
    }
}
