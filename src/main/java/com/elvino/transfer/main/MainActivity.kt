package com.elvino.transfer.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorverel.share.transfer.R

/** The launcher: hosts the NavHostFragment whose graph starts at Home. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
