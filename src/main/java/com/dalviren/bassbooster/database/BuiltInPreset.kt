package com.dalviren.bassbooster.database

/**
 * Define built-in presets, ex built-in 5band or 6band presets or autodetect presets
 */
class BuiltInPreset(
  val stringId: Int,
  val autoDetect: String?,
  val legacyId: Int,
  val milliBel5Bands: DoubleArray,
  val milliBel6Bands: DoubleArray
)
