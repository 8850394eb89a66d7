/*
 * Reads the older stored record format through Gson's field mapping and converts it with
 * toAudioApp, keeping the timestamp so newest-first order still holds.
 */
package com.dalviren.bassbooster

class LegacyAudioApp(): Comparable<LegacyAudioApp> {
    private var timestamp: Long = 0

    var packageName = ""
    var sessionId = -4 // id of the audio session in Android
    var active = false
    private var locked = false

    override fun compareTo(other: LegacyAudioApp): Int {
        return (other.timestamp - timestamp).toInt()
    }

    fun toAudioApp(): AudioApp {
        return AudioApp(packageName, sessionId, timestamp, active, locked, null)
    }
}
