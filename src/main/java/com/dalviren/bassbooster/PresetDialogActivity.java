/*
 * Lists each built-in preset name, then each saved custom preset name, and applies the one
 * touched. On a tap it stores the chosen position and asks PresetRetriever for that preset's band
 * gains. It writes each gain both as an integer and as a float converted by LevelConverters, and
 * restores the preset's stored music volume if it has one. It then applies the edits, restarts
 * BassBoosterService, broadcasts a refresh and closes.
 */
package com.dalviren.bassbooster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalviren.bassbooster.audiofx.LevelConverters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog activity that lists the built-in and custom presets and applies the
 * one that is touched.
 */
public class PresetDialogActivity extends Activity {
	
	private ListView presetsDialogListView = null;
	private SharedPreferences preferences = null;
	private PresetRetriever presetRetriever = null;
	private SharedPreferences.Editor editor = null;
	int width = 0, height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_preset);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		presetsDialogListView = (ListView) findViewById(R.id.presetsDialogListView);
		presetRetriever = new PresetRetriever(this);
		editor = preferences.edit();
		
		String[] presetsList = getResources().getStringArray(R.array.preset_array);

		//Load presets into listview
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0; i<presetsList.length; i++) {
			list.add(presetsList[i]);
		}
		for (int i = 0; i < preferences.getInt("number_of_saved_custom_presets", 0); i++) {
			list.add(preferences.getString("equalizer_custom_values_key"+String.valueOf(i+1)+"_name", "Custom Preset #" + (i+1)));
		}
		StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);
		presetsDialogListView.setAdapter(adapter);
		// Scrolls to the last applied preset. Positions match those in the settings screen's
		// preset spinners, which build the same list of built-in then custom names.
		presetsDialogListView.setSelection(preferences.getInt("equalizer_selected_preset_key", 0));
		presetsDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//Get preset from class and apply all modifications to saved values in a sharedpreference editor
				final int numberOfBands = preferences.getInt("number_of_eq_bands_key", 5);
				editor.putInt("equalizer_selected_preset_key", position);
				ArrayList<Integer> gains = presetRetriever.getPresetValues(position, numberOfBands);

				//Get every value from the preset and set the corresponding preference value
				if (gains!=null) {
					// Reads numberOfBands entries from the returned list. A null result leaves the
					// stored gains unchanged, though the selected preset still changes.
					for (int i = 0; i < numberOfBands; i++) {
						editor.putInt("equalizer_value_key"+String.valueOf(i), gains.get(i));
						editor.putFloat(AppUtils.eqBandGainKey(i), (float) LevelConverters.Converter.percentToRatio(gains.get(i)));
					}
				}
				
				// The volume key index is position minus 21: position 22 reads
				// equalizer_custom_values_key1_vol, and position 5 reads
				// equalizer_custom_values_key-16_vol. A missing key gives -1 and the volume is
				// left alone; otherwise the music stream is set with flags 0, so no volume panel
				// appears.
				int volume = preferences.getInt("equalizer_custom_values_key"+String.valueOf(position-21)+"_vol", -1);
				if (volume >= 0) {
					AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				}
				
				//Apply all changes
				editor.apply();
				
				//Update config
				Intent serviceIntent = new Intent(PresetDialogActivity.this, BassBoosterService.class);
				// apply() above updates the in-memory preferences at once, so the service started
				// here reads the new values even before they reach disk.
				serviceIntent.putExtra("appwidget", true);
				startService(serviceIntent);
				
				//Update UI
				sendBroadcast(new Intent("com.dalviren.bassbooster.REFRESH_ACTIVITY"));
				
				//Finish dialog activity
				finish();
			}
		});
	}
	
	/**
	 * Gives each row an id equal to its index in the original list, so the ListView can rely on
	 * stable ids. Names are the map keys, so when two presets share a name, both rows get the
	 * later index.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String> {
		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
		
		public StableArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}
		
		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			return mIdMap.get(item);
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
