/*
 * Gives a preset screen the preset list and single presets from PresetRepository. loadPresets must
 * run before getPresets returns anything but null, and a single preset comes back through a
 * callback.
 */
package com.dalviren.bassbooster

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.presets.PresetRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class PresetSelectionViewModel (
    private val presetRepository: PresetRepository
) : ViewModel(), CoroutineScope {

    private var presets: LiveData<List<Preset>>? = null

    private var job: Job = Job()
    /**
     * Coroutines launched in this scope run on the main thread and are tied to job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * A null id gets a null callback immediately without querying the repository.
     */
    fun loadPreset(id: Long?, callback: (Preset?) -> Unit) {
        if (id == null) {
            callback.invoke (null)
            return
        }
        // The callback goes to the repository unchanged, so when and on which thread it runs is
        // decided by getByIdWithCallback.
        presetRepository.getByIdWithCallback(id, callback)
    }

    fun getPresets (): LiveData<List<Preset>>? {
        return presets
    }

    /**
     * Runs the repository initialisation and query only once; later calls keep the first LiveData,
     * so observers stay attached to the same source.
     */
    fun loadPresets() {
        if (presets == null) {
            presetRepository.initPresets()
            presets = presetRepository.presets
        }
    }
}
