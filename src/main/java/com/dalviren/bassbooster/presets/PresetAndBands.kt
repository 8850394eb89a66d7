/*
 * Room result pairing one Preset with every EqBand whose presetId matches its id.
 */
package com.dalviren.bassbooster.presets

import androidx.room.Embedded
import androidx.room.Relation

data class PresetAndBands(
    @Embedded
    val preset: Preset,

    @Relation(
        parentColumn = "id",
        entityColumn = "presetId"
    )
    val bands: MutableList<EqBand>
)
