/*
 * Dialog for naming and saving the current preset, and for tying it to the track that played last.
 * Tags read from PreferenceStore when the dialog is built fill four radio buttons: title, album,
 * artist and genre. Each button is disabled when its tag is blank. Four lookups on the view model
 * then relabel a button when a preset is already tied to that tag. The save button only opens a
 * store page. A content observer keeps the volume checkbox label current until onStop, which
 * unregisters it and cancels the view model.
 */
package com.dalviren.bassbooster

import android.app.Activity
import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.dalviren.bassbooster.audiofx.PreferenceStore
import com.dalviren.bassbooster.audiofx.currentVolumeRatio
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.Preset

import kotlinx.coroutines.cancel
import kotlin.math.roundToInt

internal class PresetSaveDialog(private val activity: Activity? = null,
                                private val preset: Preset = Preset(),
                                contextMenu: Boolean = false,
                                private val readOnly: Boolean = false)
    : AppCompatDialog(activity) {

    /**
     * These four are filled by the lookup callbacks in onCreate and stay null until their lookup
     * answers.
     */
    private var titlePreset: Pair<Long, Preset?>? = null
    private var albumPreset: Pair<Long, Preset?>? = null
    private var artistPreset: Pair<Long, Preset?>? = null
    private var genrePreset: Pair<Long, Preset?>? = null
    private lateinit var viewModel: PresetSaveViewModel
    private var audioManager: AudioManager? = null
    private lateinit var volumeObserver: VolumeObserver

    /**
     * The tags are read once, at construction, so a track change while the dialog is open is not
     * reflected.
     */
    private val trackMetadata = PreferenceStore(context)
    private val nothingDetected = context.getString(R.string.nothing_detected)
    private val title = trackMetadata.lastPlayedTitle
    private val album = trackMetadata.lastPlayedAlbum
    private val artist = trackMetadata.lastPlayedArtist
    private val genre = trackMetadata.lastPlayedGenre
    /**
     * The label falls back to the nothing_detected text only for null; a blank tag such as ""
     * keeps "" as its label, while hasTitle below is still false.
     */
    private val titleLabel = title ?: nothingDetected
    private val albumLabel = album ?: nothingDetected
    private val artistLabel = artist ?: nothingDetected
    private val genreLabel = genre ?: nothingDetected
    private val hasTitle = !title.isNullOrBlank()
    private val hasAlbum = !album.isNullOrBlank()
    private val hasArtist = !artist.isNullOrBlank()
    private val hasGenre = !genre.isNullOrBlank()

    public override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_preset_save)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setTitle(R.string.savePreset)

        viewModel = PresetDaoProvider.createPresetSaveViewModel(context)

        audioManager = ContextCompat.getSystemService(context, AudioManager::class.java)

        // The name field starts with the preset's name and is locked when readOnly.
        findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.setText(preset.name)
        findViewById<EditText>(ViewIds.presetNameTextEdit)!!.isEnabled = !readOnly
        findViewById<CheckBox>(ViewIds.checkbox_control_eq)!!.isChecked = preset.controlEQ
        // The effects box is checked only when all three flags are true; with controlBB and
        // controlVZ true but controlRV false it starts unchecked.
        findViewById<CheckBox>(ViewIds.checkbox_control_fx)!!.isChecked = preset.controlBB && preset.controlVZ && preset.controlRV
        findViewById<CheckBox>(ViewIds.checkbox_control_vol)!!.isChecked = preset.controlVolume

        // In read-only mode the three control checkboxes are both disabled and hidden.
        if (readOnly) {
            findViewById<CheckBox>(ViewIds.checkbox_control_eq)!!.isEnabled = false
            findViewById<CheckBox>(ViewIds.checkbox_control_eq)!!.visibility = View.GONE
            findViewById<CheckBox>(ViewIds.checkbox_control_vol)!!.isEnabled = false
            findViewById<CheckBox>(ViewIds.checkbox_control_vol)!!.visibility = View.GONE
            findViewById<CheckBox>(ViewIds.checkbox_control_fx)!!.isEnabled = false
            findViewById<CheckBox>(ViewIds.checkbox_control_fx)!!.visibility = View.GONE
        }

        // "Nothing" is preselected, so by default no tag is proposed.
        findViewById<RadioButton>(ViewIds.thisNothing)!!.isChecked = true

        findViewById<RadioButton>(ViewIds.thisTitle)!!.text = HtmlCompat.fromHtml(context.getString(
                R.string.thisTitle, titleLabel), 0)

        // The tag replaces the name only when isNameAvailable is false. An empty field, or one
        // holding another tag, gets the title. A name the user typed is kept: if the field shows
        // the artist, tapping this button switches it to the title, but "My mix" stays.
        findViewById<RadioButton>(ViewIds.thisTitle)!!.setOnClickListener {
            val name = findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.text.toString()
            if (!isNameAvailable(name)) {
                findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.setText(title)
            }
        }
        // The button is enabled only for a non-blank tag, so its listener never writes a blank tag
        // into the field.
        findViewById<RadioButton>(ViewIds.thisTitle)!!.isEnabled = hasTitle

        findViewById<RadioButton>(ViewIds.thisAlbum)!!.text = HtmlCompat.fromHtml(context.getString(
                R.string.thisAlbum, albumLabel), 0)

        findViewById<RadioButton>(ViewIds.thisAlbum)!!.setOnClickListener {
            val name = findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.text.toString()
            if (!isNameAvailable(name)) {
                findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.setText(album)
            }
        }
        findViewById<RadioButton>(ViewIds.thisAlbum)!!.isEnabled = hasAlbum

        findViewById<RadioButton>(ViewIds.thisArtist)!!.text = HtmlCompat.fromHtml(context.getString(
                R.string.thisArtist, artistLabel), 0)

        findViewById<RadioButton>(ViewIds.thisArtist)!!.setOnClickListener {
            val name = findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.text.toString()
            if (!isNameAvailable(name)) {
                findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.setText(artist)
            }
        }
        findViewById<RadioButton>(ViewIds.thisArtist)!!.isEnabled = hasArtist

        findViewById<RadioButton>(ViewIds.thisGenre)!!.text = HtmlCompat.fromHtml(context.getString(
                R.string.thisGenre, genreLabel), 0)

        findViewById<RadioButton>(ViewIds.thisGenre)!!.setOnClickListener {
            val name = findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.text.toString()
            if (!isNameAvailable(name)) {
                findViewById<AppCompatEditText>(ViewIds.presetNameTextEdit)!!.setText(genre)
            }
        }
        findViewById<RadioButton>(ViewIds.thisGenre)!!.isEnabled = hasGenre

        // The track lookup is keyed on both title and artist. When a preset is already tied to the
        // track, the label names that preset through the InsteadOf string.
        viewModel.getPresetAssociatedToTrack(title, artist, object : (Pair<Long, Preset?>?) -> Unit {
            override fun invoke(i: Pair<Long, Preset?>?) {
                titlePreset = i
                i?.second?.let {
                    findViewById<RadioButton>(ViewIds.thisTitle)!!.text = HtmlCompat.fromHtml(context.getString(
                            R.string.thisTitleInsteadOf, titleLabel, it.name), 0)
                }
            }
        })

        // Same pattern as the track lookup, keyed on the album alone.
        viewModel.getPresetAssociatedToAlbum(album, object : (Pair<Long, Preset?>?) -> Unit {
            override fun invoke(i: Pair<Long, Preset?>?) {
                albumPreset = i
                i?.second?.let {
                    findViewById<RadioButton>(ViewIds.thisAlbum)!!.text = HtmlCompat.fromHtml(context.getString(
                            R.string.thisAlbumInsteadOf, albumLabel, it.name), 0)
                }
            }
        })

        // Same pattern, keyed on the artist alone.
        viewModel.getPresetAssociatedToArtist(artist, object : (Pair<Long, Preset?>?) -> Unit {
            override fun invoke(i: Pair<Long, Preset?>?) {
                artistPreset = i
                i?.second?.let {
                    findViewById<RadioButton>(ViewIds.thisArtist)!!.text = HtmlCompat.fromHtml(context.getString(
                            R.string.thisArtistInsteadOf, artistLabel, it.name), 0)
                }
            }
        })

        // Same pattern, keyed on the genre alone.
        viewModel.getPresetAssociatedToGenre(genre, object : (Pair<Long, Preset?>?) -> Unit {
            override fun invoke(i: Pair<Long, Preset?>?) {
                genrePreset = i
                i?.second?.let {
                    findViewById<RadioButton>(ViewIds.thisGenre)!!.text = HtmlCompat.fromHtml(context.getString(
                            R.string.thisGenreInsteadOf, genreLabel, it.name), 0)
                }
            }
        })

        // The save button offers the pro version instead of saving
        findViewById<Button>(ViewIds.button_save)!!.setOnClickListener {
            AppUtils.openMarketPage("com.dalviren.bassboosterpro", activity)
        }
        // The label is replaced as well, so the button reads as a purchase offer, not as save.
        findViewById<Button>(ViewIds.button_save)!!.text = context.getString(R.string.buyPro)
        // setCompoundDrawablesRelativeWithIntrinsicBounds exists only from API 17, so older
        // devices show the button without the icon.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val img = ContextCompat.getDrawable(context, R.drawable.ic_get_pro)
            findViewById<Button>(ViewIds.button_save)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(img, null, null, null)
        }
        findViewById<Button>(ViewIds.button_close)!!.setOnClickListener { dismiss() }

        // The label is set once here, because the observer only reacts to later changes.
        updateVolumeCheckbox()
        // The observer watches every system setting, including its child URIs, because the volume
        // values live there. It is registered on the application context and unregistered in
        // onStop, when the dialog is dismissed.
        volumeObserver = VolumeObserver(context, Handler())
        context.applicationContext.contentResolver.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true,
                volumeObserver)
    }

    // A dismissed dialog stops watching the volume, and the lookups still running are cancelled
    override fun onStop() {
        super.onStop()
        context.applicationContext.contentResolver.unregisterContentObserver(volumeObserver)
        viewModel.cancel()
    }

    // Refreshes the volume label whenever a system setting changes
    inner class VolumeObserver constructor(context: Context, handler: Handler): ContentObserver(handler) {
        /**
         * The Handler was created in onCreate with the current thread's looper, so onChange runs
         * on that thread and can update the checkbox directly.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            updateVolumeCheckbox()
        }
    }

    fun updateVolumeCheckbox() {
        // The ratio is turned into a whole percentage: 0.466 becomes 46.6 and rounds to 47.
        val volume = audioManager.currentVolumeRatio()
        findViewById<CheckBox>(ViewIds.checkbox_control_vol)!!.text = context.getString(
                R.string.checkbox_associate_volume, (volume * 100).roundToInt())
    }

    // True when the name is not blank and differs from every detected track tag
    private fun isNameAvailable(name:String?): Boolean {
        // A null or blank name counts as unavailable, which lets a radio button fill an empty
        // field.
        if(name.isNullOrBlank())
            return false
        // The comparisons are exact and case-sensitive, so "abbey road" is still available when
        // the album tag is "Abbey Road".
        return name != title &&
                name != artist &&
                name != album &&
                name != genre
    }

}
