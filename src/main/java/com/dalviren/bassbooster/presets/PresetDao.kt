/*
 * Declares the data-access contract for presets, their EqBand rows and tag-based preset
 * associations, with default methods that combine the abstract queries into multi-step writes.
 * addPresetsAndBandsAt splits groups by whether a preset with the same legacy ID is stored. It
 * sends new groups through insertPresetsAndBandsAt and stored ones through updatePresetsAndBands.
 * Both paths run fillBuiltIn and copy each preset's ID into its bands' presetId, so presets are
 * written before their bands. saveAssociation chooses between insert and update based on any
 * stored association found by the same four tags.
 */
package com.dalviren.bassbooster.presets

import androidx.lifecycle.LiveData
import com.dalviren.bassbooster.AppUtils

/**
 * Data access object for presets, their bands and their associations.
 */
interface PresetDao {
    suspend fun findAssociation(
        title: String?,
        album: String?,
        artist: String?,
        genre: String?
    ): PresetAssociation?

    suspend fun getAssociationByTitleAndArtist(title: String?, artist: String?): PresetAssociation?

    suspend fun getAssociationByGenre(genre: String?): PresetAssociation?

    suspend fun getAssociationByAlbum(album: String?): PresetAssociation?

    suspend fun getAssociationByArtist(artist: String?): PresetAssociation?

    suspend fun insertPresets(vararg presets: Preset): List<Long>

    fun fillBuiltIn(preset: Preset) {
        // Only a zero builtIn is replaced, so a preset already marked keeps its value; the new
        // value comes from PresetRepository.builtInIdForName on the preset's name.
        if (preset.builtIn == 0) { preset.builtIn = PresetRepository.builtInIdForName(preset.name) }
    }

    suspend fun insertAssociations(vararg records: PresetAssociation): List<Long>

    suspend fun getPresetByLegacyId(legacyId: Int):
                PresetAndBands?

    suspend fun getPresetById(id: Long):
                PresetAndBands?

    /**
     * Insert the given record, or update the stored one with the same tags.
     */
    suspend fun saveAssociation(record: PresetAssociation): Long {
        findAssociation(
            record.title,
            record.album,
            record.artist,
            record.genre
        )?.run {
            // The stored match is this same row, so the record simply overwrites it.
            if (associationId == record.associationId) {
                updateAssociations(record)
            } else {
                // An unsaved record whose tags match a stored row takes that row's ID instead of
                // adding a duplicate.
                if (record.associationId == 0L) {
                    record.associationId = associationId
                    updateAssociations(record)
                } else {
                    // With two different nonzero IDs, the stored match is written back unchanged,
                    // then the record is written under its own ID, so both rows remain.
                    updateAssociations(this)
                    updateAssociations(record)
                }
            }
            return record.associationId
        } ?: run {
            if (record.associationId == 0L) {
                // With no match and no ID, a new row is inserted and its generated ID is returned.
                return insertAssociations(record).first()
            } else {
                updateAssociations(record)
                return record.associationId
            }
        }
    }

    suspend fun updateAssociations(vararg records: PresetAssociation)

    suspend fun deleteAssociations(vararg records: PresetAssociation)

    suspend fun getLastPreset(): Preset?

    fun observeAllPresets(): LiveData<List<PresetAndBands>>

    suspend fun getAllPresets(): List<PresetAndBands>

    suspend fun shiftPositions(start: Int, shift: Int, end: Int = Int.MAX_VALUE)

    suspend fun updatePresets(vararg presets: Preset)

    /**
     * Update the given presets from their associated groups.
     */
    suspend fun updatePresetsAndBands(vararg groups: PresetAndBands) {
        // Bands take the preset's ID before being written, so each preset here must already carry
        // its stored ID.
        groups.forEach { group -> group.bands.forEach { it.presetId = group.preset.id } }
        return groups
            .map { it.preset }
            .apply { forEach { fillBuiltIn(it) } }
            .toTypedArray()
            .run {
                updatePresets(*this)
                updateBands(*groups.flatMap { it.bands }.toTypedArray())
            }
    }

    /**
     * Insert the given group into the row at the given position.
     */
    suspend fun insertPresetsAndBandsAt(position: Int, vararg groups: PresetAndBands): List<Long> {
        // The target is clamped to one past the last stored position: if the last is at 4, a
        // request for 10 gives 5, and with no presets it is 1.
        val target = minOf(position, (getLastPreset()?.position ?: 0) + 1)

        // Map given presets
        val presets = groups.map { it.preset }
        presets.forEachIndexed { i, preset ->
            fillBuiltIn(preset)
            presets[i].position = target + i
            // A legacyId of -1 overrides the computed position with -100000.
            if (presets[i].legacyId == -1) {
                presets[i].position = -100000
            }
        }

        // Make room for new presets, if needed
        shiftPositions(target, presets.size)

        // Insert the given presets
        val insertIds = insertPresets(*presets.toTypedArray()).apply {
            // Bands are matched to IDs by index below, so a short ID list throws rather than
            // attaching bands to the wrong preset.
            if (size != presets.size) {
                val error = "Inserted preset count $size doesn't match target count ${presets.size}."
                AppUtils.logWarning("PresetDao", error)
                throw Error("Failed to insert all presets")
            }
        }
        groups.forEachIndexed { index, entry ->
            entry.bands.forEach { it.presetId = insertIds[index] }
        }

        // Insert their relations
        insertBands(*groups.flatMap { it.bands }.toTypedArray())

        return insertIds
    }

    /**
     * Create or update the given [PresetAndBands]
     * based on legacy IDs.
     */
    suspend fun addPresetsAndBandsAt(
        position: Int,
        vararg groups: PresetAndBands
    ): List<Long> {
        val newGroups = ArrayList<PresetAndBands>()
        val upGroups = ArrayList<PresetAndBands>()

        // Verify IDs and build lists
        groups.forEach { p -> getPresetByLegacyId(p.preset.legacyId)?.let {
            p.preset.id = it.preset.id
            p.preset.position = it.preset.position
            // The stored bands are overwritten in place, so each new band takes a stored band's id.
            p.bands.zip(it.bands).forEach { (band, stored) -> band.bandId = stored.bandId }
            upGroups.add(p)
        } ?: run {
            // Zeroing the ID lets the insert generate a fresh one.
            p.preset.id = 0
            newGroups.add(p)
        } }

        // Commit updates
        val newIds = insertPresetsAndBandsAt(position, *newGroups.toTypedArray())
        // New IDs come first, then updated ones, so the result does not follow input order: new A,
        // stored B with ID 7 and new C give A's ID, C's ID, 7.
        updatePresetsAndBands(*upGroups.toTypedArray())

        // Return IDs
        return newIds + upGroups.map { it.preset.id }
    }

    suspend fun updateBands(vararg relations: EqBand)

    suspend fun insertBands(vararg relations: EqBand): List<Long>
}
