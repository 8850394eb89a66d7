/*
 * Turns presets and preset links stored as numbered SharedPreferences keys into Preset and
 * PresetAssociation objects. The companion's getLegacyPresetAssociations gathers song, album and
 * artist links from the preference keys. It then resolves each media id to names through
 * MediaStore queries, and each stored preset number through the DAO's getByLegacyId.
 * loadCustomPresets reads numbered preset slots from the instance's preferences and builds the
 * bands from the level and frequency helpers. The legacyId it sets on each Preset is the same
 * number that getByLegacyId is given for links.
 */
package com.dalviren.bassbooster.presets

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioManager
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.dalviren.bassbooster.AppUtils
import com.dalviren.bassbooster.EqualizerConfig
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.audiofx.LevelConverters
import com.dalviren.bassbooster.audiofx.volumeFraction
import com.dalviren.bassbooster.database.PresetDaoProvider

class LegacyPresetRetriever(private val context: Context?) {
    /**
     * Only loadCustomPresets reads this; the companion function loads its own preferences from the
     * context it is given.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    companion object {
        // The column order is fixed: ARTIST is index 0 and TITLE is index 1. querySongInfo reads
        // the cursor by these positions.
        private val songColumns = arrayOf(MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE)

        // Finds one artist row by its MediaStore id. It returns null when the resolver gives no
        // cursor or the id matches no row.
        private fun queryArtistName(i: Int, context: Context): String? {
            context.contentResolver.query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.ArtistColumns.ARTIST),
                "_id = ?",
                arrayOf(i.toString()),
                null
            )?.let { query ->
                return if (query.moveToFirst()) {
                    // Only the first matching row is read. The cursor is closed by the following
                    // also before the value is returned.
                    query.getString(0)
                } else {
                    null
                }.also { query.close() }
            }

            return null
        }

        /**
         * Returns the song's title and artist, in that order.
         */
        private fun querySongInfo(i: Int, context: Context): Array<String>? {
            // The is_music filter means a non-music id yields null, the same as an unknown id.
            context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                songColumns,
                "is_music != 0 AND _id = ?",
                arrayOf(i.toString()),
                null
            )?.let { query ->
                return if (query.moveToFirst()) {
                    // Indexes are swapped against songColumns, so the result is [title, artist];
                    // for example, ARTIST "X" and TITLE "Y" give ["Y", "X"].
                    arrayOf(
                        query.getString(1),
                        query.getString(0)
                    )
                } else {
                    null
                }.also { query.close() }
            }

