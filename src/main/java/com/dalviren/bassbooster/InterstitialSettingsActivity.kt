package com.dalviren.bassbooster

import com.dalviren.bassbooster.settings.SettingsActivity

/**
 * The settings screen that the free build opens from its main menu.
 */
class InterstitialSettingsActivity : SettingsActivity()
