package com.dalviren.bassbooster.presets

import androidx.lifecycle.LiveData
import com.dalviren.bassbooster.AppUtils

/**
 * Data access object for presets, their bands and their associations.
 */
interface PresetDao {
    suspend fun findRecord(
        title: String,
        album: String,
        artist: String,
        genre: String
    ): PresetAssociation?

    suspend fun findRecordByAlbumAndArtist(album: String, artist: String): PresetAssociation?

    suspend fun findRecordByTitle(title: String): PresetAssociation?

    suspend fun findRecordByAlbum(album: String): PresetAssociation?

    suspend fun findRecordByArtist(artist: String): PresetAssociation?

    suspend fun insertPresets(vararg presets: Preset): List<Long>

    fun setDefaultsIfMissing(preset: Preset) {
        // Only fills builtIn when it is 0 and leaves other values alone.
        if (preset.builtIn == 0) { preset.builtIn = PresetRepository.builtInIdForName(preset.name) }
    }

    suspend fun insertRecords(vararg records: PresetAssociation): List<Long>

    suspend fun getGroupByLegacyId(legacyId: Int):
                PresetAndBands?

    suspend fun getGroupById(id: Long):
                PresetAndBands?

    /**
     * Insert the given record, or update the stored one with the same tags.
     */
    suspend fun upsertRecord(record: PresetAssociation): Long {
        findRecord(
            record.title,
            record.album,
            record.artist,
            record.genre
        )?.run {
            // When the stored row for these tags already has this id, the record simply overwrites
            // it.
            if (associationId == record.associationId) {
                saveRecords(record)
            } else {
                // A record without an id takes over the id of the stored row with the same tags.
                if (record.associationId == 0L) {
                    record.associationId = associationId
                    saveRecords(record)
                } else {
                    // The stored row is written back unchanged, then the record is saved under its
                    // own id, so both rows remain.
                    updateRecords(this)
                    saveRecords(record)
                }
            }
            return record.associationId
        } ?: run {
            // With no matching tags, id 0 means a fresh insert and the generated id is returned.
            if (record.associationId == 0L) {
                return insertRecords(record).first()
            } else {
                saveRecords(record)
                return record.associationId
            }
        }
    }

    suspend fun updateRecords(vararg records: PresetAssociation)

    suspend fun saveRecords(vararg records: PresetAssociation)

    suspend fun getActivePreset(): Preset?

    fun observeGroups(): LiveData<List<PresetAndBands>>

    suspend fun getAllGroups(): List<PresetAndBands>

    suspend fun movePresets(start: Int, shift: Int, end: Int = Int.MAX_VALUE)

    suspend fun updatePresets(vararg presets: Preset)

    /**
     * Update the given presets from their associated groups.
     */
    suspend fun updatePresetGroups(vararg groups: PresetAndBands) {
        // Bands take the group's preset id first, so links written below point at the preset being
        // updated.
        groups.forEach { group -> group.presetBands.forEach { it.presetId = group.preset.id } }
        return groups
            .map { it.preset }
            .apply { forEach { setDefaultsIfMissing(it) } }
            .toTypedArray()
            .run {
                updatePresets(*this)
                updatePresetLinks(*groups.flatMap { it.presetBands }.toTypedArray())
            }
    }

    /**
     * Insert the given group into the row at the given position.
     */
    suspend fun insertPresetGroups(position: Int, vararg groups: PresetAndBands): List<Long> {
        // Caps insertion at one slot after the active preset; e.g. position 10 with active at 3
        // gives target 4. With no active preset, target is at most 1.
        val target = minOf(position, (getActivePreset()?.position ?: 0) + 1)

        // Map given presets
        val presets = groups.map { it.preset }
        presets.forEachIndexed { i, preset ->
            setDefaultsIfMissing(preset)
            presets[i].position = target + i
            if (presets[i].legacyId == -1) {
                // A legacyId of -1 moves the preset to -100000, leaving it outside the range
                // shifted by movePresets.
                presets[i].position = -100000
            }
        }

        // Make room for new presets, if needed
        movePresets(target, presets.size)

        // Insert the given presets
        val insertIds = insertPresets(*presets.toTypedArray()).apply {
            // Band rows are matched to inserted presets by index, so a short id list would attach
            // bands to the wrong preset. Throwing stops before any links are written.
            if (size != presets.size) {
                val error = "Inserted preset count $size doesn't match target count ${presets.size}."
                AppUtils.logWarning("PresetDao", error)
                throw Error("Failed to insert all presets")
            }
        }
        // Relies on insertPresets returning ids in the same order as the presets passed in.
        groups.forEachIndexed { index, entry ->
            entry.presetBands.forEach { it.presetId = insertIds[index] }
        }

        // Insert their relations
        insertPresetLinks(*groups.flatMap { it.presetBands }.toTypedArray())

        return insertIds
    }

    /**
     * Create or update the given [PresetAndBands]
     * based on legacy IDs.
     */
    suspend fun rebalancePresetGroups(
        position: Int,
        vararg groups: PresetAndBands
    ): List<Long> {
        val newGroups = ArrayList<PresetAndBands>()
        val upGroups = ArrayList<PresetAndBands>()

        // Verify IDs and build lists
        groups.forEach { p -> getGroupByLegacyId(p.preset.legacyId)?.let {
            p.preset.id = it.preset.id
            p.preset.position = it.preset.position
            upGroups.add(p)
        } ?: run {
            p.preset.id = 0
            newGroups.add(p)
        } }

        // Commit updates
        val newIds = insertPresetGroups(position, *newGroups.toTypedArray())
        updatePresetGroups(*upGroups.toTypedArray())

        // Return IDs
        return newIds + upGroups.map { it.preset.id }
    }

    suspend fun updatePresetLinks(vararg relations: EqBand)

    suspend fun insertPresetLinks(vararg relations: EqBand): List<Long>

    companion object
}
