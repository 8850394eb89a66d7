/*
 * Draws a home-screen widget that shows the equalizer, preset, bass boost, virtualizer and reverb
 * state from the default shared preferences, and turns button taps into changes to those
 * preferences. onUpdate reads the preferences, builds one RemoteViews for all placed widgets and
 * gives each button a broadcast back to this provider, tagged with a "type" extra. onReceive
 * handles that broadcast: it cycles or toggles the matching preference, or opens the preset
 * dialog, and then starts BassBoosterService. Because the broadcast carries
 * ACTION_APPWIDGET_UPDATE and the widget ids, the base class then calls onUpdate, which redraws
 * with the new values.
 */
package com.dalviren.bassbooster;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class BassBoosterWidget extends AppWidgetProvider {

	/**
	 * EXTRA_TYPE is the extra key, and the five values below name the button that sent the
	 * broadcast; onReceive matches on them.
	 */
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_EQ = "eq";
	private static final String EXTRA_EQP = "eqp";
	private static final String EXTRA_BB = "bb";
	private static final String EXTRA_VI = "vi";
	private static final String EXTRA_RE = "re";

	/**
	 * Both are reloaded at the start of each callback, so nothing carries over from an earlier
	 * broadcast.
	 */
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// All placed widgets share the buttons' PendingIntents, so every one is drawn and wired.
		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BassBoosterWidget.class));
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

		//Extract the names of the presets
        ArrayList<String> presetsList = new ArrayList<String>();
        // The built-in presets fill the start of the list, so a stored preset index below their
        // count picks one of them.
        String[] defaultPresetsList = context.getResources().getStringArray(R.array.preset_array);
        int i;
        for(i = 0 ; i < defaultPresetsList.length ; i++){
        	presetsList.add(defaultPresetsList[i]);
        }

        // Custom presets follow the built-ins, with 1-based keys: with two saved, the names come
        // from "equalizer_custom_values_key1_name" and "equalizer_custom_values_key2_name",
        // falling back to "Custom Preset #1" and "#2".
        int numberOfSavedCustomPresets = preferences.getInt("number_of_saved_custom_presets", 0);
        for(i = 0; i < numberOfSavedCustomPresets ; i++){
        	presetsList.add(preferences.getString("equalizer_custom_values_key" + String.valueOf(i + 1) + "_name", "Custom Preset #" + (i + 1)));
        }


		//All the appwidget updates
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
		
		if(preferences.getBoolean("equalizer_enabled_key", false)){
			// The stored preset index is used directly as a position in the combined list built
			// above.
			views.setTextViewText(R.id.appwidgetEQPButton, presetsList.get(preferences.getInt("equalizer_selected_preset_key", 0)));
			views.setInt(R.id.appwidgetEQButton, "setBackgroundResource", R.drawable.appwidget_toggle_on);
			views.setInt(R.id.appwidgetEQPButton, "setBackgroundResource", R.drawable.appwidget_spinner_on);
			views.setTextColor(R.id.appwidgetEQButton, context.getResources().getColor(R.color.activeText));
			views.setTextColor(R.id.appwidgetEQPButton, context.getResources().getColor(R.color.activeText));
		}else{
			views.setTextViewText(R.id.appwidgetEQPButton, context.getString(R.string.off));
			views.setInt(R.id.appwidgetEQButton, "setBackgroundResource", R.drawable.toggle_off);
			views.setInt(R.id.appwidgetEQPButton, "setBackgroundResource", R.drawable.appwidget_spinner_off);
			views.setTextColor(R.id.appwidgetEQButton, context.getResources().getColor(R.color.inactiveText));
			views.setTextColor(R.id.appwidgetEQPButton, context.getResources().getColor(R.color.inactiveText));
		}
		
		if(preferences.getBoolean("bassboost_enabled_key", false)){
			// Strength is shown as a percent by integer division by 10: 600 shows "60%", and 150
			// shows "15%".
			views.setTextViewText(R.id.appwidgetBBButton, context.getString(R.string.BB) + ": " + String.valueOf(preferences.getInt("bassboost_strength_key", 0) / 10) + "%");
			views.setInt(R.id.appwidgetBBButton, "setBackgroundResource", R.drawable.appwidget_toggle_on);
			views.setTextColor(R.id.appwidgetBBButton, context.getResources().getColor(R.color.activeText));
		}else{
			views.setTextViewText(R.id.appwidgetBBButton, context.getString(R.string.BB) + ": " + context.getString(R.string.off));
			views.setInt(R.id.appwidgetBBButton, "setBackgroundResource", R.drawable.toggle_off);
		views.setTextColor(R.id.appwidgetBBButton, context.getResources().getColor(R.color.inactiveText));
		}
		
		// The virtualizer counts as on whenever its strength is nonzero; no separate enabled flag
		// is read here.
		if(preferences.getInt("virtualizer_strength_key", 0) != 0){
			views.setTextViewText(R.id.appwidgetVIButton, context.getString(R.string.VI) + ": " + String.valueOf(preferences.getInt("virtualizer_strength_key", 0) / 10) + "%");
			views.setInt(R.id.appwidgetVIButton, "setBackgroundResource", R.drawable.appwidget_toggle_on);
			views.setTextColor(R.id.appwidgetVIButton, context.getResources().getColor(R.color.activeText));
		}else{
			views.setTextViewText(R.id.appwidgetVIButton, context.getString(R.string.VI) + ": " + context.getString(R.string.off));
			views.setInt(R.id.appwidgetVIButton, "setBackgroundResource", R.drawable.toggle_off);
		views.setTextColor(R.id.appwidgetVIButton, context.getResources().getColor(R.color.inactiveText));
		}

		if(preferences.getInt("reverb_strength_key", 0) != 0){
			// Reverb strength is shown raw, with no percent: a stored 4 shows "RE: 4".
			views.setTextViewText(R.id.appwidgetREButton, context.getString(R.string.RE) + ": " + String.valueOf(preferences.getInt("reverb_strength_key", 0)));
			views.setInt(R.id.appwidgetREButton, "setBackgroundResource", R.drawable.appwidget_toggle_on);
			views.setTextColor(R.id.appwidgetREButton, context.getResources().getColor(R.color.activeText));
		}else{
			views.setTextViewText(R.id.appwidgetREButton, context.getString(R.string.RE) + ": " + context.getString(R.string.off));
			views.setInt(R.id.appwidgetREButton, "setBackgroundResource", R.drawable.toggle_off);
		views.setTextColor(R.id.appwidgetREButton, context.getResources().getColor(R.color.inactiveText));
		}

        //Button listeners
		Intent active = new Intent(context, BassBoosterWidget.class);
		// With this action and the ids attached, AppWidgetProvider.onReceive calls onUpdate after
		// the tap is handled, so the widget redraws with the new state.
		active.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		active.putExtra(EXTRA_TYPE, EXTRA_EQ);
		// The data URI differs per button, so the five Intents are not equal under
		// Intent.filterEquals. Without it, request code 0 and FLAG_UPDATE_CURRENT would make every
		// button share one PendingIntent carrying the last "type" extra.
		Uri data = Uri.withAppendedPath(Uri.parse("WIDGET://widget/id/"), String.valueOf(R.id.appwidgetEQButton));
		active.setData(data);
		PendingIntent eqButtonPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidgetEQButton, eqButtonPendingIntent);

		Intent active2 = new Intent(context, BassBoosterWidget.class);
		active2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		active2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		active2.putExtra(EXTRA_TYPE, EXTRA_EQP);
		data = Uri.withAppendedPath(Uri.parse("WIDGET://widget/id/"), String.valueOf(R.id.appwidgetEQPButton));
		active2.setData(data);
		PendingIntent eqButtonPendingIntent2 = PendingIntent.getBroadcast(context, 0, active2, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidgetEQPButton, eqButtonPendingIntent2);

		Intent active3 = new Intent(context, BassBoosterWidget.class);
		active3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		active3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		active3.putExtra(EXTRA_TYPE, EXTRA_BB);
		data = Uri.withAppendedPath(Uri.parse("WIDGET://widget/id/"), String.valueOf(R.id.appwidgetBBButton));
		active3.setData(data);
		PendingIntent bbButtonPendingIntent = PendingIntent.getBroadcast(context, 0, active3, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidgetBBButton, bbButtonPendingIntent);

		Intent active4 = new Intent(context, BassBoosterWidget.class);
		active4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		active4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		active4.putExtra(EXTRA_TYPE, EXTRA_VI);
		data = Uri.withAppendedPath(Uri.parse("WIDGET://widget/id/"), String.valueOf(R.id.appwidgetVIButton));
		active4.setData(data);
		PendingIntent viButtonPendingIntent = PendingIntent.getBroadcast(context, 0, active4, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidgetVIButton, viButtonPendingIntent);

		Intent active5 = new Intent(context, BassBoosterWidget.class);
		active5.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		active5.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		active5.putExtra(EXTRA_TYPE, EXTRA_RE);
		data = Uri.withAppendedPath(Uri.parse("WIDGET://widget/id/"), String.valueOf(R.id.appwidgetREButton));
		active5.setData(data);
		PendingIntent reButtonPendingIntent = PendingIntent.getBroadcast(context, 0, active5, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidgetREButton, reButtonPendingIntent);
		
		// Update the widgets
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	/**
	 * Every broadcast to this provider passes through here, including system updates. Only those
	 * carrying the "type" extra change preferences or start the service.
	 */
	public void onReceive(Context context, Intent intent) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		String extra = intent.getStringExtra(EXTRA_TYPE);
		
		if(extra != null){
			if (extra.equals(EXTRA_BB)) {
				// Bass boost cycles off → 200 → 600 → 1000 → off. When it is disabled, the next
				// tap always gives 200 whatever strength is stored; an in-between value such as
				// 450 moves up to 600.
				int currentFloat = preferences.getInt("bassboost_strength_key", 800);
				// Enabled is set first and then overwritten with false only in the branch that
				// wraps past 1000.
				editor.putBoolean("bassboost_enabled_key", true);
				
				if(!preferences.getBoolean("bassboost_enabled_key", false)){
					currentFloat = 200;
				}else if(currentFloat < 200){
					currentFloat = 200;
				}else if(currentFloat < 600){
					currentFloat = 600;
				}else if(currentFloat < 1000){
					currentFloat = 1000;
				}else if(currentFloat >= 1000){
					editor.putBoolean("bassboost_enabled_key", false);
					currentFloat = 150;//doesn't really matter since it's disabled
				}
				
				editor.putInt("bassboost_strength_key", currentFloat).apply();
			} else if (extra.equals(EXTRA_VI)) {
				// Virtualizer cycles 0 → 200 → 600 → 1000 → 0, and an in-between value such as 350
				// moves up to 600.
				int currentFloat = preferences.getInt("virtualizer_strength_key", 0);
				
				if(currentFloat < 200){
					currentFloat = 200;
				}else if(currentFloat < 600){
					currentFloat = 600;
				}else if(currentFloat < 1000){
					currentFloat = 1000;
				}else if(currentFloat >= 1000){
					currentFloat = 0;
				}
				
				// The flag is kept in step with the strength, true exactly when the new strength
				// is nonzero.
				editor.putBoolean("KEY_VIRT_ENABLED", currentFloat != 0);
				editor.putInt("virtualizer_strength_key", currentFloat).apply();
			} else if (extra.equals(EXTRA_RE)) {
				int currentFloat = preferences.getInt("reverb_strength_key", 0);
				
				// Reverb cycles 0 → 2 → 4 → 6 → 0, and an odd value such as 3 moves up to 4.
				if(currentFloat < 2){
					currentFloat = 2;
				}else if(currentFloat < 4){
					currentFloat = 4;
				}else if(currentFloat < 6){
					currentFloat = 6;
				}else if(currentFloat >= 6){
					currentFloat = 0;
				}
				
				editor.putBoolean("KEY_REV_ENABLED", currentFloat != 0);
				editor.putInt("reverb_strength_key", currentFloat).apply();
			} else if (extra.equals(EXTRA_EQ)) {
				if(preferences.getBoolean("equalizer_enabled_key", false)){
					editor.putBoolean("equalizer_enabled_key", false).apply();
				}else{
					editor.putBoolean("equalizer_enabled_key", true).apply();
				}
			} else if (extra.equals(EXTRA_EQP)) {
				// The preset dialog opens only while the equalizer is on. Otherwise this tap
				// changes nothing, though the service still starts and the widget still redraws.
				if(preferences.getBoolean("equalizer_enabled_key", false)){
					Intent dialog = new Intent(context, PresetDialogActivity.class);
					// NEW_TASK is needed to start an activity from a broadcast receiver's context.
					dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(dialog);
				}
			}
			
			// apply() has already updated the in-memory preferences, so the service reads the new
			// values even before the disk write finishes.
			Intent startServiceIntent = new Intent(context, BassBoosterService.class);
			context.startService(startServiceIntent);
		}
		
		// The base call comes last, so the onUpdate it triggers draws the values just written.
		super.onReceive(context, intent);
	}
}
