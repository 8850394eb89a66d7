package com.dalviren.bassbooster.presets

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An entity the database declares; no query reads or writes it.
 */
@Entity
data class PresetAssociationExclusion(@PrimaryKey var exclusionId: Long = 0)
