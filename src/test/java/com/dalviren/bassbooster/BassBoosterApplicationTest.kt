/*
 * Checks the receivers that the application registers itself. A session-open broadcast must start
 * BassBoosterService with the session's package, id and open state. A music metadata broadcast
 * must leave its track title in PreferenceStore.
 */
package com.dalviren.bassbooster

import android.content.Intent
import android.media.audiofx.AudioEffect
import android.os.Looper
import com.dalviren.bassbooster.audiofx.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BassBoosterApplicationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startRegistersTheSessionAndMusicReceivers() {
        app.sendBroadcast(Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
            .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "org.example.player")
            .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42))
        app.sendBroadcast(Intent("com.android.music.metachanged").putExtra("track", "Song").putExtra("artist", "Band"))
        // Broadcasts are delivered on the main looper, so the looper is run before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedService
        assertEquals(BassBoosterService::class.java.name, started.component!!.className)
        assertEquals("org.example.player", started.getStringExtra("aa_package"))
        assertEquals(42, started.getIntExtra("aa_session_id", 0))
        // The default of true makes the check fail if the extra is missing.
        assertEquals(false, started.getBooleanExtra("aa_closed", true))
        assertEquals("Song", PreferenceStore(app).lastPlayedTitle)
    }
}
