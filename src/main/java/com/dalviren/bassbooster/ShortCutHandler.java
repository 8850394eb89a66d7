/*
 * Applies settings carried by a launcher shortcut intent without showing any screen. Each extra
 * ending in _shortcutkey is checked with hasExtra and, when present, copied to its preference key;
 * preset ids first go through PresetRetriever.getPresetWithId to become list positions. All writes
 * share one editor and are applied together. After that BassBoosterService is restarted, a toast
 * confirms the change, a refresh broadcast goes out and the activity finishes, all within
 * onCreate.
 */
package com.dalviren.bassbooster;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dalviren.bassbooster.audiofx.LevelConverters;

import java.util.ArrayList;

public class ShortCutHandler extends Activity {
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		PresetRetriever presetRetriever = new PresetRetriever(this);
		
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		Log.d("Shortcuthandler", extras.toString());
		
		if (i.hasExtra("bassboost_enabled_shortcutkey")) {
			editor.putBoolean("bassboost_enabled_key", i.getBooleanExtra("bassboost_enabled_shortcutkey", false));
		}
		if (i.hasExtra("bassboost_strength_shortcutkey")) {
			// Defaults such as 800 only take effect when the extra exists but holds a different
			// type, since hasExtra has already confirmed it is present.
			editor.putInt("bassboost_strength_key", i.getIntExtra("bassboost_strength_shortcutkey", 800));
		}
		if (i.hasExtra("virtualizer_strength_shortcutkey")) {
			editor.putInt("virtualizer_strength_key", i.getIntExtra("virtualizer_strength_shortcutkey", 0));
			// The enabled flag comes from the strength: 0 stores false, and any other value, such
			// as 500, stores true. Reverb below follows the same rule.
			editor.putBoolean("KEY_VIRT_ENABLED", i.getIntExtra("virtualizer_strength_shortcutkey", 0) != 0);
		}
		if (i.hasExtra("reverb_strength_shortcutkey")) {
			editor.putInt("reverb_strength_key", i.getIntExtra("reverb_strength_shortcutkey", 0));
			editor.putBoolean("KEY_REV_ENABLED", i.getIntExtra("reverb_strength_shortcutkey", 0) != 0);
		}
		if (i.hasExtra("equalizer_enabled_shortcutkey")) {
			editor.putBoolean("equalizer_enabled_key", i.getBooleanExtra("equalizer_enabled_shortcutkey", false));
		
			// A preset id is only read when equalizer_enabled_shortcutkey is also present; on its
			// own it is ignored.
			if (i.hasExtra("equalizer_selected_preset_id_shortcutkey")) {
				int preset = presetRetriever.getPresetWithId(i.getIntExtra("equalizer_selected_preset_id_shortcutkey", 0));
				editor.putInt("equalizer_selected_preset_key", preset);
				ArrayList<Integer> gains = presetRetriever.getPresetValues(preset, preferences.getInt("number_of_eq_bands_key", 5));
				// Only the float gain keys are written for a preset; the integer
				// equalizer_value_key entries change only through the per-band extras below. A
				// null result writes no gains.
				for (int j = 0; gains != null && j < gains.size(); j++) {
					editor.putFloat(AppUtils.eqBandGainKey(j), (float) LevelConverters.Converter.percentToRatio(gains.get(j)));
				}
				
				// Uses the same position-minus-21 volume lookup as the preset dialog, so position
				// 23 reads equalizer_custom_values_key2_vol. The volume is set only when the
				// shortcut turns the equalizer on and a volume is stored.
				int volume = preferences.getInt("equalizer_custom_values_key"+String.valueOf(preset-21)+"_vol", -1);
				if (i.getBooleanExtra("equalizer_enabled_shortcutkey", false) && volume >= 0) {
					AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				}
			}
		}
		
		// Checks bands 0 to 5 only. These puts run after the preset's, so an explicitly given band
		// replaces that preset's float gain for the same key when the editor is applied.
		for (int j = 0; j < 6; j++) {
			if (i.hasExtra("equalizer_value_shortcutkey"+j)) {
				editor.putInt("equalizer_value_key"+j, i.getIntExtra("equalizer_value_shortcutkey"+j, 0));
				editor.putFloat(AppUtils.eqBandGainKey(j), (float) LevelConverters.Converter.percentToRatio(i.getIntExtra("equalizer_value_shortcutkey"+j, 0)));
			}
		}
		
		if (i.hasExtra("autodetect_preset_shortcutkey")) {
			editor.putBoolean("auto_detect_current_preset", i.getBooleanExtra("autodetect_preset_shortcutkey", false));
		}
		if(i.hasExtra("autodetect_use_default_preset_shortcutkey")) {
			editor.putBoolean("if_no_preset_could_be_detected_then_switch_back", i.getBooleanExtra("autodetect_use_default_preset_shortcutkey", false));
		}
		if(i.hasExtra("autodetect_default_preset_id_shortcutkey")) {
			// Stored preset values are positions in the preset list, so every preset id from a
			// shortcut is converted first.
			editor.putInt("default_preset_to_switch_back_to", presetRetriever.getPresetWithId(i.getIntExtra("autodetect_default_preset_id_shortcutkey", 0)));
		}
		
		if (i.hasExtra("change_eq_preset_on_call_shortcutkey")) {
			editor.putBoolean("change_eq_preset_on_call", i.getBooleanExtra("change_eq_preset_on_call_shortcutkey", false));
		}
		if (i.hasExtra("change_eq_preset_during_call_shortcutkey")) {
			editor.putBoolean("change_eq_preset_during_call", i.getBooleanExtra("change_eq_preset_during_call_shortcutkey", false));
		}
		if (i.hasExtra("preset_to_set_on_call_shortcutkey")) {
			editor.putInt("preset_to_set_on_call", presetRetriever.getPresetWithId(i.getIntExtra("preset_to_set_on_call_shortcutkey", 0)));
		}
		if (i.hasExtra("preset_to_set_during_call_shortcutkey")) {
			editor.putInt("preset_to_set_during_call", presetRetriever.getPresetWithId(i.getIntExtra("preset_to_set_during_call_shortcutkey", 0)));
		}
		
		//Apply all changes
		editor.apply();

		// Update config
		Intent serviceIntent = new Intent(ShortCutHandler.this, BassBoosterService.class);
		// The changes were applied once above, before the service starts, so it reads the new
		// values; the action and the appwidget extra go with the start request.
		serviceIntent.setAction("service");
		serviceIntent.putExtra("appwidget", true);
		startService(serviceIntent);
		
		Toast.makeText(ShortCutHandler.this, getString(R.string.toast_config_updated), Toast.LENGTH_SHORT).show();
		
		//Update UI
		sendBroadcast(new Intent("com.dalviren.bassbooster.REFRESH_ACTIVITY"));
	
		// The activity closes as soon as it has applied the shortcut; the toast stays visible
		// after it closes.
		finish();
	}

}
