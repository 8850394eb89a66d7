/*
 * Robolectric tests for the Tasker plug-in's two setting screens and for the boot receiver. Each
 * setting screen is opened with the Locale EDIT_SETTING action. The done helper presses the
 * screen's done button and returns its result intent, whose bundle and blurb extras the tests
 * check. The apply-preset test then replays that bundle as Tasker would, through the plug-in
 * library's receiver and service, and expects a "Get Pro" toast. The boot test calls the receiver
 * directly and counts service starts across 90 simulated seconds, once with auto-start on and once
 * with it off.
 */
package com.dalviren.bassbooster

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.joaomgcd.taskerpluginlibrary.action.BroadcastReceiverAction
import com.joaomgcd.taskerpluginlibrary.action.IntentServiceAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TaskerAndBootTest {
    /**
     * The Robolectric application. Every test gets a fresh one, which is why setUp has to drop the
     * singletons tied to the one before.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val edit = Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")

    /**
     * Runs before each test, so the database and repository singletons are rebuilt against this
     * test's application.
     */
    @Before
    fun setUp() = forgetDatabase()

    /**
     * Runs only the main-looper tasks that are already due. Delayed posts wait for idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks RESULT_OK first, so a screen that cancels fails here rather than later on a null
     * bundle.
     */
    private fun <T : Activity> done(activity: T): Intent {
        activity.findViewById<TextView>(R.id.doneButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    /**
     * The !! turns a missing extra into an immediate failure.
     */
    private fun Intent.bundle() = getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")!!

    private fun Intent.blurb() = getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB")!!

    @Test
    fun applyPresetScreenHandsThePresetAndSlotBackAndTheRunnerAsksForPro() {
        // The presets settle before the screen opens. Index 1 matches list row 1, which is clicked
        // below and must read "Bass".
        val bass = settledPresets()[1].preset
        val screen = Robolectric.buildActivity(BBApplyPresetActionConfigActivity::class.java, edit).setup().get()
        screen.findViewById<TextView>(R.id.selectPresetButton).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills in the background. The test waits until the adapter reports 21 rows
        // before touching any view holder.
        waitFor { list.adapter!!.itemCount.takeIf { it == 21 } }
        // A RecyclerView creates no row views until it is measured and laid out. Without the tall
        // layout, row 1's holder would be null.
        list.measure(0, 0)
        list.layout(0, 0, 400, 4000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Preset to apply: Bass", screen.findViewById<TextView>(R.id.selectedPresetTextView).text)
        // Position 3 is expected back as the slot "tasker_3". The idle lets the spinner deliver
        // its selection before done is pressed.
        screen.findViewById<Spinner>(R.id.restoreSlotSpinner).setSelection(3)
        idle()
        val result = done(screen)
        // Reads the three values in key order and compares them in a single assertion.
        assertEquals(listOf<Any>(bass.id, "Bass", "tasker_3"), listOf("presetId", "presetName", "slot").map { result.bundle().get(it)!! })
        assertTrue(result.blurb().contains("DEMO: will not have any effect."))

        // Fires the saved bundle the way Tasker does: a FIRE_SETTING broadcast aimed at the
        // library's receiver.
        app.sendBroadcast(Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
            .setClass(app, BroadcastReceiverAction::class.java).putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", result.bundle()))
        idle()
        // The receiver only queues the service start. Robolectric records it, and
        // nextStartedService takes it off the queue.
        val fire = shadowOf(app).nextStartedService
        assertEquals(IntentServiceAction::class.java.name, fire.component!!.className)
        // Robolectric never runs a started service on its own, so the test creates it and delivers
        // one start command.
        Robolectric.buildService(IntentServiceAction::class.java, fire).create().startCommand(0, 1)
        // The action runs off the main thread, so the toast is polled for rather than read once.
        assertEquals("Get Pro to unlock the Tasker plug-in", waitFor { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun restoreScreenHandsTheSlotBackAndReopensOnIt() {
        val first = Robolectric.buildActivity(BBRestoreActionConfigActivity::class.java, edit).setup().get()
        // Position 5 should come back as "tasker_5".
        first.findViewById<Spinner>(R.id.restoreSlotSpinner).setSelection(5)
        idle()
        val result = done(first)
        assertEquals("tasker_5", result.bundle().getString("slot"))
        assertTrue(result.blurb().contains("Restore slot tasker_5"))

        // Reopens the screen the way Tasker edits a saved action: the edit action plus the
        // returned bundle and blurb.
        val again = Robolectric.buildActivity(BBRestoreActionConfigActivity::class.java, Intent(edit).putExtras(result)).setup().get()
        idle()
        // Position 5 shows that the screen restored its spinner from the bundle's slot.
        assertEquals(5, again.findViewById<Spinner>(R.id.restoreSlotSpinner).selectedItemPosition)
    }

    @Test
    fun bootStartsTheServiceAndRetriesUnlessAutoStartIsOff() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        BassBoosterBroadcastReceiver().onReceive(app, boot)
        // Advances the clock by 90 seconds, so the receiver's delayed work runs as well. Four
        // service starts in all are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        // Drains the started-service queue until it gives null, so the second half starts with an
        // empty queue.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertEquals(List(4) { BassBoosterService::class.java.name }, started)

        // Uses commit rather than apply, so the setting is on disk before the receiver reads it.
        app.getSharedPreferences("bassbooster_user_settings", Context.MODE_PRIVATE).edit().putBoolean("auto_start_on_phone_boot", false).commit()
        BassBoosterBroadcastReceiver().onReceive(app, boot)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        // Null means no start at all, including none after a delay, once the setting is off.
        assertNull(shadowOf(app).nextStartedService)
    }
}
