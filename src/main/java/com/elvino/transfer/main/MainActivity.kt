package com.elvino.transfer.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ShareFileViewModel

/**
 * The launcher: hosts the NavHostFragment whose graph starts at Home, takes files shared from other
 * apps, and goes back to Home or Recent when a screen asks through MainViewModel.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        ViewModelProvider(this)[MainViewModel::class.java].popToLiveData.observe(this) { destination ->
            navController.popBackStack(destination, false)
        }
        handleShare(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleShare(intent)
    }

    private fun handleShare(intent: Intent?) {
        ViewModelProvider(this)[ShareFileViewModel::class.java].handleShareFileIntent(intent)
    }
}
