/*
 * Holds the preset list for the UI as LiveData from PresetRepository and looks up presets by id.
 * loadPresets must run first; until then presets is null and findPresetById returns null.
 */
package com.dalviren.bassbooster

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.presets.PresetRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class PresetViewModel(private val presetRepository: PresetRepository) : ViewModel(), CoroutineScope {
    private val job: Job = Job()

    var presets: LiveData<List<Preset>>? = null
        private set

    fun loadPresets() {
        // Only the first call initializes the repository, and later calls keep the same LiveData.
        if (presets == null) {
            presetRepository.initPresets()
            presets = presetRepository.presets
        }
    }

    fun findPresetById(id: Long): Preset? {
        // -1 means no preset; otherwise the first preset in the current list with a matching id is
        // returned.
        if (id == -1L) return null
        presets?.value?.forEach { if (it.id == id) return it }
        return null
    }

    /**
     * Coroutines launched in this scope run on the main thread as children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
}
