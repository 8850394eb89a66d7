package com.dalviren.bassbooster

import androidx.lifecycle.ViewModel
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.presets.PresetRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each lookup runs on the main dispatcher, so its callback is always invoked on the main thread.
 * Every launch shares one job for the whole view model; the owning dialog cancels it on dismiss.
 */
class PresetSaveViewModel(
    private val presetRepository: PresetRepository
) : ViewModel(), CoroutineScope {

    private var job: Job = Job()
    /**
     * The context is built on each access from Dispatchers.Main plus the same job instance.
     */
    override val coroutineContext get() = Dispatchers.Main + job

    /**
     * A null callback still runs the lookup, but its result is discarded.
     */
    fun getPresetAssociatedToArtist(artist: String?, callback: ((Pair<Long, Preset?>?) -> Unit)?) {
        launch {
            val result = presetRepository.getPresetAssociatedToArtist(artist)
            callback?.invoke(result)
        }
    }

    fun getPresetAssociatedToTrack(track: String?, artist: String?, callback: ((Pair<Long, Preset?>?) -> Unit)?) {
        launch {
            val result = presetRepository.getPresetAssociatedToTrack(track, artist)
            callback?.invoke(result)
        }
    }

    fun getPresetAssociatedToGenre(genre: String?, callback: ((Pair<Long, Preset?>?) -> Unit)?) {
        launch {
            val result = presetRepository.getPresetAssociatedToGenre(genre)
            callback?.invoke(result)
        }
    }

    fun getPresetAssociatedToAlbum(album: String?, callback: ((Pair<Long, Preset?>?) -> Unit)?) {
        launch {
            val result = presetRepository.getPresetAssociatedToAlbum(album)
            callback?.invoke(result)
        }
    }
}
