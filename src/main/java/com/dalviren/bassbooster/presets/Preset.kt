package com.dalviren.bassbooster.presets

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Represents the object stored in the room preset database, it contains all the information about a preset like the effects on and off.
 */
@Entity(tableName = "presets")
data class Preset (
  /**
   * Name of the preset
   */
  var name: String = "",
  /**
   * Internal name to prevent translated words from app
   */
  var autoDetectName: String? = null,
  /**
   * EQ state
   */
  var eqEnabled: Boolean = false,
  /**
   * EQ Master
   */
  var eqMaster: Double = 0.0,
  /**
   * List of equalize bands
   */
  var bands: MutableList<EqBand> = mutableListOf(),
  /**
   * BB state
   */
  var bbEnabled: Boolean = false,
  /**
   * BB strength
   */
  var bbStrength: Int = 1000,
  /**
   * VZ state
   */
  var vzEnabled: Boolean = false,
  /**
   * VZ strength
   */
  var vzStrength: Int = 1000,
  /**
   * RV state
   */
  var rvEnabled: Boolean = false,
  /**
   * RV strength
   */
  var rvStrength: Int = 0,
  /**
   * Volume
   */
  var volume: Double = 0.0,
  /**
   * EQ control in widget when active
   */
  var controlEQ: Boolean = false,
  /**
   * BB control in widget when active
   */
  var controlBB: Boolean = false,
  /**
   * RV control in widget when active
   */
  var controlRV: Boolean = false,
  /**
   * VZ control in widget when active
   */
  var controlVZ: Boolean = false,
  /**
   * Volume control in widget when active
   */
  var controlVolume: Boolean = false,
  /**
   * Built-in preset
   */
  var builtIn: Int = 0,
  /**
   * Preset list position
   */
  @Ignore var position: Int = 0,
  /**
   * Legacy preset id
   */
  var legacyId: Int = 0
)
{
  /**
   * Declared outside the constructor so it is left out of data-class equals and copy; 0 lets Room
   * assign a new id on insert.
   */
  @PrimaryKey(autoGenerate = true) var id: Long = 0

  /**
   * The type converter the database declares for presets; no column needs a conversion.
   */
  class PresetTypeConverter

  /**
   * Check to see if any effect is enabled or not
   */
  val isInactive: Boolean get() {
    return !hasActiveEffect()
  }

  /**
   * Check to see if any effect is enabled or not
   */
  fun hasActiveEffect(): Boolean {
    // Volume is not counted, so a preset with only a volume change is still inactive.
    return eqEnabled || bbEnabled || vzEnabled || rvEnabled
  }

  /**
   * Check for equality in the bass boost
   */
  fun isSameBassBoost(preset: Preset?): Boolean {
    if (preset == null) {
      return false
    }
    if (bbEnabled != preset.bbEnabled) {
      return false
    }
    // Strengths are Int, so any difference of 1 or more fails; the 0.01 tolerance only means exact
    // equality here.
    if (Math.abs(bbStrength - preset.bbStrength) > 0.01) {
      return false
    }
    return true
  }

  /**
   * Check for equality in the equalizer bands
   */
  fun hasSameBands(preset: Preset?): Boolean {
    if (preset == null) {
      return false
    }
    if (eqEnabled != preset.eqEnabled) {
      return false
    }
    // Presets built for different band counts never match, even with identical shared gains.
    if (this.bands.size != preset.bands.size) {
      return false
    }
    for (i in 0 until this.bands.size) {
      // Gains are compared by index with a 0.01 tolerance, so bands must be in the same order in
      // both presets; cutoff frequencies are not compared.
      if (Math.abs(this.bands.get(i).gain - preset.bands.get(i).gain) > 0.01) {
        return false
      }
    }
    return true
  }

  /**
   * Check for equality in the reverb
   */
  fun isSameReverb(preset: Preset?): Boolean {
    if (preset == null) {
      return false
    }
    if (rvEnabled != preset.rvEnabled) {
      return false
    }
    if (Math.abs(rvStrength - preset.rvStrength) > 0.01) {
      return false
    }
    return true
  }

  /**
   * Check for equality in the virtualizer
   */
  fun isSameVirtualizer(preset: Preset?): Boolean {
    if (preset == null) {
      return false
    }
    if (vzEnabled != preset.vzEnabled) {
      return false
    }
    if (Math.abs(vzStrength - preset.vzStrength) > 0.01) {
      return false
    }
    return true
  }

  /**
   * Check for equality in the volume
   */
  fun isSameVolume(preset: Preset?): Boolean {
    if (preset == null) {
      return false
    }
    // Volume uses a tighter 0.0001 tolerance; enabled flags play no part because volume has none.
    return !(Math.abs(volume - preset.volume) > 0.0001)
  }
}
