/*
 * Shared helpers for the Robolectric tests. forgetDatabase resets static singletons left over from
 * a former test. The waitFor helper pumps the main looper while real background threads finish,
 * and settledPresets and notificationText poll through it. runningService creates the effects
 * service and registers its binder so bind calls reach it. settledPresets forces the presets
 * database open and waits for its one-time preference migration, so tests read the final list.
 * MediaLibrary is a base content provider whose subclasses answer queries.
 */
package com.dalviren.bassbooster

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import androidx.preference.PreferenceManager
import com.dalviren.bassbooster.database.AppDatabase
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.PresetAndBands
import com.dalviren.bassbooster.presets.PresetRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Forgets the database and repository singletons that a former test's application left behind. */
fun forgetDatabase() {
    // Both fields are static, so they outlive Robolectric's per-test application unless cleared
    // here.
    for ((owner, name) in listOf(AppDatabase::class.java to "INSTANCE", PresetRepository::class.java to "instance")) {
        val field = owner.getDeclaredField(name).apply { isAccessible = true }
        (field.get(null) as? AppDatabase)?.close()
        // Clears the static field, so the next getter builds a fresh object for the current
        // application.
        field.set(null, null)
    }
}

/** Forgets the spring animations' frame clock, bound to a former test's main looper. */
fun forgetAnimations() =
    (Class.forName("androidx.dynamicanimation.animation.AnimationHandler").getField("sAnimatorHandler").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()

/** Runs the main looper until [value] gives non-null, as the app's background work lands. */
fun <T> waitFor(value: () -> T?): T {
    // Allows up to 200 rounds, each idling the looper and sleeping 50 ms, which is about ten
    // seconds of wall time before failing.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        // Any non-null result ends the wait, even false or zero. Callers use takeIf to turn "not
        // ready yet" into null.
        value()?.let { return it }
        Thread.sleep(50)
    }
    // An AssertionError makes a timeout show up as a test failure.
    throw AssertionError("Timed out")
}

/** Creates the effects service and, as Android does, hands its binder to whoever binds to it. */
fun runningService(): BassBoosterService {
    val app = RuntimeEnvironment.getApplication()
    // create runs onCreate only; no start command is delivered.
    val service = Robolectric.buildService(BassBoosterService::class.java).create().get()
    // Robolectric binds nothing by itself. This makes any bindService call for this component
    // receive the created service's binder.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BassBoosterService::class.java), service.onBind(Intent()))
    return service
}

/** The text of the service's notification once it has left "Loading…". */
fun notificationText(): String = waitFor {
    val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Notification id 100 is the service's. Null before it is posted; "Loading…" also counts as
    // not ready, so polling continues.
    shadowOf(manager).getNotification(100)?.let { shadowOf(it).contentText?.toString() }?.takeIf { it != "Loading…" }
}

/** The service's own audio effect held in the field [name]. */
fun BassBoosterService.effect(name: String) =
    BassBoosterServiceBase::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as AudioEffect?

/** The class names of the activities started since the last call. */
fun startedActivities(): List<String> =
    generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.map { it.component!!.className }.toList()

/** Opens the presets database and waits until its first setup, preferences migration included, is done. */
fun settledPresets(): List<PresetAndBands> {
    val app = RuntimeEnvironment.getApplication()
    val repo = PresetDaoProvider.createRepository(app)
    // The first query forces the database to open and run its setup.
    runBlocking { repo.getAllPresetsAndBands() }
    // The migration sets this flag in the default preferences when it ends. takeIf maps false to
    // null, so waitFor keeps polling.
    waitFor { PreferenceManager.getDefaultSharedPreferences(app).getBoolean("v5_migration_done", false).takeIf { it } }
    // Queries again, so the list reflects the migrated presets rather than the first read.
    return runBlocking { repo.getAllPresetsAndBands() }
}

/** A media library under MediaStore's authority; each test's subclass answers the queries. */
abstract class MediaLibrary : ContentProvider() {
    /**
     * Only query is left abstract, for each test's subclass. Returning true marks the provider as
     * loaded.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    /**
     * Writes change nothing here: insert gives null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