            return null
        }

        // Uses the same query pattern as queryArtistName, against the albums table.
        private fun queryAlbumName(i: Int, context: Context): String? {
            context.contentResolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.AlbumColumns.ALBUM),
                "_id = ?",
                arrayOf(i.toString()),
                null
            )?.let { query ->
                return if (query.moveToFirst()) {
                    query.getString(0)
                } else {
                    null
                }.also { query.close() }
            }

            return null
        }

        // Returns an empty list when no link keys exist and null when the storage permission is
        // denied. Otherwise it returns the links whose media and preset both resolve.
        suspend fun getLegacyPresetAssociations(context: Context): List<PresetAssociation>? {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            AppUtils.logDebug(
                "PresetRetriever",
                "getLegacyPresetAssociations()"
            )

            val songAssociations = mutableListOf<Pair<Int, Int>>()
            val artistAssociations = mutableListOf<Pair<Int, Int>>()
            val albumAssociations = mutableListOf<Pair<Int, Int>>()

            // For example, key "preset_song_42" holding Int 7 becomes Pair(42, 7). A non-numeric
            // suffix or a non-Int value drops the entry without notice.
            for (entry in preferences.all) {
                when {
                    entry.key.startsWith("preset_song_") -> {
                        entry.key.removePrefix("preset_song_").toIntOrNull()?.let { songId ->
                            (entry.value as? Int)?.let {presetId ->
                                songAssociations.add(Pair(songId, presetId))
                            }
                        }
                    }

                    entry.key.startsWith("preset_album_") -> {
                        entry.key.removePrefix("preset_album_").toIntOrNull()?.let { albumId ->
                            (entry.value as? Int)?.let {presetId ->
                                albumAssociations.add(Pair(albumId, presetId))
                            }
                        }
                    }

                    entry.key.startsWith("preset_artist_") -> {
                        entry.key.removePrefix("preset_artist_").toIntOrNull()?.let { artistId ->
                            (entry.value as? Int)?.let {presetId ->
                                artistAssociations.add(Pair(artistId, presetId))
                            }
                        }
                    }
                }
            }

            AppUtils.logDebug(
                "PresetRetriever",
                "Found ${songAssociations.size} songs, ${artistAssociations.size} artists and ${albumAssociations.size} albums."
            )

            // Returning here, before the permission check, means no toast is shown when there is
            // nothing to import.
            if (songAssociations.isEmpty() && artistAssociations.isEmpty() && albumAssociations.isEmpty()) {
                return emptyList()
            }

            if (ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.READ_EXTERNAL_STORAGE"
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                AppUtils.logDebug(
                    "PresetRetriever",
                    "No permission to read external storage."
                )

                Toast.makeText(
                    context,
                    context.getString(R.string.toast_error_import_legacy_preset_association_perm),
                    Toast.LENGTH_LONG
                ).show()

                // Null, rather than an empty list, lets callers tell a denied permission apart
                // from having nothing to import.
                return null
            }

            val presetDAO = PresetDaoProvider.createRepository(context)
            val list: MutableList<PresetAssociation> = mutableListOf()

            // Output order is all songs, then albums, then artists, each in preference-map
            // iteration order.
            for (songAssociation in songAssociations) {
                val songInfo = querySongInfo(songAssociation.first, context)
                if (songInfo != null) {
                    val songName = songInfo[0]
                    val artistName = songInfo[1]

                    val preset = presetDAO.getByLegacyId(songAssociation.second)
                    // A song with a blank title or an unmatched preset number is skipped. The
                    // artist may still be null.
                    if (preset != null && !songName.isNullOrBlank()) {
                        list.add(
                            PresetAssociation(
                                presetId = preset.id,
                                title = songName,
                                artist = artistName
                            )
                        )
                    }
                }
            }

            for (albumAssociation in albumAssociations) {
                val albumName = queryAlbumName(albumAssociation.first, context)
                // Null covers both a missing cursor and an unknown album id.
                if (albumName != null) {
                    val preset = presetDAO.getByLegacyId(albumAssociation.second)
                    // A link whose preset number no longer matches a stored preset is skipped.
                    if (preset != null && !albumName.isNullOrBlank()) {
                        list.add(
                            PresetAssociation(
                                presetId = preset.id,
                                album = albumName,
                            )
                        )
                    }
                }
            }

            for (artistAssociation in artistAssociations) {
                val artistName = queryArtistName(artistAssociation.first, context)
                // Each artist lookup is a separate MediaStore query, so there is one query per
                // stored artist link.
                if (artistName != null) {
                    val preset = presetDAO.getByLegacyId(artistAssociation.second)
                    if (preset != null && !artistName.isNullOrBlank()) {
                        list.add(
                            PresetAssociation(
                                presetId = preset.id,
                                artist = artistName,
                            )
                        )
                    }
                }
            }

            return list
        }
    }

    /**
     * Reads slots numbered 1 up to number_of_saved_custom_presets. Each slot's values live under
     * keys of the form equalizer_custom_values_key{i}_{field}.
     */
    fun loadCustomPresets(eqConfig: EqualizerConfig, audioManager: AudioManager?): List<Preset> {
        val list = mutableListOf<Preset>()

        // Every slot reads this many band keys, whatever eqConfig holds. The default is 5.
        val numberOfEQBands =
            preferences.getInt("number_of_eq_bands_key", 5)

        val numberOfSavedCustomPresets =
            preferences.getInt("number_of_saved_custom_presets", 0)

        // A count of zero or less returns an empty list without reading any slot.
        if (1 <= numberOfSavedCustomPresets) {
            var i = 1
            while (true) {

                // A slot with no stored id gets legacyId 0.
                val id =
                    preferences.getInt(
                        "equalizer_custom_values_key$i" + "_" + "id",
                        0
                    )
                // When no name is stored, slot 3 becomes "Custom Preset #3".
                val name =
                    preferences.getString("equalizer_custom_values_key$i" + "_" + "name", null)
                        ?: "Custom Preset #" + i

                // -1 marks a slot with no saved volume; controlVolume is then false.
                val vol =
                    preferences.getInt("equalizer_custom_values_key$i" + "_" + "vol", -1)
                val volumePercent = volumeFraction(vol, audioManager)

                val eqBands = mutableListOf<EqBand>()

                AppUtils.logDebug(
                    "PresetRetriever",
                    "" + i + " => " + id + " " + name
                )

                // A missing band key reads as level 0 before conversion with percentToRatio.
                for (j in 0 until numberOfEQBands) {
                    val level =
                        preferences.getInt(
                            "equalizer_custom_values_key$i" + "_" + "band$j",
                            0
                        )

                    eqBands.add(
                        EqBand(gain = LevelConverters.percentToRatio(level))
                    )

                    // A cutoff is copied only when eqConfig has band j. Extra bands keep EqBand's
                    // default cutoff.
                    if (j < eqConfig.bands.size) {
                        eqBands.last().cutoffFrequency = eqConfig.bands[j].upperFreq
                    }
                }

                list.add(
                    Preset(
                        name = name,
                        controlEQ = true,
                        bands = eqBands,
                        controlVolume = vol >= 0,
                        volume = volumePercent,
                        builtIn = 0,
                        legacyId = id
                    )
                )

                // Stops after slot N, so the loop visits exactly 1..N.
                if (i == numberOfSavedCustomPresets) {
                    break
                }
                i++
            }
        }

        return list
    }
}
