/*
 * Checks the preset database through its repository: the built-in presets a fresh database
 * receives, their conversion for a device with more bands, the import of legacy custom presets and
 * their song, album and artist links from shared preferences, replacement of associations, and
 * restoring a changed built-in preset from the manager screen. presets() blocks on the repository
 * to read every preset with its bands, and setUp clears the database so each test starts from the
 * built-in seed.
 */
package com.dalviren.bassbooster

import android.Manifest
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.preference.PreferenceManager
import com.dalviren.bassbooster.database.AppDatabase
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.database.buildBuiltInPresets
import com.dalviren.bassbooster.presets.PresetAssociation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PresetDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = forgetDatabase()

    private fun presets() = runBlocking { PresetDaoProvider.createRepository(app).getAllPresetsAndBands() }

    @Test
    fun freshDatabaseHoldsTheBuiltInPresetsInOrder() {
        val groups = waitFor { presets().takeIf { it.size == 21 } }
        assertEquals(listOf("Flat", "Bass", "Improve speakers"), groups.take(3).map { it.preset.name })
        assertEquals("Volume boost", groups.last().preset.name)
        // Positions must already be ascending in the order the repository returns the presets.
        assertEquals(groups.map { it.preset.position }.sorted(), groups.map { it.preset.position })
        assertTrue(groups.all { it.bands.size == 5 && it.preset.builtIn == 1 })
        // Bass, at index 1, boosts the first two bands by 8 and 7 and leaves the rest flat.
        assertEquals(listOf(8.0, 7.0, 0.0, 0.0, 0.0), groups[1].bands.map { it.gain })
    }

    @Test
    fun builtInGainsAreConvertedForATenBandDevice() {
        val config = EqualizerConfig().apply {
            bands.clear()
            // Each band's three frequencies double from one band to the next, from 20, 30 and 40
            // for band 0 up to 10240, 15360 and 20480 for band 9.
            for (i in 0 until 10) bands.add(EQBandConfig(20.0 * (1 shl i), 30.0 * (1 shl i), 40.0 * (1 shl i)))
            // The count and frequency range are set by hand to match the ten bands just added.
            bandCount = 10
            updateFrequencyRange()
        }
        val bass = buildBuiltInPresets(config, app)[1]
        assertEquals(10, bass.bands.size)
        assertTrue(bass.bands.first().gain > 5.0)
        // The five built-in gains are carried over to ten bands, with the lowest band still above
        // 5 and the top band below it.
        assertTrue(bass.bands.last().gain < bass.bands.first().gain)
    }

    @Test
    fun legacyCustomPresetsAndAssociationsAreImported() {
        // Seeds one legacy preset with id 22 named Mine and links song 7, album 3 and artist 5 to
        // it; its band 0 value of 600 is later read as a gain of 6.0.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("number_of_saved_custom_presets", 1)
            .putInt("equalizer_custom_values_key1_id", 22)
            .putString("equalizer_custom_values_key1_name", "Mine")
            .putInt("equalizer_custom_values_key1_band0", 600)
            .putInt("preset_song_7", 22).putInt("preset_album_3", 22).putInt("preset_artist_5", 22)
            .commit()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Resolving the linked ids to names goes through the media library, so read access is
        // granted and MediaRows is registered under the media store's authority.
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
        val repo = PresetDaoProvider.createRepository(app)
        // Importing adds the one custom preset to the 21 built-ins.
        waitFor { presets().takeIf { it.size == 22 } }

        val found = waitFor { runBlocking { repo.getPresetAssociatedToArtist("Artist") } }
        assertEquals("Mine", found.second!!.name)
        assertEquals(6.0, found.second!!.bands[0].gain, 0.001)
        assertEquals("Mine", runBlocking { repo.getPresetAssociatedToAlbum("Album") }!!.second!!.name)
        assertEquals("Mine", runBlocking { repo.getPresetAssociatedToTrack("Title", "Artist") }!!.second!!.name)
    }

    @Test
    fun savingAnAssociationWithTheSameTagsReplacesIt() {
        val groups = waitFor { presets().takeIf { it.size == 21 } }
        val repo = PresetDaoProvider.createRepository(app)
        val first = runBlocking { repo.insertPresetAssociation(PresetAssociation(presetId = groups[1].preset.id, genre = "Rock")) }
        val second = runBlocking { repo.insertPresetAssociation(PresetAssociation(presetId = groups[2].preset.id, genre = "Rock")) }
        // Both carry only the genre Rock, so the second insert replaces the first and returns the
        // same id, and the lookup finds the second preset.
        assertEquals(first, second)
        assertEquals("Improve speakers", runBlocking { repo.getPresetAssociatedToGenre("Rock") }!!.second!!.name)
    }

    @Test
    fun managerRestoresAChangedBuiltInPreset() {
        val bass = waitFor { presets().takeIf { it.size == 21 } }[1]
        // Band 0 is changed through the DAO directly, so the built-in Bass no longer matches its
        // seed.
        runBlocking { AppDatabase.getInstance(app).presetDao().updateBands(bass.bands[0].copy(gain = -9.0)) }
        assertNotEquals(8.0, presets()[1].bands[0].gain)

        val activity = Robolectric.buildActivity(PresetManagerActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.menu_restore_builtin_presets)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        // Restoring brings band 0 back to 8 without adding a second copy, so the count stays at
        // 21.
        waitFor { presets()[1].bands[0].gain.takeIf { it == 8.0 } }
        assertEquals(21, presets().size)
    }

    /** The media library the legacy associations point to: song 7, album 3 and artist 5. */
    class MediaRows : MediaLibrary() {
        /**
         * The row is picked by the last selection argument, the id the link refers to, and added
         * only when every requested column is in it; any other query returns an empty cursor with
         * the requested columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                val row = mapOf(
                    "7" to mapOf(MediaStore.Audio.Media.ARTIST to "Artist", MediaStore.Audio.Media.TITLE to "Title"),
                    "3" to mapOf(MediaStore.Audio.AlbumColumns.ALBUM to "Album"),
                    "5" to mapOf(MediaStore.Audio.ArtistColumns.ARTIST to "Artist"),
                )[args!!.last()]
                if (row != null && projection!!.all { it in row }) addRow(projection.map { row[it] })
            }
    }
}
