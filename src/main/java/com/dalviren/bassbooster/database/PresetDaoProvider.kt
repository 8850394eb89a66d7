package com.dalviren.bassbooster.database

import android.content.Context
import com.dalviren.bassbooster.PresetSaveViewModel
import com.dalviren.bassbooster.PresetViewModel
import com.dalviren.bassbooster.PresetViewModel2
import com.dalviren.bassbooster.presets.PresetRepository

/**
 * Unique source for accessing to preset data
 *
 */
object PresetDaoProvider {
  fun createManager(context: Context): PresetViewModel {
    return PresetViewModel(createDao(context))
  }

  fun createRegistry(context: Context): PresetViewModel2 {
    return PresetViewModel2(createDao(context))
  }

  /**
   * Uses the application context so the database singleton never holds an Activity; every create
   * method shares this one repository.
   */
  fun createDao(context: Context): PresetRepository {
    return PresetRepository.getInstance(
      (AppDatabase.getInstance(context.applicationContext).presetDao())
    )
  }

  fun createSettingsStore(context: Context): PresetSaveViewModel {
    return PresetSaveViewModel(createDao(context))
  }
}
