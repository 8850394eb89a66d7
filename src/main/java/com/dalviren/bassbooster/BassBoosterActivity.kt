/*
 * Main screen that adds a banner ad on top of the base activity. onCreate initialises the ads SDK,
 * finds the root ConstraintLayout, records the orientation and then builds the ad view.
 * isLandscape has to be set before setupAdView, because it picks both the ad unit id and where the
 * banner is pinned. The settings menu item opens InterstitialSettingsActivity; every other item
 * goes to the base class.
 */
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class BassBoosterActivity : BassBoosterBaseActivity() {

    /**
     * Set in onCreate from the current configuration and read by setupAdView and placeAdView.
     */
    private var isLandscape = false

    private lateinit var adView: AdView
    private lateinit var constraintLayout: ConstraintLayout


    /**
     * Only logs the load outcome; nothing else happens on success or failure.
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

        // The ads SDK is initialised before any ad view is created or loaded.
        MobileAds.initialize(this)

        constraintLayout = findViewById(R.id.main_layout)

        val orientation = getResources().getConfiguration().orientation
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        setupAdView()
    }

    private fun setupAdView() {
        adView = AdView(this)
        // A fixed id is needed because ConstraintSet connections are keyed by view id.
        adView.setId(R.id.adView)
        // The view is added to the layout and constrained before its size and ad unit are set and
        // the load starts.
        placeAdView()
        adView.setAdSize(AdSize.BANNER)
        // Orientation selects which ad unit id the banner requests.
        val adUnitId = if (isLandscape) "<landscape-ad-unit-id>" else "<portrait-ad-unit-id>"
        adView.setAdUnitId(adUnitId)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.setAdListener(AdLoadListener())
    }

    private fun placeAdView() {
        // Added first so that clone below captures it and the new constraints can refer to it.
        constraintLayout.addView(adView)
        adView.setLayoutParams(
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )
        // An elevation of 2 draws the banner above sibling views with lower elevation.
        ViewCompat.setElevation(adView, 2.0f)

        val constraintSet = ConstraintSet()
        // Cloning copies the layout's existing constraints, so applying the set adds the ad's
        // constraints without dropping the others.
        constraintSet.clone(constraintLayout)
        // pin the ad view to the bottom of the parent;
        // start-aligned in landscape, centered horizontally otherwise

        if (isLandscape) {
            constraintSet.connect(adView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(adView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        } else {
            constraintSet.connect(adView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.centerHorizontally(adView.getId(), ConstraintSet.PARENT_ID)
        }
        // Writes all constraints back to the layout, including the new ones for the ad view.
        constraintSet.applyTo(constraintLayout)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the settings item as handled.
        return if (item.getItemId() == R.id.menu_settings) {
            val myIntent = Intent(this, InterstitialSettingsActivity::class.java)
            startActivity(myIntent)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
