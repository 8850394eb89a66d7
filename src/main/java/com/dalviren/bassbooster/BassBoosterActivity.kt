package com.dalviren.bassbooster

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class BassBoosterActivity : BassBoosterBaseActivity() {

    companion object

    private var isLandscape = false

    private lateinit var adView: AdView
    private lateinit var constraintLayout: ConstraintLayout


    /**
     * Logs only; a failed load leaves the ad view in place with no retry.
     */
    private class AdLoadListener : AdListener() {
        override fun onAdLoaded() {
            Log.d("BassBoosterActivity", "Banner ad successfully loaded.")
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d("BassBoosterActivity", "Banner ad failed to load: $errorCode")
        }
    }

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Ads are initialised before the ad view is built and its request made further down.
        MobileAds.initialize(this)

        constraintLayout = findViewById(R.id.main_layout)

        val orientation = getResources().getConfiguration().orientation
        // Orientation is read once at creation, so it picks both the ad unit and the anchoring for
        // this instance.
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        checkVersionMigration()
    }

    private fun checkVersionMigration() {
        // The view needs its id before it is added and constrained, because ConstraintSet refers
        // to views by id.
        adView = com.google.android.gms.ads.AdView(this)
        adView.setId(R.id.adView)
        onBassBoostEnabled()
        // Size and unit id must be set before loadAd; the ad unit differs by orientation.
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
        val adUnitId = if (isLandscape) "<landscape-ad-unit-id>" else "<portrait-ad-unit-id>"
        adView.setAdUnitId(adUnitId)
        val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // The listener is attached after loadAd, so callbacks fired before this line would not be
        // logged.
        adView.setAdListener(AdLoadListener())
    }

    private fun onBassBoostEnabled() {
        constraintLayout.addView(adView)
        adView.setLayoutParams(
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT,
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )
        // Raised elevation draws the banner above siblings that overlap the bottom edge.
        ViewCompat.setElevation(adView, 2.0f)

        val constraintSet = ConstraintSet()
        // Cloning copies the constraints already on the layout so applyTo keeps them and only adds
        // the ad view's.
        constraintSet.clone(constraintLayout)
        // pin the ad view to the bottom of the parent;
        // start-aligned in landscape, centered horizontally otherwise

        if (isLandscape) {
            // Raw ConstraintSet side values: 4 is BOTTOM, 6 is START, and 0 is the parent id, so
            // this pins to parent bottom and start.
            constraintSet.connect(adView.getId(), 4, 0, 4)
            constraintSet.connect(adView.getId(), 6, 0, 6)
        } else {
            constraintSet.connect(adView.getId(), 4, 0, 4)
            // Centered between parent edges in portrait; the bottom pin is shared with landscape.
            constraintSet.centerHorizontally(adView.getId(), 0)
        }
        constraintSet.applyTo(constraintLayout)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.getItemId() == R.id.menu_settings) {
            val myIntent = Intent(this, InterstitialSettingsActivity::class.java)
            startActivity(myIntent)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
