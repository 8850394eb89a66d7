/*
 * Builds the preset view models, each wrapping a PresetRepository from getInstance, which is given
 * the DAO of the AppDatabase instance. createRepository passes the application context to that
 * database rather than the caller's context. All three view-model factories get their repository
 * through createRepository.
 */
package com.dalviren.bassbooster.database

import android.content.Context
import com.dalviren.bassbooster.PresetSaveViewModel
import com.dalviren.bassbooster.PresetViewModel
import com.dalviren.bassbooster.PresetSelectionViewModel
import com.dalviren.bassbooster.presets.PresetRepository

/**
 * Unique source for accessing to preset data
 *
 */
object PresetDaoProvider {
  fun createPresetViewModel(context: Context): PresetViewModel {
    return PresetViewModel(createRepository(context))
  }

  fun createPresetSelectionViewModel(context: Context): PresetSelectionViewModel {
    return PresetSelectionViewModel(createRepository(context))
  }

  fun createRepository(context: Context): PresetRepository {
    return PresetRepository.getInstance(
      (AppDatabase.getInstance(context.applicationContext).presetDao())
    )
  }

  fun createPresetSaveViewModel(context: Context): PresetSaveViewModel {
    return PresetSaveViewModel(createRepository(context))
  }
}
