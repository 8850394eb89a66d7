/*
 * Rewrites the titles of the overwrite and delete preset menu items to include the given preset's
 * name. It uses "-" when there is no preset or the preset has no name.
 */
package com.dalviren.bassbooster.views

import android.content.Context
import android.view.ContextMenu
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.presets.Preset

object PresetMenus {
    @JvmStatic
    fun updatePresetMenu(preset: Preset?, menu: ContextMenu?, context: Context) {
        // A null menu, or an item that is not found, is skipped without error.
        if (menu == null) {
            return
        }

        menu.findItem(R.id.action_preset_create)

        val saveActiveItem = menu.findItem(R.id.action_preset_overwrite)
        if (saveActiveItem != null) {
            // The string resource is a format that takes the name as its single argument.
            saveActiveItem.setTitle(
                context.getString(
                    R.string.action_preset_overwrite, (preset?.name ?: "-")
                )
            )
        }

        val removeActiveItem = menu.findItem(R.id.action_preset_delete)
        if (removeActiveItem != null) {
            removeActiveItem.setTitle(
                context.getString(
                    R.string.action_preset_delete, (if (preset != null && preset.name != null) preset.name else "-")
                )
            )
        }
    }
}
