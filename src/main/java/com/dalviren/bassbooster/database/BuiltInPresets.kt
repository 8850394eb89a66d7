/*
 * Holds a fixed table of built-in equalizer presets, each carrying gains for a 5-band and a 6-band
 * layout, and turns it into two kinds of output. legacyMilliBels looks up one entry by its legacy
 * id and returns its gains scaled to integer millibels. buildBuiltInPresets makes one Preset per
 * table entry, in table order, choosing the gain array from the live equalizer config's band
 * count. When that count is neither 5, 6 nor 0, it converts the gains through LevelConverters. It
 * then pairs each gain with the matching band's upper frequency from the config.
 */
package com.dalviren.bassbooster.database

import android.content.Context
import com.dalviren.bassbooster.EqualizerConfig
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.audiofx.LevelConverters
import com.dalviren.bassbooster.presets.EqBand
import com.dalviren.bassbooster.presets.Preset

/**
 * Table order is the order of the built preset list. Legacy ids run -1, 1, 2 and 4 through 21,
 * with no 3 or 0, and latino (16) sits before jazz (15). Every 5-band array holds five values and
 * every 6-band array six. Six entries have no auto-detect name.
 */
internal val builtInPresets = arrayOf(
  BuiltInPreset(
    R.string.preset_name_flat,
    null,
    -1,
    doubleArrayOf(0.0, 0.0, 0.0, 0.0, 0.0),
    doubleArrayOf(0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
  ),
  BuiltInPreset(
    R.string.preset_name_bass,
    null,
    1,
    doubleArrayOf(8.0, 7.0, 0.0, 0.0, 0.0),
    doubleArrayOf(8.0, 7.0, 4.0, 0.0, 0.0, 0.0)
  ),
  BuiltInPreset(
    R.string.preset_name_improve,
    null,
    2,
    doubleArrayOf(6.0, 3.0, 1.0, -4.0, -2.0),
    doubleArrayOf(6.0, 5.0, 3.0, 1.0, -5.0, -4.0)
  ),
  BuiltInPreset(
    R.string.preset_name_electro,
    "electro",
    4,
    doubleArrayOf(4.0, 7.0, 6.0, 2.0, -1.0),
    doubleArrayOf(4.0, 5.0, 6.0, 5.0, 3.0, 0.0)
  ),
  BuiltInPreset(
    R.string.preset_name_techno,
    "techno",
    5,
    doubleArrayOf(4.0, 0.0, -4.0, 0.0, 6.0),
    doubleArrayOf(6.0, 5.0, 0.0, -4.0, 2.0, 5.0)
  ),
  BuiltInPreset(
    R.string.preset_name_dubstep,
    "dubstep",
    6,
    doubleArrayOf(6.0, 2.0, 5.0, -3.0, 3.0),
    doubleArrayOf(5.0, 8.0, 3.0, 5.0, -3.0, 3.0)
  ),
  BuiltInPreset(
    R.string.preset_name_dance,
    "dance",
    7,
    doubleArrayOf(8.0, 0.0, 3.0, 4.0, 1.0),
    doubleArrayOf(9.0, 8.0, 0.0, 4.0, 3.0, 0.0)
  ),
  BuiltInPreset(
    R.string.preset_name_pop,
    "pop",
    8,
    doubleArrayOf(4.0, 7.0, 3.0, 0.0, -2.0),
    doubleArrayOf(4.0, 5.0, 7.0, 3.0, 0.0, -2.0)
  ),
  BuiltInPreset(
    R.string.preset_name_rock,
    "rock",
    9,
    doubleArrayOf(5.0, 3.0, -3.0, 2.0, 4.0),
    doubleArrayOf(4.0, 6.0, 2.0, -1.0, 4.0, 5.0)
  ),
  BuiltInPreset(
    R.string.preset_name_metal,
    "metal",
    10,
    doubleArrayOf(7.0, 3.0, 6.0, 1.0, -1.0),
    doubleArrayOf(6.0, 7.0, 2.0, 6.0, 1.0, -1.0)
  ),
  BuiltInPreset(
    R.string.preset_name_reggae,
    "reggae",
    11,
    doubleArrayOf(0.0, 1.0, 3.0, 3.0, 0.0),
    doubleArrayOf(0.0, 0.0, 1.0, 3.0, 2.0, 0.0)
  ),
  BuiltInPreset(
    R.string.preset_name_rap,
    "rap",
    12,
    doubleArrayOf(7.0, 0.0, 6.0, 4.0, 0.0),
    doubleArrayOf(7.0, 7.0, -1.0, 6.0, 4.0, 0.0)
  ),
  BuiltInPreset(
    R.string.preset_name_rnb,
    "randb",
    13,
    doubleArrayOf(6.0, 4.0, -3.0, 3.0, 1.0),
    doubleArrayOf(6.0, 5.0, 4.0, -2.0, 2.0, 3.0)
  ),
  BuiltInPreset(
    R.string.preset_name_hiphop,
    "hiphop",
    14,
    doubleArrayOf(4.0, 3.0, -2.0, 1.0, 2.0),
    doubleArrayOf(5.0, 4.0, 3.0, -2.0, 1.0, 3.0)
  ),
  BuiltInPreset(
    R.string.preset_name_latino,
    "latino",
    16,
    doubleArrayOf(3.0, 0.0, -2.0, 1.0, 3.0),
    doubleArrayOf(5.0, 3.0, 0.0, -2.0, -1.0, 4.0)
  ),
  BuiltInPreset(
    R.string.preset_name_jazz,
    "jazz",
    15,
    doubleArrayOf(3.0, 2.0, -2.0, 1.0, 4.0),
    doubleArrayOf(3.0, 3.0, 2.0, -2.0, 1.0, 3.0)
  ),
  BuiltInPreset(
    R.string.preset_name_acoustic,
    "acoustic",
    17,
    doubleArrayOf(4.0, 1.0, 2.0, 3.0, 3.0),
    doubleArrayOf(4.0, 3.0, 1.0, 2.0, 3.0, 1.0)
  ),
  BuiltInPreset(
    R.string.preset_name_classical,
    "classical",
    18,
    doubleArrayOf(3.0, 1.0, -2.0, 1.0, 4.0),
    doubleArrayOf(4.0, 3.0, 2.0, -2.0, 3.0, 4.0)
  ),
  BuiltInPreset(
    R.string.preset_name_party,
    null,
    19,
    doubleArrayOf(8.0, 6.0, 0.0, 0.0, 4.0),
    doubleArrayOf(8.0, 8.0, 0.0, 0.0, 1.0, 6.0)
  ),
  BuiltInPreset(
    R.string.preset_name_voice_boost,
    null,
    20,
    doubleArrayOf(-3.0, 0.0, 6.0, 3.0, -1.0),
    doubleArrayOf(-3.0, -2.0, 2.0, 5.0, 2.0, 0.0)
  ),
  BuiltInPreset(
    R.string.preset_name_volume_boost,
    null,
    21,
    doubleArrayOf(7.0, 10.0, 10.0, 10.0, 8.0),
    doubleArrayOf(5.0, 9.0, 10.0, 10.0, 8.0, 6.0)
  )
)

/**
 * The gains in millibels, as the legacy preferences store them, of the built-in preset with this
 * legacy id: its 6-band gains for 6 bands, its 5-band gains otherwise.
 */
fun legacyMilliBels(legacyId: Int, bandCount: Int): IntArray {
  // first throws NoSuchElementException for an id with no entry, such as 0 or 3.
  val preset = builtInPresets.first { it.legacyId == legacyId }
  val gains = if (bandCount == 6) preset.milliBel6Bands else preset.milliBel5Bands
  // Multiplying by 100 gives the stored integer, so bass with bandCount 6 yields [800, 700, 400,
  // 0, 0, 0]. Any band count other than 6, including 0 or 10, gets the five 5-band values.
  return IntArray(gains.size) { (gains[it] * 100).toInt() }
}

/**
 * Build the built-in presets for the main preset list
 */
fun buildBuiltInPresets(eqConfig: EqualizerConfig, context: Context): List<Preset> {
  val builtInPresetsList = mutableListOf<Preset>()
  // eqTemp only matters as the source layout for convertLevels, which runs only when bandCount is
  // not 5, 6 or 0. In that case it always takes the six-band layout, matching the 6-band gains
  // chosen below.
  val eqTemp = EqualizerConfig()
  // Temp eqTemp that is used to convert levels
  if (eqConfig.bandCount == 5) {
    eqTemp.resetToDefaultBands()
  } else {
    eqTemp.setSixBandLayout()
  }
  for (builtInPreset in builtInPresets) {
    val name = context.getString(builtInPreset.stringId)
    val autoDetectName = builtInPreset.autoDetect
    val predefinedLegacyId = builtInPreset.legacyId
    // Every built-in preset has the equalizer on and under widget control, builtIn set to 1 and
    // the table's legacy id. Bass boost, virtualizer, reverb and volume keep the Preset defaults,
    // which leave them disabled.
    val preset = Preset(
      name = name,
      autoDetectName = autoDetectName,
      eqEnabled = true,
      controlEQ = true,
      builtIn = 1,
      legacyId = predefinedLegacyId
    )
    var levels: DoubleArray
    // If more bands are used use levels for 6 bands and convert them
    levels = if (eqConfig.bandCount != 5 && eqConfig.bandCount != 0) {
      builtInPreset.milliBel6Bands
    } else {
      builtInPreset.milliBel5Bands
    }
    // For a layout such as 10 bands, the six gains are mapped from eqTemp's six-band layout onto
    // eqConfig's bands. For 6, the gains are used as they are.
    if (eqConfig.bandCount != 5
      && eqConfig.bandCount != 6
      && eqConfig.bandCount != 0
    ) {
      levels = LevelConverters.convertLevels(levels, eqConfig, eqTemp)
    }
    val bands: MutableList<EqBand> = ArrayList()
    // This iterates over eqConfig.bands, not bandCount, so levels must hold at least as many
    // values as there are bands, or levels[n] throws.
    for (n in 0 until eqConfig.bands.size) {
      // Cutoff frequency is taken from real eq
      val cutOffFrequency = eqConfig.bands[n].upperFreq
      // Each band gets bandId and presetId 0 and is enabled.
      val eqBand = EqBand(
        bandId = 0,
        presetId = 0,
        enabled = true,
        cutoffFrequency = cutOffFrequency,
        gain = levels[n]
      )
      bands.add(eqBand)
    }
    preset.bands = bands
    builtInPresetsList.add(preset)
  }


  // Holds one preset per table entry, 21 in all.
  return builtInPresetsList
}
