/*
 * Lists the user's saved custom equalizer presets, which live in default SharedPreferences under
 * 1-based slot keys such as equalizer_custom_values_key3_band0, and lets each one be edited,
 * deleted or tied to the last played title, album or artist. createList builds the rows from those
 * keys. Tapping a row opens an editor dialog whose seek bars and gain labels go into the shared
 * eq_seekBars and gainViews lists, and every close of that dialog empties those lists again.
 * Saving converts seek bar positions back to stored values, while deleting shifts later slots down
 * and renumbers any preference that points at a slot. positionInList carries the tapped row into
 * every dialog callback, and createList runs again after each save or delete so the rows match
 * storage.
 */
package com.dalviren.bassbooster;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VerticalSeekBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the listener for the editor's seek bars, to relabel gains, and for the set-as-default
 * button, so one instance handles callbacks from whichever editor dialog is open.
 */
public class PresetsManagerActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private LinearLayout listLayout = null;
	private ListView presetListView = null;
	/**
	 * Zero-based row of the preset last tapped; its storage slot is positionInList + 1, and the
	 * save, delete and set-as-default callbacks all read it to find that slot.
	 */
	private int positionInList = 0;

	/** number of EQ bands */
	private short numberOfBands = 6;

	/** list of equalizer seek bars */
	private ArrayList<VerticalSeekBar> eq_seekBars = new ArrayList<VerticalSeekBar>();

	/** list of gain views */
	private ArrayList<TextView> gainViews = new ArrayList<TextView>();

	/** saved preset name EditText */
	private EditText nameEditor = null;

	/** set preset as default */
	private Button setPresetAsDefaultButton;

	/** shown when there is no custom preset */
	private TextView noPresetView = null;

	/**
	 * A single builder that is given a fresh view, title, icon and buttons on each row tap;
	 * onClick replaces it with a new builder for the set-as-default dialog, and the next row tap
	 * sets all of those properties on whichever builder the field then holds.
	 */
	private AlertDialog.Builder dialog = null;
	/** Alert dialog used to edit a custom preset */
	private AlertDialog alert = null;

	/**
	 * Shared preferences used when saving/restoring equalizer/bass
	 * settings/values
	 */
	private SharedPreferences preferences = null;
	/**
	 * Editor used to commit preference changes after saving equalizer values
	 */
	private SharedPreferences.Editor editor = null;

	/**
	 * Order matters here: preferences and noPresetView must be assigned before createList, which
	 * reads the saved presets and toggles the empty-list message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listLayout = (LinearLayout) LinearLayout.inflate(this,
				R.layout.activity_presets_manager, null);
		setContentView(listLayout);

		setupActionBar();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		// The stored band count, or 5 if absent, overrides the field's initial 6; it limits which
		// editor bars are shown and saved and how many bands copyValues moves.
		numberOfBands = (short) preferences.getInt(
				"number_of_eq_bands_key", 5);
		noPresetView = (TextView) findViewById(R.id.noCustomPresetTitle);

		// New Alert for preset editor
		dialog = new AlertDialog.Builder(this);

		createList();
	}

	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// getActionBar exists only from Honeycomb on, so older devices skip the Up arrow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		// Returns true for the handled Up item and the superclass result for anything else.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * Initializes the list view
	 */
	@SuppressWarnings("deprecation")
	public void createList() {
		presetListView = (ListView) findViewById(R.id.presetsListView);
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		// One row per saved slot, with row i showing slot i+1; a count of 0 gives an empty adapter
		// and shows noPresetView below, and an unnamed slot is listed as Custom Preset #N.
		for (int i = 0; i < preferences.getInt(
				"number_of_saved_custom_presets", 0); i++) {
			HashMap<String, String> presetsMap = new HashMap<String, String>();
			presetsMap.put("elementPresetName", preferences.getString(
					"equalizer_custom_values_key" + String.valueOf(i + 1)
							+ "_name", "Custom Preset #" + (i + 1)));
			// Each band entry holds a drawable resource id as text, from getBandDrawable.
			for (int j = 0; j < numberOfBands; j++) {
				presetsMap.put("elementPresetBand" + j,
						getBandDrawable(i, j));
			}
			presetsMap.put("id", String.valueOf(i));
			listItem.add(presetsMap);
		}

		// The from and to arrays pair six band keys with six view ids; when fewer bands are
		// configured, the later band keys are never put in the row map.
		ListAdapter adapter = new SimpleAdapter(getBaseContext(), listItem,
				R.layout.view_preset_in_list, new String[] {
						"elementPresetName", "elementPresetBand0",
						"elementPresetBand1", "elementPresetBand2",
						"elementPresetBand3", "elementPresetBand4",
						"elementPresetBand5" }, new int[] {
						R.id.elementPresetName, R.id.elementPresetBand0,
						R.id.elementPresetBand1, R.id.elementPresetBand2,
						R.id.elementPresetBand3, R.id.elementPresetBand4,
						R.id.elementPresetBand5 });
		presetListView.setAdapter(adapter);
		// Opens the editor for row pos; positionInList is updated first so every nested callback
		// below targets slot pos + 1.
		presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				positionInList = pos;
				String name = preferences.getString("equalizer_custom_values_key"
						+ (positionInList+1) + "_name", "Custom Preset #"
						+ (positionInList+1));
				// All six stored bands are loaded even if fewer are shown; prefToSeekBar turns a
				// stored 500 into position 150, and a missing band (0) into 100.
				int[] values = { 0, 0, 0, 0, 0, 0 };
				for (int j = 0; j < 6; j++) {
					values[j] = prefToSeekBar(preferences.getInt("equalizer_custom_values_key"
							+ (positionInList+1) + "_band" + j, 0));
				}
				// Inflate the alert dialog
				View editPresetDialogView = LayoutInflater.from(PresetsManagerActivity.this)
						.inflate(R.layout.dialog_editpreset, null);
				// The lists are emptied whenever the editor closes, so these adds fill indices 0
				// to 5 in band order, matching the index onProgressChanged uses for each seek bar
				// id.
				gainViews.add((TextView) editPresetDialogView.findViewById(R.id.band0TitleInEditor));
				gainViews.add((TextView) editPresetDialogView.findViewById(R.id.band1TitleInEditor));
				gainViews.add((TextView) editPresetDialogView.findViewById(R.id.band2TitleInEditor));
				gainViews.add((TextView) editPresetDialogView.findViewById(R.id.band3TitleInEditor));
				gainViews.add((TextView) editPresetDialogView.findViewById(R.id.band4TitleInEditor));
				gainViews.add((TextView) editPresetDialogView.findViewById(R.id.band5TitleInEditor));
				eq_seekBars.add((VerticalSeekBar) editPresetDialogView.findViewById(R.id.eqBand0InEditor));
				eq_seekBars.add((VerticalSeekBar) editPresetDialogView.findViewById(R.id.eqBand1InEditor));
				eq_seekBars.add((VerticalSeekBar) editPresetDialogView.findViewById(R.id.eqBand2InEditor));
				eq_seekBars.add((VerticalSeekBar) editPresetDialogView.findViewById(R.id.eqBand3InEditor));
				eq_seekBars.add((VerticalSeekBar) editPresetDialogView.findViewById(R.id.eqBand4InEditor));
				eq_seekBars.add((VerticalSeekBar) editPresetDialogView.findViewById(R.id.eqBand5InEditor));

				nameEditor = (EditText) editPresetDialogView.findViewById(R.id.presetNameEditorTextEdit);

				setPresetAsDefaultButton = (Button) editPresetDialogView.findViewById(R.id.setPresetAsDefaultButton);
				// Hides the trailing bands above the configured count, counting down from 6: with
				// numberOfBands 5 only index 5 is hidden, with 4 indices 5 and 4.
				for (int i = 6; i > numberOfBands; i--) {
					((LinearLayout) editPresetDialogView.findViewById(R.id.band5LayoutInEditor)).setVisibility(View.GONE);
					eq_seekBars.get(i - 1).setVisibility(View.GONE);
					gainViews.get(i - 1).setVisibility(View.GONE);
				}
				/*
				 * Set the position and initialize the views after their ids
				 * from the inflated layout
				 */
				for (int i = 0; i < numberOfBands; i++) {
					// Only the visible bars get the listener, so hidden ones never relabel; each
					// gain label starts from the loaded position, e.g. 150 shows 5dB.
					eq_seekBars.get(i).setOnSeekBarChangeListener(
							PresetsManagerActivity.this);
					eq_seekBars.get(i).setProgressAndThumb(values[i]);
					gainViews.get(i).setText(getBandTitle(i, values[i]));
				}

				// selectAll lets typing replace the whole current name.
				nameEditor.setText(name);
				nameEditor.selectAll();
				setPresetAsDefaultButton.setOnClickListener(PresetsManagerActivity.this);
				// Set preset name as dialog title
				dialog.setTitle(name);
				dialog.setView(editPresetDialogView);
				dialog.setIcon(android.R.drawable.ic_menu_edit);
				// The positive button saves: each visible band's position goes back through
				// seekBarToPref, so 150 becomes 500, and a blank name keeps the stored one.
				dialog.setPositiveButton(getResources().getString(R.string.savePreset),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										for (int i = 0; i < numberOfBands; i++) {
											editor.putInt("equalizer_custom_values_key"
													+ String.valueOf(positionInList + 1) + "_band" + i,
													seekBarToPref(eq_seekBars.get(i).getProgress()));
										}
										if (!nameEditor.getText().toString().isEmpty()) {
											editor.putString("equalizer_custom_values_key"
													+ (positionInList + 1) + "_name", nameEditor.getText().toString());
										}
										// The selected-preset preference refers to custom slot N
										// by the value N + 21, e.g. 23 for slot 2; only editing
										// that slot raises customization_update_needed.
										if (preferences.getInt("equalizer_selected_preset_key", 0) == (positionInList + 1) + 21) {
											editor.putBoolean("customization_update_needed", true);
										}
										editor.apply();
										// Emptying the lists before createList makes the next
										// editor's indices start at 0.
										gainViews.clear();
										eq_seekBars.clear();
										dialog.dismiss();
										createList();
									}
								});
				// Cancel discards the seek bar changes; nothing is written.
				dialog.setNeutralButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								gainViews.clear();
								eq_seekBars.clear();
								dialog.dismiss();
							}
						});
				// Delete first closes the editor, then asks for confirmation; the prompt includes
				// the slot's name or its Custom Preset #N fallback.
				dialog.setNegativeButton(getString(R.string.deletePreset),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								gainViews.clear();
								eq_seekBars.clear();
								dialog.dismiss();
								// Preset Deleted Confirmation dialog
								AlertDialog.Builder confirmDeleteBuilder = new AlertDialog.Builder(PresetsManagerActivity.this);
								confirmDeleteBuilder.setTitle(getString(R.string.confirmDeleteDialogTitle));
								confirmDeleteBuilder.setMessage(getString(R.string.confirmDeleteDialogMessage1)
										+ preferences.getString("equalizer_custom_values_key"
												+ (positionInList + 1) + "_name", "Custom Preset #"
												+ (positionInList + 1)) + getString(R.string.confirmDeleteDialogMessage2));
								confirmDeleteBuilder.setIcon(android.R.drawable.ic_menu_delete);
								confirmDeleteBuilder.setPositiveButton(getResources()
														.getString(R.string.deletePreset), new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																// Compacts the slots by copying each later slot one
																// down. The copies run in ascending order so every
																// source is read before it is overwritten: with 4
																// slots and slot 2 deleted, 3 goes to 2 and 4 goes
																// to 3. Deleting the last slot copies nothing.
																int lastPreset = preferences.getInt("number_of_saved_custom_presets",0);
																for (int i = positionInList + 1; i < lastPreset; i++) {
																	copyValues(i + 1, i);
																}
																editor.putInt("number_of_saved_custom_presets",
																				lastPreset - 1);
																// Each preset reference is adjusted for the shift: a
																// value naming the deleted slot (slot + 21) drops to
																// 0, and a larger value moves down by one, e.g.
																// after deleting slot 2, 25 (slot 4) becomes 24
																// (slot 3). The reads here still see old values
																// because these puts are not yet applied.
																if (preferences.getInt("equalizer_selected_preset_key",0) == (positionInList + 1) + 21) {
																	editor.putInt("equalizer_selected_preset_key", 0);
																} else if (preferences.getInt("equalizer_selected_preset_key",0) > (positionInList + 1) + 21) {
																	editor.putInt("equalizer_selected_preset_key",preferences.getInt("equalizer_selected_preset_key",0) - 1);
																}
																if (preferences.getInt("default_preset_to_switch_back_to",0) == (positionInList + 1) + 21) {
																	editor.putInt("default_preset_to_switch_back_to", 0);
																} else if (preferences.getInt("default_preset_to_switch_back_to", 0) > (positionInList + 1) + 21) {
																	editor.putInt("default_preset_to_switch_back_to",
																			preferences.getInt("default_preset_to_switch_back_to", 0) - 1);
																}
																if (preferences.getInt("preset_to_set_on_call", 0) == (positionInList + 1) + 21) {
																	editor.putInt("preset_to_set_on_call", 0);
																} else if (preferences.getInt("preset_to_set_on_call", 0) > (positionInList + 1) + 21) {
																	editor.putInt("preset_to_set_on_call",
																			preferences.getInt("preset_to_set_on_call", 0) - 1);
																}
																if (preferences.getInt("preset_to_set_during_call", 0) == (positionInList + 1) + 21) {
																	editor.putInt("preset_to_set_during_call", 0);
																} else if (preferences.getInt("preset_to_set_during_call", 0) > (positionInList + 1) + 21) {
																	editor.putInt("preset_to_set_during_call",
																			preferences.getInt("preset_to_set_during_call", 0) - 1);
																}
																editor.apply();
																// After the shift, the top slot lastPreset is either
																// a duplicate of the slot below it or the deleted
																// slot itself, so all its keys are removed,
																// including all six bands.
																editor.remove("equalizer_custom_values_key"+lastPreset+"_name");
																editor.remove("equalizer_custom_values_key"+lastPreset+"_id");
																editor.remove("equalizer_custom_values_key"+lastPreset+"_vol");
																for (int i = 0; i < 6; i++) {
																	editor.remove("equalizer_custom_values_key"+lastPreset+"_band"+i);
																}
																// Every deletion raises the update flag, whether or
																// not the selected preset changed.
																editor.putBoolean("customization_update_needed", true);
																editor.apply();
																// Rebuilds the rows from the compacted slots; when
																// the count reaches 0 the empty-list message
																// appears.
																createList();
																dialog.dismiss();
															}
														});
								confirmDeleteBuilder.setNegativeButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								AlertDialog confirmDelete = confirmDeleteBuilder.create();
								confirmDelete.show();
							}
						});
				// The dismiss listener empties the lists on any close, including back presses and
				// outside taps, so a later row tap does not append to views from an earlier
				// dialog.
				alert = dialog.create();
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						gainViews.clear();
						eq_seekBars.clear();
						dialog.dismiss();
					}
				});
				alert.show();
			}
		});
		// getCount reflects the adapter just set, so the empty message shows exactly when no slots
		// are saved.
		if (presetListView.getCount() > 0) {
			noPresetView.setVisibility(View.GONE);
		} else {
			noPresetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a stored band value to one of 21 mini bar drawables by its hundreds, offset by 10: 500
	 * gives 15, 0 gives 10 and -1000 gives 0. Integer division truncates toward zero, so -50 also
	 * gives 10. Results outside 0 to 20, such as from 1100 or -1100, fall back to bar 10. The
	 * resource id is returned as text for the row map.
	 */
	private String getBandDrawable(int preset, int band) {
		int bandBeforeModification = preferences.getInt(
				"equalizer_custom_values_key" + String.valueOf(preset+1) + "_band"
						+ band, 0);
		int preBandDrawableNum = (bandBeforeModification / 100) + 10;
		int bandDrawableNumber = R.drawable.ic_eq_mini_bar10;
		switch (preBandDrawableNum) {
		case 0:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar0;
			break;
		case 1:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar1;
			break;
		case 2:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar2;
			break;
		case 3:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar3;
			break;
		case 4:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar4;
			break;
		case 5:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar5;
			break;
		case 6:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar6;
			break;
		case 7:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar7;
			break;
		case 8:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar8;
			break;
		case 9:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar9;
			break;
		case 10:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar10;
			break;
		case 11:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar11;
			break;
		case 12:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar12;
			break;
		case 13:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar13;
			break;
		case 14:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar14;
			break;
		case 15:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar15;
			break;
		case 16:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar16;
			break;
		case 17:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar17;
			break;
		case 18:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar18;
			break;
		case 19:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar19;
			break;
		case 20:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar20;
			break;
		default:
			bandDrawableNumber = R.drawable.ic_eq_mini_bar10;
		}
		return String.valueOf(bandDrawableNumber);
	}

	/**
	 * Sets the gain view text when an editor seek bar changes
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The seek bar's id picks the gain label index; ids other than the six editor bars are
		// ignored.
		switch (seekBar.getId()) {
		case R.id.eqBand0InEditor:
			gainViews.get(0).setText(getBandTitle(0, progress));
			break;
		case R.id.eqBand1InEditor:
			gainViews.get(1).setText(getBandTitle(1, progress));
			break;
		case R.id.eqBand2InEditor:
			gainViews.get(2).setText(getBandTitle(2, progress));
			break;
		case R.id.eqBand3InEditor:
			gainViews.get(3).setText(getBandTitle(3, progress));
			break;
		case R.id.eqBand4InEditor:
			gainViews.get(4).setText(getBandTitle(4, progress));
			break;
		case R.id.eqBand5InEditor:
			gainViews.get(5).setText(getBandTitle(5, progress));
			break;
		}
	}

	// Empty unused methods
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Overwrites slot destination with the name, id, volume and first numberOfBands bands of slot
	 * original. A missing name becomes the default name of the destination slot, and a missing
	 * volume is stored as -1, the value that means none.
	 */
	private void copyValues(int original, int destination) {
		editor.putString("equalizer_custom_values_key" + destination + "_name", preferences.getString("equalizer_custom_values_key" + original + "_name", "Custom Preset #" + destination));
		editor.putInt("equalizer_custom_values_key" + destination + "_id", preferences.getInt("equalizer_custom_values_key" + original + "_id", 0));
		editor.putInt("equalizer_custom_values_key" + destination + "_vol", preferences.getInt("equalizer_custom_values_key" + original + "_vol", -1));
		for (int i = 0; i < numberOfBands; i++) {
			editor.putInt("equalizer_custom_values_key" + destination + "_band" + i, preferences.getInt("equalizer_custom_values_key" + original + "_band" + i, 0));
		}
		editor.apply();
	}

	/**
	 * Returns the provided gain as the title that the TextView will hold
	 * 
	 * @param bandNo
	 *            band number to get title for
	 * @param withDecimal
	 *            integer to convert to double and get the title from
	 * @return title gain string
	 */
	private String getBandTitle(int bandNo, double withDecimal) {
		// The double is truncated to int, so the int overload of seekBarToTitle does integer
		// division: 155 gives 5dB, and 95 gives 0dB because -5 / 10 truncates to 0. Positions
		// above 333 are replaced by the stored equalizer_value_key value for that band before
		// conversion.
		int withoutDecimal = (int) withDecimal;
		if (withDecimal > 333) {
			withoutDecimal = preferences
					.getInt("equalizer_value_key" + String.valueOf(bandNo), 0);
		}
		return seekBarToTitle(withoutDecimal) + "dB";
	}

	/**
	 * Return the seek bar integer that is equivalent to the provided
	 * preferences integer value
	 * 
	 * @param pref
	 * @return SeekBar value
	 */
	private int prefToSeekBar(int pref) {
		// Integer division toward zero: stored 500 gives 150, -500 gives 50, and 505 also gives
		// 150, so the last digit is lost.
		return (pref / 10) + 100;
	}

	/**
	 * Return the preference value equivalent to the provided seek bar integer
	 * value
	 * 
	 * @param sb_value
	 * @return preferences integer
	 */
	private int seekBarToPref(int sb_value) {
		// Inverse of prefToSeekBar for whole steps: 150 gives 500, 100 gives 0, and 50 gives -500.
		return (sb_value - 100) * 10;
	}

	/**
	 * Return the equivalent title gain of the provided seekbar position
	 * 
	 * @param sb_value
	 * @return title gain
	 */
	private int seekBarToTitle(int sb_value) {
		// 150 gives 5 and 100 gives 0, while 43 gives -5 because -57 / 10 truncates toward zero.
		return (sb_value - 100) / 10;
	}

	/**
	 * Keeps the fraction: 155.0 gives 5.5.
	 */
	private double seekBarToTitle(double sb_value) {
		return (sb_value - 100) / 10;
	}

	@Override
	public void onClick(View v) {
		// Only the set-as-default button is handled. It opens a dialog built on the
		// save-new-preset layout with the name field hidden, offering the last played title, album
		// or artist, each labeled with its stored name or a generic string.
		switch (v.getId()) {
		case R.id.setPresetAsDefaultButton:
			// Inflate the save dialog layout, without the preset name field
			View dialogLayout = LayoutInflater.from(this).inflate(
					R.layout.dialog_save_new_preset, null);
			dialogLayout.findViewById(R.id.presetNameTextEdit)
					.setVisibility(View.GONE);
			dialogLayout.findViewById(R.id.enterPresetNameTextView)
					.setVisibility(View.GONE);
			final RadioGroup saveAsDefaultForRadioGroup = (RadioGroup) dialogLayout
					.findViewById(R.id.saveAsDefaultForRadioGroup);
			final CheckBox checkbox_associate_vol = (CheckBox) dialogLayout
					.findViewById(R.id.checkbox_associate_vol);
			final int title_id = preferences.getInt(
					"key_last_played_id", 0);
			final int album_id = preferences.getInt(
					"key_last_played_album_id", 0);
			final int artist_id = preferences.getInt(
					"key_last_played_artist_id", 0);
			String title = preferences.getString(
					"key_last_played_title", getString(R.string.thisTitle));
			String album = preferences.getString(
					"key_last_played_album", getString(R.string.thisAlbum));
			String artist = preferences.getString(
					"key_last_played_artist", getString(R.string.thisArtist));
			RadioButton radio_title = (RadioButton) dialogLayout.findViewById(R.id.thisTitle);
			radio_title.setText(title);
			RadioButton radio_album = (RadioButton) dialogLayout.findViewById(R.id.thisAlbum);
			radio_album.setText(album);
			RadioButton radio_artist = (RadioButton) dialogLayout.findViewById(R.id.thisArtist);
			radio_artist.setText(artist);
			// This replaces the shared builder field; the next row tap sets every property it uses
			// on this builder again.
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.savePreset));
			dialog.setView(dialogLayout);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// The association stores the slot's _id value, not its slot number,
							// under a key built from the chosen item's last played id (0 if none
							// is recorded); with no radio button checked, nothing is associated.
							int id = preferences.getInt("equalizer_custom_values_key" + (positionInList + 1) + "_id", 0);
							switch (saveAsDefaultForRadioGroup.getCheckedRadioButtonId()) {
							case R.id.thisTitle:
								editor.putInt("preset_song_" + title_id, id);
								break;
							case R.id.thisAlbum:
								editor.putInt("preset_album_" + album_id, id);
								break;
							case R.id.thisArtist:
								editor.putInt("preset_artist_" + artist_id, id);
								break;
							}
							// Optionally records the current music stream volume in the slot's
							// _vol key, which copyValues carries along when slots shift.
							if (checkbox_associate_vol.isChecked()) {
								AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
								editor.putInt("equalizer_custom_values_key" + (positionInList + 1) + "_vol", audio.getStreamVolume(AudioManager.STREAM_MUSIC));
							}
							editor.apply();
						}
					});
			// Cancel writes nothing.
			dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					});
			dialog.show();
			break;
		}
	}
}
