/*
 * Room entity linking a preset to a title, artist, album or genre. The unique index rejects
 * duplicate combinations; SQLite treats null columns as distinct.
 */
package com.dalviren.bassbooster.presets

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["presetId", "title", "artist", "album", "genre"], unique = true)] )
data class PresetAssociation(
    @PrimaryKey(autoGenerate = true)
    var associationId: Long = 0,
    val presetId: Long,
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val genre: String? = null
)
