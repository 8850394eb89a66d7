/*
 * Shows the preset management screen with a toolbar whose up button is enabled, and runs preset
 * maintenance from its menu. onCreate must run before any menu action, since it sets the lateinit
 * repository. Each menu action first asks for confirmation, then calls the repository on the IO
 * dispatcher, off the main thread.
 */
package com.dalviren.bassbooster

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.PresetRepository
import com.dalviren.bassbooster.views.ConfirmDialog.showConfirmDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PresetManagerActivity : AppCompatActivity() {

    private lateinit var repo: PresetRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preset_manager)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The value from createRepository is stored as the repository used by every menu action.
        repo = PresetDaoProvider.createRepository(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.manage_presets_menu, menu)

        // Both import entries are removed right after inflation, so of the three actions handled
        // below, only restoring built-in presets is offered.
        menu.removeItem(R.id.menu_import_v3_custom_presets)
        menu.removeItem(R.id.menu_import_v3_associations)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_restore_builtin_presets -> {
                showConfirmDialog(this, R.string.menu_restore_builtin_presets_confirmation) {
                    // The scope is new and not tied to the activity, so the work is not cancelled
                    // when the screen closes, and nothing reports completion back to the UI.
                    CoroutineScope(Dispatchers.IO).launch {
                        repo.populateWithBuiltInPresets(applicationContext)
                    }
                }
            }

            R.id.menu_import_v3_custom_presets -> {
                showConfirmDialog(this, R.string.menu_import_v3_presets_confirmation) {
                    CoroutineScope(Dispatchers.IO).launch {
                        repo.importV3CustomPresets(applicationContext)
                    }
                }
            }

            R.id.menu_import_v3_associations -> {
                showConfirmDialog(this, R.string.menu_import_v3_associations_confirmation) {
                    CoroutineScope(Dispatchers.IO).launch {
                        repo.importV3Associations(applicationContext)
                    }
                }
            }
        }

        // Every item, including the three handled above, is passed to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item)
    }
}
