/*
 * Checks PullUpManager with an activity launched on a data URI. Handling the intent with a
 * page_from extra clears the intent's data. With no companion app installed under Robolectric,
 * startPullUp leaves pullUpRunning false and startIfDataReady returns false.
 */
package com.dorverel.transfer.feature.mediadata

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.media.scan3.PullUpManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The companion-app pull-up: the launching intent is consumed; without the companion nothing starts. */
@RunWith(RobolectricTestRunner::class)
class PullUpTest {

    @Test
    fun intentIsConsumedAndNothingStartsWithoutTheCompanion() {
        val activity = Robolectric.buildActivity(Activity::class.java, Intent().setData(Uri.parse("app://pull"))).get()
        PullUpManager.handleActivityIntent(activity, Bundle().apply { putString("page_from", "home") })
        assertNull(activity.intent.data)

        // The call returns normally even when nothing can be started, so only the flag shows the
        // result.
        PullUpManager.startPullUp(activity)
        assertFalse(PullUpManager.pullUpRunning)
        assertFalse(PullUpManager.startIfDataReady(activity))
    }
}
