/*
 * Applies a stored equalizer preset. It saves the chosen index and band values to the default
 * shared preferences, may set the music volume, starts BassBoosterService, and broadcasts a
 * refresh. onReceive does nothing, so this work runs only when applyNewPreset is called directly.
 */
package com.dalviren.bassbooster;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

@TargetApi(10)
public class CurrentMusicReceiver extends BroadcastReceiver {
	private static final String TAG = "GenreReceiver";
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	private PresetRetriever presetRetriever = null;
	
	/**
	 * Nothing to do here
	 */
	public void onReceive(Context context, Intent intent) {
	}
	
	/**
	 * Index 0 is never applied, and neither is the preset that is already selected. preferences,
	 * editor and presetRetriever are set here from the given context.
	 */
	public void applyNewPreset(Context context, int selectedPreset){
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		presetRetriever = new PresetRetriever(context);
		if(selectedPreset != 0 && selectedPreset != preferences.getInt("equalizer_selected_preset_key", 0)){
			int numberOfBands = preferences.getInt("number_of_eq_bands_key", 5);
			editor.putInt("equalizer_selected_preset_key", selectedPreset);
			// The list must hold at least numberOfBands values for the loop below.
			ArrayList<Integer> currentPreset = presetRetriever.getPresetValues(selectedPreset, numberOfBands);
			
			// On null the pending index write is never applied, so the stored selection stays as
			// it was.
			if(currentPreset == null){
				Log.e(TAG, "Oh oh... preset to set : " + selectedPreset);
			}else{
				// Bands are written to keys "equalizer_value_key0" up to numberOfBands minus 1,
				// and the band count defaults to 5 when none is stored.
				for (int i = 0; i < numberOfBands; i++)
					editor.putInt("equalizer_value_key" + String.valueOf(i), currentPreset.get(i));
				editor.apply();
				
				// The volume key index is the preset index minus 21, so preset 22 reads
				// "equalizer_custom_values_key1_vol". The default of -1 leaves the volume
				// unchanged.
				int desiredVolume = preferences.getInt("equalizer_custom_values_key" + String.valueOf(selectedPreset - 21) + "_vol", -1);
				
				if(desiredVolume >= 0){
					AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume (AudioManager.STREAM_MUSIC, desiredVolume, 0);
				}
				
                Intent equalizerIntent = new Intent(context, BassBoosterService.class);
                // The "appwidget" extra marks the start request for the service.
                equalizerIntent.putExtra("appwidget", true);
				context.startService(equalizerIntent);
				
				context.sendBroadcast(new Intent("com.dalviren.bassbooster.REFRESH_ACTIVITY"));
	    	}
		}
	}
}
