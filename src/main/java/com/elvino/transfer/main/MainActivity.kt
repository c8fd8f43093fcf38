package com.elvino.transfer.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.media.PlayerFragment
import player.presenter.PlayerPresenter
import player.service.LaunchOptions

/**
 * The launcher: hosts the NavHostFragment whose graph starts at Home, takes files shared from other
 * apps, and goes back to Home or Recent when a screen asks through MainViewModel. Home, Recent and
 * Mine are its tabs, shown once the splash is gone; while files are picked the lists' edit bar
 * (delete, share, send) takes their place.
 */
class MainActivity : AppCompatActivity() {

    private var floatCallback: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val mainViewModel = ViewModelProvider(this)[MainViewModel::class.java]
        mainViewModel.popToLiveData.observe(this) { destination ->
            if (!navController.popBackStack(destination, false)) openTab(navController, destination)
        }
        for ((tab, destination) in tabs) {
            findViewById<View>(tab).setOnClickListener { openTab(navController, destination) }
        }
        navController.addOnDestinationChangedListener { _, _, _ -> updateBottom(navController, mainViewModel) }
        mainViewModel.isEnterMainLiveData.observe(this) { updateBottom(navController, mainViewModel) }
        mainViewModel.enterEditMode.observe(this) { updateBottom(navController, mainViewModel) }
        mainViewModel.hideBottomLayoutLiveData.observe(this) { updateBottom(navController, mainViewModel) }
        handleShare(intent)
        // The float window's full-screen button and double tap bring the player page back on the
        // same session (start mode 3), with this screen in front.
        PlayerPresenter.exitFloatCallback = { from, sessionTag ->
            val params = LaunchOptions.Params(LaunchOptions.Builder().apply { startMode = 3; this.from = from })
            params.sessionId = sessionTag
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            navController.navigate(R.id.playerFragment, bundleOf(PlayerFragment.MEDIA_DATA_KEY to params))
        }
        floatCallback = PlayerPresenter.exitFloatCallback
    }

    override fun onDestroy() {
        if (PlayerPresenter.exitFloatCallback === floatCallback) PlayerPresenter.exitFloatCallback = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleShare(intent)
    }

    private val tabs = listOf(
        R.id.homeTabTv to R.id.homeFragment,
        R.id.recentTabTv to R.id.recentFragment,
        R.id.mineTabTv to R.id.mineFragment
    )

    /** A tab's screen sits right above Home, so Back from it comes to Home. */
    private fun openTab(navController: NavController, destination: Int) {
        if (navController.currentDestination?.id == destination) return
        if (destination == R.id.homeFragment) {
            navController.popBackStack(R.id.homeFragment, false)
        } else {
            navController.navigate(destination, null, NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build())
        }
    }

    private fun updateBottom(navController: NavController, mainViewModel: MainViewModel) {
        val current = navController.currentDestination?.id
        val onTab = tabs.any { it.second == current } && mainViewModel.isEnterMainLiveData.value == true
        val editing = mainViewModel.enterEditMode.value == true && mainViewModel.hideBottomLayoutLiveData.value != true
        findViewById<View>(R.id.receiveBottomMainCl).visibility = if (onTab && editing) View.VISIBLE else View.GONE
        findViewById<View>(R.id.mainTabLl).visibility = if (onTab && !editing) View.VISIBLE else View.GONE
        for ((tab, destination) in tabs) {
            findViewById<TextView>(tab).setTextColor(
                ContextCompat.getColor(this, if (destination == current) R.color.select else R.color.unselect)
            )
        }
    }

    private fun handleShare(intent: Intent?) {
        ViewModelProvider(this)[ShareFileViewModel::class.java].handleShareFileIntent(intent)
    }
}
