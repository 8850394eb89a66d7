package com.dalviren.bassbooster

import android.os.Looper
import com.dalviren.bassbooster.database.AppDatabase
import com.dalviren.bassbooster.presets.PresetRepository
import org.robolectric.Shadows.shadowOf

/** Forgets the database and repository singletons that a former test's application left behind. */
fun forgetDatabase() {
    for ((owner, name) in listOf(AppDatabase::class.java to "INSTANCE", PresetRepository::class.java to "instance")) {
        val field = owner.getDeclaredField(name).apply { isAccessible = true }
        (field.get(null) as? AppDatabase)?.close()
        field.set(null, null)
    }
}

/** Runs the main looper until [value] gives non-null, as the app's background work lands. */
fun <T> waitFor(value: () -> T?): T {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("Timed out")
}
