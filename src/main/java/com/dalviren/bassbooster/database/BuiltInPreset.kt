package com.dalviren.bassbooster.database

/**
 * Define built-in presets, ex built-in 5band or 6band presets or autodetect presets
 * Gains are stored per band layout: one array for 5 bands and one for 6.
 */
class BuiltInPreset(
  val stringId: Int,
  val autoDetect: String?,
  val legacyId: Int,
  val milliBel5Bands: DoubleArray,
  val milliBel6Bands: DoubleArray
) {

    override fun equals(other: Any?): Boolean {

        if(this === other) return true

        if(other is BuiltInPreset) {

            // band arrays are compared by reference
            return this.stringId == other.stringId &&
                    this.autoDetect == other.autoDetect &&
                    this.legacyId == other.legacyId &&
                    this.milliBel5Bands == other.milliBel5Bands &&
                    this.milliBel6Bands == other.milliBel6Bands
        }

        return false
    }

    /**
     * Unlike equals, this hashes the band arrays by content. Two arrays with the same values give
     * the same hash.
     */
    override fun hashCode(): Int {

        var result = this.stringId

        result = 31 * result + (this.autoDetect?.hashCode() ?: 0)

        result = 31 * result + this.legacyId

        result = 31 * result + this.milliBel5Bands.contentHashCode()

        result = 31 * result + this.milliBel6Bands.contentHashCode()

        return result
    }

    /**
     * The arrays are printed with contentToString, so the band values appear as numbers rather
     * than array identities.
     */
    override fun toString(): String {

        return "BuiltInPreset(" +
                "stringId=${this.stringId}, " +
                "autoDetect=${this.autoDetect}, " +
                "legacyId=${this.legacyId}, " +
                "milliBel5Bands=${this.milliBel5Bands.contentToString()}, " +
                "milliBel6Bands=${this.milliBel6Bands.contentToString()})"
    }
}
