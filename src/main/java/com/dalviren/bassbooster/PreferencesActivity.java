/*
 * Shows the app's settings screen and saves each change to the default shared preferences as soon
 * as a checkbox or spinner changes. onCreate binds the views, registers this activity as their
 * listener, loads the stored values, fills the preset and theme spinners and then locks the
 * dependent controls. Checkbox changes go through onCheckedChanged, which writes the key, may show
 * a warning dialog, restarts BassBoosterService and re-applies the locks. Spinner changes go
 * through onItemSelected. One Editor, created in onCreate, is shared by every callback, and each
 * callback calls apply after its puts.
 */
package com.dalviren.bassbooster;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferencesActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	//Setup all needed variables
	private SharedPreferences preferences = null;
	/**
	 * Single editor kept for the activity's life and reused by every callback; each callback ends
	 * with apply(), so no change waits on a later save.
	 */
	private SharedPreferences.Editor editor = null;
	private CheckBox processCheckBox = null, iconCheckBox = null, startOnBootCheckBox = null,
					 autoDetectCheckBox = null, forceBassBoostCheckBox = null, showDecimalCheckBox = null,
					 ifNothingDetectedCheckBox = null, onCallPresetCheckBox = null,
					 duringCallPresetCheckBox = null, checkbox_visualizer = null;
	private Spinner themeSpinner = null, defaultPresetSpinner = null, onCallPresetSpinner = null, 
			duringCallPresetSpinner = null;
	private Button buyProButton = null;
	private Resources res = null;
	
	/**
	 * CommitPrefEdits would otherwise flag the edit() call below, because its editor is kept in a
	 * field and applied later by the callbacks.
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences);
		setupActionBar();
		
		//Initialize variables and grab the needed layout
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		res = getResources();
		processCheckBox = (CheckBox) findViewById(R.id.processCheckBox);
		iconCheckBox = (CheckBox) findViewById(R.id.iconCheckBox);
		forceBassBoostCheckBox = (CheckBox) findViewById(R.id.forceBassBoostCheckBox);
		startOnBootCheckBox = (CheckBox) findViewById(R.id.startOnBootCheckBox);
		autoDetectCheckBox = (CheckBox) findViewById(R.id.autoDetectCheckBox);
		ifNothingDetectedCheckBox = (CheckBox) findViewById(R.id.ifNothingDetectedCheckBox);
		onCallPresetCheckBox = (CheckBox) findViewById(R.id.onCallPresetCheckBox);
		duringCallPresetCheckBox = (CheckBox) findViewById(R.id.duringCallPresetCheckBox);
		showDecimalCheckBox = (CheckBox) findViewById(R.id.showDecimalCheckBox);
		checkbox_visualizer = (CheckBox) findViewById(R.id.checkbox_visualizer);
		defaultPresetSpinner = (Spinner) findViewById(R.id.defaultPresetSpinner);
		onCallPresetSpinner = (Spinner) findViewById(R.id.onCallPresetSpinner);
		duringCallPresetSpinner = (Spinner) findViewById(R.id.duringCallPresetSpinner);
		themeSpinner = (Spinner) findViewById(R.id.themeSpinner);
		buyProButton = (Button) findViewById(R.id.buyProButton);
		
		//Set listeners
		processCheckBox.setOnCheckedChangeListener(this);
		// Listeners are attached before the stored values are loaded below. Any setChecked there
		// that changes a box's state already runs onCheckedChanged, which writes the same value
		// back, starts the service and may show a warning.
		iconCheckBox.setOnCheckedChangeListener(this);
		forceBassBoostCheckBox.setOnCheckedChangeListener(this);
		startOnBootCheckBox.setOnCheckedChangeListener(this);
		autoDetectCheckBox.setOnCheckedChangeListener(this);
		showDecimalCheckBox.setOnCheckedChangeListener(this);
		ifNothingDetectedCheckBox.setOnCheckedChangeListener(this);
		onCallPresetCheckBox.setOnCheckedChangeListener(this);
		duringCallPresetCheckBox.setOnCheckedChangeListener(this);
		checkbox_visualizer.setOnCheckedChangeListener(this);
		defaultPresetSpinner.setOnItemSelectedListener(this);
		onCallPresetSpinner.setOnItemSelectedListener(this);
		duringCallPresetSpinner.setOnItemSelectedListener(this);
		themeSpinner.setOnItemSelectedListener(this);
		buyProButton.setOnClickListener(this);

		//Load the current preferences into the checkboxes
		processCheckBox.setChecked(preferences.getBoolean("run_in_background", true));
		iconCheckBox.setChecked(preferences.getBoolean("show_status_icon", true));
		forceBassBoostCheckBox.setChecked(preferences.getBoolean("force_bass_boost_everywhere", false));
		startOnBootCheckBox.setChecked(preferences.getBoolean("auto_start_on_phone_boot", false));
		autoDetectCheckBox.setChecked(preferences.getBoolean("auto_detect_current_preset", false));
		ifNothingDetectedCheckBox.setChecked(preferences.getBoolean("if_no_preset_could_be_detected_then_switch_back", false));
		onCallPresetCheckBox.setChecked(preferences.getBoolean("change_eq_preset_on_call", false));
		duringCallPresetCheckBox.setChecked(preferences.getBoolean("change_eq_preset_during_call", false));
		showDecimalCheckBox.setChecked((preferences.getBoolean("use_decimal_precision_in_eq", true)) ? false : false);
		checkbox_visualizer.setChecked(preferences.getBoolean("show_visualizer", false));
		
		//Get the list of default presets
		String[] presetsList = res.getStringArray(R.array.preset_array);

		//Load presets into spinner
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, new ArrayList<CharSequence>(Arrays.asList(presetsList)));
		// Custom preset names follow the built-in names and are numbered from 1. With
		// number_of_saved_custom_presets = 2, the loop reads equalizer_custom_values_key1_name and
		// ..._key2_name, falling back to "Custom Preset #1" and "#2" when a name is missing. The
		// names are copied into an ArrayList first because the fixed-size list from Arrays.asList
		// rejects add().
		for (int i = 0; i < preferences.getInt("number_of_saved_custom_presets", 0); i++) {
			adapter.add(preferences.getString("equalizer_custom_values_key"+String.valueOf(i+1)+"_name", "Custom Preset #" + (i+1)));
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// One adapter backs all three preset spinners, so each stored preset int is a position in
		// this combined list of built-in then custom names; the defaults are 0 for the fallback
		// preset and 21 for both call presets.
		defaultPresetSpinner.setAdapter(adapter);
		defaultPresetSpinner.setSelection(preferences.getInt("default_preset_to_switch_back_to", 0));
		onCallPresetSpinner.setAdapter(adapter);
		onCallPresetSpinner.setSelection(preferences.getInt("preset_to_set_on_call", 21));
		duringCallPresetSpinner.setAdapter(adapter);
		duringCallPresetSpinner.setSelection(preferences.getInt("preset_to_set_during_call", 21));
		
		String[] themesList = res.getStringArray(R.array.themes_array);

		//Load themes into spinner
		ArrayAdapter<CharSequence> themeAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, themesList);
		// Theme positions index themes_array directly, and onItemSelected saves them as
		// key_app_theme.
		themeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		themeSpinner.setAdapter(themeAdapter);
		themeSpinner.setSelection(preferences.getInt("key_app_theme", 0));
		
		//Lock dependent settings
		applyDependencies();
	}

	@TargetApi(11)
	private void setupActionBar() {
		// getActionBar only exists from API 11, so on older devices no up arrow is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// buyProButton is the only id handled; it opens the store page through a market: URI with
		// a plain VIEW intent.
		switch(v.getId()) {
		case R.id.buyProButton:
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.dalviren.bassboosterpro")));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch(v.getId()){
		// Each case saves the new state under its key at once. A warning shows when the background
		// process is turned off, or when force bass boost or a call preset is turned on, unless
		// that warning's do_not_show flag is already set.
		case R.id.processCheckBox:
			editor.putBoolean("run_in_background", isChecked).apply();
			if (!isChecked && !preferences.getBoolean("do_not_show_warning_for_background_process", false)) {
				showWarning(R.string.runInBackgroundWarning);
			}
			break;
		case R.id.iconCheckBox:
			editor.putBoolean("show_status_icon", isChecked).apply();
			break;
		case R.id.forceBassBoostCheckBox:
			editor.putBoolean("force_bass_boost_everywhere", isChecked).apply();
			if (isChecked && !preferences.getBoolean("do_not_show_warning_for_force_bassboost", false)) {
				showWarning(R.string.forceBassBoostWarning);
			}
			break;
		case R.id.startOnBootCheckBox:
			editor.putBoolean("auto_start_on_phone_boot", isChecked).apply();
			break;
		case R.id.autoDetectCheckBox:
			editor.putBoolean("auto_detect_current_preset", isChecked).apply();
			break;
		case R.id.ifNothingDetectedCheckBox:
			editor.putBoolean("if_no_preset_could_be_detected_then_switch_back", isChecked).apply();
			break;
		case R.id.onCallPresetCheckBox:
			editor.putBoolean("change_eq_preset_on_call", isChecked).apply();
			if (isChecked && !preferences.getBoolean("do_not_show_warning_for_on_call", false)) {
				showWarning(R.string.onCallWarning);
			}
			break;
		case R.id.duringCallPresetCheckBox:
			editor.putBoolean("change_eq_preset_during_call", isChecked).apply();
			// Shares the on-call warning and its suppression flag with the case above, so ticking
			// the dialog's checkbox for one silences both.
			if (isChecked && !preferences.getBoolean("do_not_show_warning_for_on_call", false)) {
				showWarning(R.string.onCallWarning);
			}
			break;
		case R.id.checkbox_visualizer:
			// Sets customization_update_needed to true in the same apply as the visualizer flag.
			editor.putBoolean("show_visualizer", isChecked).putBoolean("customization_update_needed", true).apply();
			break;
		case R.id.showDecimalCheckBox:
			editor.putBoolean("use_decimal_precision_in_eq", isChecked).apply();
			break;
		}
		
		//Update config
		Intent serviceIntent = new Intent(getApplicationContext(), BassBoosterService.class);
		// Runs after every checkbox change, including ids not listed in the switch. Starting a
		// service that is already running hands it this intent again rather than creating a second
		// instance.
		startService(serviceIntent);
		
		//Disable depending functions
		applyDependencies();
	}

	/**
	 * Runs at the end of onCreate and after every checkbox change. It disables these ten controls
	 * whatever their stored values, so only the background, status icon and force bass boost
	 * checkboxes, the theme spinner and the buy button stay usable. The disabled controls still
	 * load their values and still save them when changed from code, as the reset menu does.
	 */
	private void applyDependencies() {
		//These settings are always disabled
		startOnBootCheckBox.setEnabled(false);
		autoDetectCheckBox.setEnabled(false);
		ifNothingDetectedCheckBox.setEnabled(false);
		defaultPresetSpinner.setEnabled(false);
		onCallPresetCheckBox.setEnabled(false);
		duringCallPresetCheckBox.setEnabled(false);
		onCallPresetSpinner.setEnabled(false);
		duringCallPresetSpinner.setEnabled(false);
		showDecimalCheckBox.setEnabled(false);
		checkbox_visualizer.setEnabled(false);
	}

	/**
	 * Builds a dialog from dialog_checkbox holding the message and a checkbox. The checkbox writes
	 * its state at once, not on OK. The message id picks which do_not_show flag the checkbox
	 * controls; any id other than forceBassBoostWarning or onCallWarning, such as
	 * runInBackgroundWarning, maps to the background process flag.
	 */
	public void showWarning(final int message) {
		View dialogLayout = View.inflate(this, R.layout.dialog_checkbox, null);
		TextView textView = (TextView) dialogLayout.findViewById(R.id.dialogMessage);
		textView.setText(message);
		CheckBox checkBox = (CheckBox) dialogLayout.findViewById(R.id.dialogCheckbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String key;
				switch (message) {
				case R.string.forceBassBoostWarning:
					key = "do_not_show_warning_for_force_bassboost";
					break;
				case R.string.onCallWarning:
					key = "do_not_show_warning_for_on_call";
					break;
				default:
					key = "do_not_show_warning_for_background_process";
					break;
				}
				// Unticking the box writes false, so the warning shows again next time.
				editor.putBoolean(key, isChecked).apply();
			}
		});

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.important);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setView(dialogLayout);
		// OK only dismisses the dialog, since the checkbox has already saved its choice.
		dialog.setPositiveButton(res.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Reset drives the widgets rather than the preferences. Each setChecked that changes a
		// box's state runs onCheckedChanged, which saves the default and restarts the service.
		// Each setSelection that changes a spinner can run onItemSelected to save the new
		// position. Widgets already at the default trigger nothing.
		case R.id.menu_reset_settings:
			processCheckBox.setChecked(true);
			iconCheckBox.setChecked(true);
			forceBassBoostCheckBox.setChecked(false);
			startOnBootCheckBox.setChecked(false);
			autoDetectCheckBox.setChecked(false);
			ifNothingDetectedCheckBox.setChecked(false);
			defaultPresetSpinner.setSelection(0);
			onCallPresetCheckBox.setChecked(false);
			onCallPresetSpinner.setSelection(21);
			duringCallPresetCheckBox.setChecked(false);
			duringCallPresetSpinner.setSelection(21);
			showDecimalCheckBox.setChecked(false);
			checkbox_visualizer.setChecked(false);
			themeSpinner.setSelection(0);
			
			//Update config
			editor.putBoolean("customization_update_needed", true).apply();
			editor.apply();
			break;

		case android.R.id.home:
			// home is the action-bar up arrow enabled in setupActionBar; the return true below
			// marks both handled cases as consumed.
			NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// position is stored as is, so the saved ints are indexes into each spinner's list. A
		// Spinner also reports its initial selection once laid out, which writes the loaded value
		// back. A theme change also sets customization_update_needed. Unlike checkbox changes,
		// spinner changes neither start the service nor call applyDependencies.
		switch (parent.getId()) {
		case R.id.defaultPresetSpinner:
			editor.putInt("default_preset_to_switch_back_to", position).apply();
			break;
		case R.id.onCallPresetSpinner:
			editor.putInt("preset_to_set_on_call", position).apply();
			break;
		case R.id.duringCallPresetSpinner:
			editor.putInt("preset_to_set_during_call", position).apply();
			break;
		case R.id.themeSpinner:
			editor.putBoolean("customization_update_needed", true).putInt("key_app_theme", position).apply();
			break;
		}
	}

	/**
	 * Required by the interface; clearing a selection leaves the stored value as it was.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
