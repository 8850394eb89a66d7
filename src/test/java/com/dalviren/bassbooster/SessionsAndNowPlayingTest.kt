/*
 * Covers how playback sessions and now-playing tracks reach the app: session broadcasts feed the
 * session list and the main screen's subtitle, stored session entries are read back in order, an
 * effect-panel intent stores its session, and track-change broadcasts update the last-played
 * fields. Broadcasts are delivered by idling the main looper, and Robolectric only records
 * services the app starts, so tests run BassBoosterService themselves from the recorded intent or
 * from extras.
 */
package com.dalviren.bassbooster

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.media.audiofx.AudioEffect
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.text.SpannedString
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.dalviren.bassbooster.audiofx.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class SessionsAndNowPlayingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() = forgetDatabase()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun play(vararg extras: Pair<String, String>) {
        // Extras are sent as strings on the metachanged broadcast, and the looper is idled so the
        // receiver has run before the caller checks anything.
        app.sendBroadcast(Intent("com.android.music.metachanged").apply { extras.forEach { putExtra(it.first, it.second) } })
        idle()
    }

    @Test
    fun aReportedSessionIsListedAndChosenForTheMainScreen() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.player"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.player"; nonLocalizedLabel = SpannedString("Player") }
        })
        app.sendBroadcast(Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
            .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "org.example.player").putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42))
        idle()
        // The broadcast only left a start request for the service; building it from that intent
        // and running onStartCommand is what puts the session in the list.
        Robolectric.buildService(BassBoosterService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        val sessions = Robolectric.buildActivity(AudioSessionActivity::class.java).setup().get()
        val list = sessions.findViewById<RecyclerView>(R.id.recyclerview_audioapps)
        list.measure(0, 0)
        // Laying out the list by hand creates the first row's view holder.
        list.layout(0, 0, 400, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Player", row.findViewById<TextView>(R.id.view_audioapp_name).text)
        row.performClick()
        assertEquals(42, prefs.getInt("key_audio_session_id", 0))
        idle()
        // After the click the list is laid out again so the rebound row shows the chosen session's
        // state icon.
        list.measure(0, 0)
        list.layout(0, 0, 400, 800)
        val state = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.ImageView>(R.id.view_audioapp_state)
        assertEquals(View.VISIBLE, state.visibility)

        // With compatibility mode on, the main screen names the chosen session's app in its
        // toolbar.
        prefs.edit().putBoolean("compatibility_mode", true).commit()
        runningService()
        val main = Robolectric.buildActivity(BassBoosterActivity::class.java).setup().get()
        assertEquals("Session: Player", main.findViewById<Toolbar>(R.id.toolbar).subtitle)
    }

    @Test
    fun storedAppsStayNewestFirstPastBrokenEntries() {
        // 3,000,000,000 ms is about 34.7 days before now.
        val monthAgo = System.currentTimeMillis() - 3_000_000_000L
        // The stored list begins with a bare number that is not a session entry; reading must skip
        // it and still keep the old entry.
        prefs.edit().putString("KEY_AUDIO_SESSIONS", """[5, {"packageName":"org.example.old","sessionId":3,"timestamp":$monthAgo}]""").commit()
        Robolectric.buildService(BassBoosterService::class.java, Intent(app, BassBoosterService::class.java)
            .putExtra("aa_package", "org.example.new").putExtra("aa_session_id", 8).putExtra("aa_closed", false)).create().startCommand(0, 1)
        // The session added through the service's extras comes first, ahead of the older stored
        // one.
        assertEquals(listOf("org.example.new", "org.example.old"), AudioAppsManager(app, true).getApps().map { it.packageName })
    }

    @Test
    fun anEffectPanelIntentStoresItsSessionInCompatibilityMode() {
        prefs.edit().putBoolean("compatibility_mode", true).commit()
        runningService()
        val panel = Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 77)
        val main = Robolectric.buildActivity(BassBoosterActivity::class.java, panel).setup().get()
        assertEquals(77, prefs.getInt("key_audio_session_id", 0))
        // No app reported session 77, so the toolbar has no name for it.
        assertEquals("Unknown session", main.findViewById<Toolbar>(R.id.toolbar).subtitle)
    }

    @Test
    fun nowPlayingRecordsNewTracksAndIgnoresRepeatsAndBlanks() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Tracks is registered under the media store's authority and only answers for the artist
        // and title this test plays.
        Robolectric.setupContentProvider(Tracks::class.java, MediaStore.AUTHORITY)
        ShadowMediaMetadataRetriever.addMetadata("/music/song.mp3", MediaMetadataRetriever.METADATA_KEY_GENRE, "17")
        val store = PreferenceStore(app)

        play("track" to "Song", "artist" to "Band")
        assertEquals(listOf("Song", "Band", "LP", "Rock"), listOf(store.lastPlayedTitle, store.lastPlayedArtist, store.lastPlayedAlbum, store.lastPlayedGenre))
        val time = store.lastPlayedTime
        // The pause makes any new timestamp differ from the first, so an unchanged time shows that
        // neither the repeat nor the blank title was recorded.
        Thread.sleep(5)
        play("track" to "Song", "artist" to "Band")
        play("track" to " ", "album" to "Other album")
        assertEquals(time, store.lastPlayedTime)
        // title is read as well as track, and the new title is recorded with its own album.
        play("title" to "Next", "artist" to "Band", "album" to "EP")
        assertEquals(listOf("Next", "EP"), listOf(store.lastPlayedTitle, store.lastPlayedAlbum))

        runningService()
        val main = Robolectric.buildActivity(BassBoosterActivity::class.java).setup().get()
        assertEquals("Next", main.findViewById<TextView>(R.id.textviewCurrentMusicLine1).text)
        // The second line joins artist and album with a dash.
        assertEquals("Band - EP", main.findViewById<TextView>(R.id.textviewCurrentMusicLine2).text)
        val flat = settledPresets()[0].preset
        prefs.edit().putLong("preset_last_selected", flat.id).putBoolean("equalizer_enabled_key", true).commit()
        waitFor { com.dalviren.bassbooster.database.PresetDaoProvider.createRepository(app).presets?.value?.takeIf { it.size == 21 } }
        // With Flat selected and the equalizer on, tapping the now-playing area opens the preset
        // save dialog.
        main.findViewById<View>(R.id.groupCurrentMusic).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is PresetSaveDialog)
    }

    /** The media library: one song, whose file says its genre as the ID3 number 17. */
    class Tracks : MediaLibrary() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                // A row comes back only when the arguments are exactly artist then title; its five
                // values fill the requested columns in order: id, artist, title, album and file
                // path.
                if (args!!.toList() == listOf("Band", "Song")) addRow(arrayOf(1, "Band", "Song", "LP", "/music/song.mp3"))
            }
    }
}
