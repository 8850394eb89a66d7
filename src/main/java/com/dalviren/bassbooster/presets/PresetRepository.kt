/*
 * Sits between callers and PresetDao, turning PresetAndBands rows into Preset objects by copying
 * each row's bands onto its preset. It exposes the full preset list as LiveData and answers
 * lookups by id, legacy id and by genre, album, artist or track associations. It also seeds the
 * database with built-in presets made from the loaded config and imports legacy custom presets and
 * associations. One shared instance comes from getInstance, and presets stays null until
 * initPresets has run.
 */
package com.dalviren.bassbooster.presets

import android.content.Context
import android.media.AudioManager
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalviren.bassbooster.audiofx.AudioEffectTester.loadConfig
import com.dalviren.bassbooster.database.buildBuiltInPresets
import com.dalviren.bassbooster.database.builtInPresets
import com.dalviren.bassbooster.AppUtils.logDebug
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class PresetRepository(private val presetDao: PresetDao){
    companion object {
        // For Singleton instantiation
        @Volatile private var instance: PresetRepository? = null

        /**
         * Double-checked locking: the DAO passed on the first call is kept, and later calls ignore
         * their argument.
         */
        fun getInstance(presetDao: PresetDao) =
            instance ?: synchronized(this) {
                instance ?: PresetRepository(presetDao).also { instance = it }
            }

        /**
         * Null input gives null; otherwise the preset object is changed in place and the same
         * instance is returned.
         */
        private fun toPreset(p: PresetAndBands?): Preset? {
             p?.let { it.preset.bands = p.bands }
             return p?.preset
        }

        private fun toPresetAfterUpdate(p: PresetAndBands): Preset {
            p.preset.bands = p.bands
            return p.preset
        }

        fun normalizeName(name: String): String {
            // lowercases, trims, removes parentheses and separators, replaces "&" with "and" and strips whitespace
            val string = name.lowercase(Locale.ROOT).trim()
            // The "&" swap runs before whitespace is stripped, so "Rock & Roll" becomes "rock and
            // roll" and then "rockandroll"; "Hip-Hop (Live)" ends as "hiphoplive".
            return string.replace("(", "")
                .replace(")", "")
                .replace("-", "")
                .replace("+", "")
                .replace("/", "")
                .replace(".", "")
                .replace("&", "and")
                .replace("\\s".toRegex(), "")
        }

        /**
         * 1 when the name, normalized, is the auto-detect name of a built-in preset, else 0.
         */
        fun builtInIdForName(name: String) = if (builtInPresets.any { it.autoDetect == normalizeName(name) }) 1 else 0
    }

    /**
     * Backing field for presets, assigned at most once by initPresets.
     */
    private var presetsLiveData: LiveData<List<Preset>>? = null
    val presets: LiveData<List<Preset>>?
        get() = presetsLiveData

    /**
     * Repeat calls return early, so the DAO is observed once and every caller shares the same
     * LiveData.
     */
    fun initPresets() {
        if (presetsLiveData != null) return
        presetsLiveData = Transformations.map(presetDao.observeAllPresets(), PresetListMapper())
    }

    /**
     * Runs on each emission from the DAO's observed list, producing a fresh list of the same size
     * in the same order.
     */
    private class PresetListMapper : Function<List<PresetAndBands>, List<Preset>> {
        override fun apply(input: List<PresetAndBands>): List<Preset> {
            val presets = ArrayList<Preset>(input.size)
            for (p in input) {
                presets.add(toPresetAfterUpdate(p))
            }
            return presets
        }
    }

    suspend fun getById(id: Long): Preset? {
        return toPreset(presetDao.getPresetById(id))
    }

    fun getByIdWithCallback(id: Long, callback: (record: Preset?) -> Unit) {
        // The lookup runs on the IO dispatcher and the callback is invoked on Main, so the
        // callback may touch UI; it receives null when no preset has that id.
        val appScope = CoroutineScope(Dispatchers.IO)
        appScope.launch {
            val preset = getById(id)
            withContext(Dispatchers.Main) {
                callback(preset)
            }
        }
    }

    suspend fun getByLegacyId(id: Int): Preset? {
        return toPreset(presetDao.getPresetByLegacyId(id))
    }

    suspend fun insertPresetAssociation(record: PresetAssociation): Long? {
        return presetDao.saveAssociation(record)
    }

    /**
     * Returns null for a null or blank genre or when no association matches; otherwise the
     * association id is paired with the preset, which can still be null if its presetId no longer
     * resolves.
     */
    suspend fun getPresetAssociatedToGenre(genre: String?): Pair<Long, Preset?>? {
        genre?.let {
            if (!it.isBlank()) {
                val record = presetDao.getAssociationByGenre(it)
                record?.let { r ->
                    return Pair(r.associationId, getById(r.presetId))
                }
            }
        }
        return null
    }

    suspend fun getPresetAssociatedToAlbum(album: String?): Pair<Long, Preset?>? {
        album?.let {
            if (!it.isBlank()) {
                val record = presetDao.getAssociationByAlbum(it)
                record?.let { r ->
                    return Pair(r.associationId, getById(r.presetId))
                }
            }
        }
        return null
    }

    suspend fun getPresetAssociatedToArtist(artist: String?): Pair<Long, Preset?>? {
        artist?.let {
            if (!it.isBlank()) {
                val record = presetDao.getAssociationByArtist(it)
                record?.let { r ->
                    return Pair(r.associationId, getById(r.presetId))
                }
            }
        }
        return null
    }

    /**
     * Only the title is checked for null or blank; artist is handed to the DAO as is, including
     * null.
     */
    suspend fun getPresetAssociatedToTrack(title: String?, artist: String?): Pair<Long, Preset?>? {
        title?.let {
            if (!it.isBlank()) {
                val record = presetDao.getAssociationByTitleAndArtist(it, artist)
                record?.let { r ->
                    return Pair(r.associationId, getById(r.presetId))
                }
            }
        }
        return null
    }

    suspend fun getAllPresetsAndBands(): List<PresetAndBands> {
        return presetDao.getAllPresets()
    }

    suspend fun populateWithBuiltInPresets(context: Context): List<Long> {
        logDebug("PresetRepository", "populateWithBuiltInPresets()")
        // load DB in seed
        val config = loadConfig(context)
        val builtInPresets = buildBuiltInPresets(config, context)
        // Built-ins are given Integer.MAX_VALUE as the position argument, while imported custom
        // presets below use 0; the list is spread into the vararg parameter.
        val rows = presetDao.addPresetsAndBandsAt(Integer.MAX_VALUE, *builtInPresets.map { PresetAndBands(it, it.bands) }.toTypedArray())
        logDebug("PresetRepository", "Populated with ${rows.size} built-in presets.")
        return rows
    }

    /**
     * Legacy custom presets are read with the loaded config and the system AudioManager, then
     * written with their bands in one DAO call, returning the row ids it reports.
     */
    suspend fun importV3CustomPresets(context: Context): List<Long> {
        logDebug("PresetRepository", "importV3Presets()")
        val manager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val config = loadConfig(context)
        val loader = LegacyPresetRetriever(context)
        val presets = loader.loadCustomPresets(config, manager)
        presets.forEach { logDebug("PresetRepository", "Importing legacy custom preset: ${it.name}") }
        val results = presetDao.addPresetsAndBandsAt(0, *presets.map { PresetAndBands(it, it.bands) }.toTypedArray())
        logDebug("PresetRepository", "Imported ${results.size} legacy presets")
        return results
    }

    /**
     * Returns how many legacy associations were saved with a non-null id; it is 0 when the
     * retriever returns null or an empty list.
     */
    suspend fun importV3Associations(context: Context): Int {
        logDebug("PresetRepository", "importV3Associations()")
        val numImportedRecords: Int
        val records = LegacyPresetRetriever.getLegacyPresetAssociations(context)
        var addedCount = 0
        records?.let { r ->
            logDebug("PresetRepository", "Found ${r.size} PresetAssociations.")
            // count is inline, so the suspending insert can run inside its lambda, and records are
            // inserted one at a time in list order.
            addedCount = r.count { a ->
                logDebug("PresetRepository", "Importing legacy PresetAssociation: ${a.genre} - ${a.album} - ${a.artist} => ${a.presetId}")
                insertPresetAssociation(a) != null
            }
            numImportedRecords = addedCount
            logDebug("PresetRepository", "Imported $numImportedRecords legacy associations.")
        }
        return addedCount
    }
}
