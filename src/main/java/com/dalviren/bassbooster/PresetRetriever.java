/*
 * Picks an equalizer preset ID from a track's genre text and returns the band levels for a preset
 * ID, reading saved presets and settings from the app's default shared preferences. getPreset
 * normalises the genre with cleanName and turns a bare number into a genre name through
 * getPresetNameWithID. It then tries, in order, an exact match against the list built by
 * buildCleanedPresetsList, a few fixed keywords, substring matches in both directions and a long
 * keyword chain, and ends in a configurable fallback. List matches become IDs through
 * convertPriorityToPreset: 0 to 21 are built-in presets and 22 upward are saved custom presets in
 * slot order. getPresetValues turns such an ID into 5 or 6 band levels, or null for ID 0.
 */
package com.dalviren.bassbooster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Each getPreset call overwrites genre, artist and presetsNames, so an instance holds the state of
 * only one lookup at a time.
 */
public class PresetRetriever {
	
	Context context = null;
	/**
	 * Working copy of the genre that getPreset rewrites step by step: first the raw text, then
	 * possibly a name looked up from a number, then the cleaned lowercase form used for every
	 * comparison.
	 */
	String genre = null;
	String artist = null;
	
	private SharedPreferences preferences = null;
	
	/**
	 * Custom preset names come first, then the resource array names, all cleaned; an entry's index
	 * is the priority that convertPriorityToPreset turns into a preset ID.
	 */
	private ArrayList<String> presetsNames = new ArrayList<String>();
	
	public PresetRetriever(Context context) {
		this.context = context;
		
		// Every setting and custom preset key read by this class comes from this default
		// preferences store.
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		
	}

	/**
	 * A null or empty genre skips all matching and goes straight to the same fallback used at the
	 * end: the user's chosen default preset when the switch-back setting is on, otherwise 0.
	 */
	@SuppressLint("DefaultLocale")
	public int getPreset(String genre, String artist) {
	    this.genre = genre;
	    this.artist = artist;
	    
		if (this.genre == null || this.genre.isEmpty()) {
			return preferences.getBoolean("if_no_preset_could_be_detected_then_switch_back", false) 
		    		? preferences.getInt("default_preset_to_switch_back_to", 0) 
	    			: 0;
		}
		
		// build the list of known preset names
		buildCleanedPresetsList();
		
		// Try to see if it's a number...
		int genreIsANumber = -1;
		// cleanName runs first so a tag such as "(17)" becomes "17", decodes to 17 and later maps
		// to "Rock". Integer.decode also accepts hex with "0x" or "#" and reads a leading zero as
		// octal, so "017" gives 15. Non-numeric text throws and leaves -1.
		try { genreIsANumber = Integer.decode(cleanName(this.genre)); } catch (NumberFormatException ignored) {
		}
				
		// Only non-negative numbers are looked up; a number with no name in the table comes back
		// as its own digits and is matched as text.
		if (genreIsANumber > -1) {
			this.genre = getPresetNameWithID(genreIsANumber);
		}
				
		// clean the name
		this.genre = cleanName(this.genre.toLowerCase());
		
		// Check for perfect match
		for (int i = 0; i < presetsNames.size(); i++) {
		    // Exact match first. With two saved custom presets, index 1 gives ID 23 (second custom
		    // slot) and index 5 gives built-in ID 3.
		    if (this.genre.equals(presetsNames.get(i))) {
		    	return convertPriorityToPreset(i);
		    }
		}
		
		// Here's some specific cases to take care of...
		
		if (this.genre.contains("dancehall")) return 11;
		// "R&B" arrives here as "randb" because cleanName turns "&" into "and" and drops spaces.
		// These three checks run before the substring loops, so they win over any preset name that
		// happens to be a substring of the genre.
		if (this.genre.contains("randb")) return 13;
		if (this.genre.contains("trap")) return 6;
		
		
		// Check for partial match
		for (int i = 0; i < presetsNames.size(); i++) {
		    // The genre contains a preset name. The first hit in list order wins, so custom preset
		    // names are preferred over built-in ones.
		    if (this.genre.contains(presetsNames.get(i))) {
		    	return convertPriorityToPreset(i);
		    }
		}
		// This is the reverse containment check: a short genre such as "pop" matches any preset
		// name that contains it. An empty string after cleaning matches no name here.
		for (int i = 0; i < presetsNames.size(); i++) {
		    if (!this.genre.isEmpty() && presetsNames.get(i).contains(this.genre)) {
		    	return convertPriorityToPreset(i);
		    }
		}
		
		// Keyword chain, checked only after every list match failed; the first keyword contained
		// in the genre decides, so order matters. A more specific test has to stay above a more
		// general one that shares its text.
		if (this.genre.contains("glitch")) return 4;
		// "Drum & Bass" cleans to "drumandbass", which contains both words and returns 4 here,
		// before the plain "bass" test (1) and the plain "drum" test (9) further down can take it.
		if (this.genre.contains("drum") && this.genre.contains("bass")) return 4;
		if (this.genre.contains("blues")) return 15;
		if (this.genre.contains("soul")) return 15;
		if (this.genre.contains("punk")) return 9;
		if (this.genre.contains("country")) return 4;
		if (this.genre.contains("triphop")) return 14;
		if (this.genre.contains("club")) return 4;
		if (this.genre.contains("ska")) return 11;
		if (this.genre.contains("glitch")) return 4;
		if (this.genre.contains("trance")) return 7;
		if (this.genre.contains("disco")) return 7;
		if (this.genre.contains("funk")) return 9;
		if (this.genre.contains("grunge")) return 9;
		if (this.genre.contains("industrial")) return 9;
		if (this.genre.contains("alternative")) return 9;
		if (this.genre.contains("ambient")) return 9;
		if (this.genre.contains("vocal")) return 20;
		if (this.genre.contains("acapella")) return 20;
		if (this.genre.contains("acid")) return 4;
		if (this.genre.contains("house")) return 4;
		if (this.genre.contains("gospel")) return 15;
		if (this.genre.contains("bass")) return 1;
		if (this.genre.contains("space")) return 4;
		if (this.genre.contains("ethnic")) return 15;
		if (this.genre.contains("gothic")) return 9;
		if (this.genre.contains("dream")) return 7;
		if (this.genre.contains("gangsta")) return 12;
		if (this.genre.contains("jungle")) return 5;
		if (this.genre.contains("cabaret")) return 7;
		if (this.genre.contains("newwave")) return 9;
		if (this.genre.contains("cabaret")) return 7;
		if (this.genre.contains("psychadelic")) return 9;
		if (this.genre.contains("rave")) return 4;
		if (this.genre.contains("lofi")) return 17;
		if (this.genre.contains("polka")) return 15;
		if (this.genre.contains("merengue")) return 16;
		if (this.genre.contains("salsa")) return 16;
		if (this.genre.contains("swing")) return 15;
		if (this.genre.contains("bebop") || this.genre.contains("bebob")) return 15;
		if (this.genre.contains("drum")) return 9;
		if (this.genre.contains("bluegrass")) return 9;
		if (this.genre.contains("bigband")) return 15;
		if (this.genre.contains("chorus")) return 18;
		if (this.genre.contains("chanson")) return 9;       
		if (this.genre.contains("opera")) return 18;
		if (this.genre.contains("chambermusic")) return 18;
		if (this.genre.contains("sonata")) return 18;
		if (this.genre.contains("symphony")) return 18;
		if (this.genre.contains("primus")) return 9;
		if (this.genre.contains("porngroove")) return 4;
		if (this.genre.contains("grind")) return 10;
		if (this.genre.contains("slowjam")) return 13;
		if (this.genre.contains("tango")) return 16;
		if (this.genre.contains("samba")) return 16;
		if (this.genre.contains("ballad")) return 8;
		if (this.genre.contains("freestyle")) return 4;
		if (this.genre.contains("duet")) return 18;
		if (this.genre.contains("goa")) return 7;
		if (this.genre.contains("hardcore")) return 9;
		if (this.genre.contains("terror")) return 5;
		if (this.genre.contains("speedcore")) return 5;
		if (this.genre.contains("indie")) return 8;
		if (this.genre.contains("beat")) return 9;
		if (this.genre.contains("crossover")) return 8;
		if (this.genre.contains("contemporarychristian")) return 8;
		if (this.genre.contains("oldies")) return 8;
		if (this.genre.contains("newage")) return 9;
		if (this.genre.contains("meditative")) return 17;
		if (this.genre.contains("folk")) return 8;

	    // Reached when no step matched; same fallback as for an empty genre.
	    return preferences.getBoolean("if_no_preset_could_be_detected_then_switch_back", false) 
	    		? preferences.getInt("default_preset_to_switch_back_to", 0) 
    			: 0;
	}
	
	/**
	 * Cleared first so repeated getPreset calls don't pile up duplicates. Order must stay custom
	 * names then resource names, because convertPriorityToPreset relies on it.
	 */
	private void buildCleanedPresetsList() {
		presetsNames.clear();
		
		// Custom slots are numbered from 1 in the keys, so i = 0 reads
		// "equalizer_custom_values_key1_name". An unnamed slot gets the default "Custom Preset
		// #1", which cleans to "custompreset#1" because "#" is not stripped.
		for (int i = 0; i < preferences.getInt("number_of_saved_custom_presets", 0); i++) {
			presetsNames.add(
				cleanName(
						preferences.getString("equalizer_custom_values_key" + String.valueOf(i+1) + "_name", 
						"Custom Preset #" + (i+1))
					)
				);
		
		}
		
		// Built-in names follow the custom names; after subtracting the custom count, an entry's
		// position in this array is used directly as the built-in preset ID, so the array order
		// has to line up with IDs 0 to 21.
		String[] realPresets = context.getResources().getStringArray(R.array.preset_to_detect_array);
		for (int i = 0; i < realPresets.length; i++) {
			presetsNames.add(cleanName(realPresets[i]));
		}
		
	}

	/**
	 * IDs up to 21, negatives included, are returned unchanged. A larger ID is looked up against
	 * each custom slot's stored "_id" value and replaced by that slot's position: a match in slot
	 * 1 (i = 0) returns 22. With no match it returns 0.
	 */
	public int getPresetWithId(int id) {
		if (id > 21) {
			for (int i = 0; i < preferences.getInt("number_of_saved_custom_presets", 0); i++) {
				if (preferences.getInt("equalizer_custom_values_key" + String.valueOf(i+1) + "_id", 0) == id) {
					return i+22;
				} 
			}
			// if not found, then reset
			return 0;
		} else { 
			return id; 
		}
	}

	private int convertPriorityToPreset(int priority) {
		// With N saved custom presets, priorities 0 to N-1 become 22 to 21+N, and later priorities
		// drop N to become built-in IDs. For N = 2: priority 0 gives 22, priority 1 gives 23,
		// priority 2 gives 0 and priority 7 gives 5.
		return priority + 1 <= preferences.getInt("number_of_saved_custom_presets", 0) ? (priority + 1) + 21 : priority - preferences.getInt("number_of_saved_custom_presets", 0);
	}
	
	/**
	 * Lowercasing uses the default locale, hence the lint suppression. Steps run in order:
	 * lowercase, trim, strip "()-+/.", replace "&" with "and", then remove all spaces. So "Club -
	 * House" becomes "clubhouse" and "Drum & Bass" becomes "drumandbass". The input must not be
	 * null.
	 */
	@SuppressLint("DefaultLocale")
	private String cleanName(String toClean) {
		return toClean.toLowerCase().trim().replace("(", "").replace(")", "").replace("-", "").replace("+", "").replace("/", "").replace(".", "").replace("&", "and").replace(" ", "");
	}
	
	public ArrayList<Integer> getPresetValues(int presetID, int numberOfBands) {
		// Only exactly 6 selects the 6-band table; any other band count, such as 5 or 10, gets the
		// 5-band values.
		return numberOfBands == 6 ? get6BandsPresetValues(presetID) : get5BandsPresetValues(presetID);
	}
	
	private ArrayList<Integer> get6BandsPresetValues(int presetID) {
		// IDs of 21 and below, negatives included, use the built-in switch; anything larger is a
		// custom slot read from preferences.
		ArrayList<Integer> valuesToReturn = new ArrayList<Integer>(); 
		
		if (presetID <= 21) {
			switch (presetID) {
				// ID 0, and through default any unlisted ID such as a negative one, returns null
				// rather than a list, so callers must check for null before applying the values.
				case 0:	valuesToReturn = null; break;
				case 1:	for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.BASS_VALUES_6[i]); } break;
				case 2:	for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.SPEAKERS_VALUES_6[i]); } break;
				// Preset 3 reads its bands from keys "equalizer_custom_values_key0" to "...key5",
				// with no slot number or "_band" part; a missing key gives 0.
				case 3: for (int i = 0; i < 6; i++) { valuesToReturn.add(preferences.getInt("equalizer_custom_values_key" + String.valueOf(i), 0)); } break;
				
				case 4: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.ELECTRO_VALUES_6[i]); } break;
				case 5: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.TECHNO_VALUES_6[i]); } break;
				case 6: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.DUBSTEP_VALUES_6[i]); } break;
				case 7: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.DANCE_VALUES_6[i]); } break;
				case 8: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.POP_VALUES_6[i]); } break;
				
				case 9: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.ROCK_VALUES_6[i]); } break;
				case 10: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.METAL_VALUES_6[i]); } break;
				case 11: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.REGGAE_VALUES_6[i]); } break;
				case 12: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.RAP_VALUES_6[i]); } break;
				case 13: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.RANDB_VALUES_6[i]); } break;
				
				// add(i, value) on a list that already holds i entries appends, so this fills the
				// same order as the plain add calls in the other cases.
				case 14: for (int i = 0; i < 6; i++) { valuesToReturn.add(i, AppUtils.HIPHOP_VALUES_6[i]); } break;
				case 15: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.JAZZ_VALUES_6[i]); } break;
				case 16: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.LATINO_VALUES_6[i]); } break;
				case 17: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.ACOUSTIC_VALUES_6[i]); } break;
				case 18: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.CLASSICAL_VALUES_6[i]); } break;
				
				case 19: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.PARTY_VALUES_6[i]); } break;
				case 20: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.VOICEBOOST_VALUES_6[i]); } break;
				case 21: for (int i = 0; i < 6; i++) { valuesToReturn.add(AppUtils.VOLUMEBOOST_VALUES_6[i]); } break;
				default: valuesToReturn = null; break;
			}
		} else {
			// A custom ID maps to its 1-based slot by subtracting 21: ID 22 reads
			// "equalizer_custom_values_key1_band0" to "..._band5". Missing keys read as 0.
			for (int i = 0; i < 6; i++) { valuesToReturn.add(i, preferences.getInt("equalizer_custom_values_key" + String.valueOf(presetID-21) + "_band" + i, 0)); }
		}
		return valuesToReturn;
	}
	
	/**
	 * Same ID rules as the 6-band version, but builds 5 entries from the _5 tables and from band
	 * keys 0 to 4.
	 */
	private ArrayList<Integer> get5BandsPresetValues(int presetID) {
		ArrayList<Integer> valuesToReturn = new ArrayList<Integer>(); 
		
		if (presetID <= 21) {
			switch (presetID) {
				case 0:	valuesToReturn = null; break;
				case 1:	for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.BASS_VALUES_5[i]); } break;
				case 2:	for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.SPEAKERS_VALUES_5[i]); } break;
				// Reads keys "equalizer_custom_values_key0" to "...key4", the first five of the
				// keys preset 3 uses in 6-band mode.
				case 3: for (int i = 0; i < 5; i++) { valuesToReturn.add(preferences.getInt("equalizer_custom_values_key" + String.valueOf(i), 0)); } break;
				
				case 4: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.ELECTRO_VALUES_5[i]); } break;
				case 5: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.TECHNO_VALUES_5[i]); } break;
				case 6: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.DUBSTEP_VALUES_5[i]); } break;
				case 7: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.DANCE_VALUES_5[i]); } break;
				case 8: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.POP_VALUES_5[i]); } break;
				
				case 9: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.ROCK_VALUES_5[i]); } break;
				case 10: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.METAL_VALUES_5[i]); } break;
				case 11: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.REGGAE_VALUES_5[i]); } break;
				case 12: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.RAP_VALUES_5[i]); } break;
				case 13: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.RANDB_VALUES_5[i]); } break;
				
				case 14: for (int i = 0; i < 5; i++) { valuesToReturn.add(i, AppUtils.HIPHOP_VALUES_5[i]); } break;
				case 15: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.JAZZ_VALUES_5[i]); } break;
				case 16: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.LATINO_VALUES_5[i]); } break;
				case 17: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.ACOUSTIC_VALUES_5[i]); } break;
				case 18: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.CLASSICAL_VALUES_5[i]); } break;
				
				case 19: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.PARTY_VALUES_5[i]); } break;
				case 20: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.VOICEBOOST_VALUES_5[i]); } break;
				case 21: for (int i = 0; i < 5; i++) { valuesToReturn.add(AppUtils.VOLUMEBOOST_VALUES_5[i]); } break;
				default: valuesToReturn = null; break;
			}
		} else {
			// ID 22 reads "equalizer_custom_values_key1_band0" to "..._band4"; missing keys give
			// 0.
			for (int i = 0; i < 5; i++) { valuesToReturn.add(i, preferences.getInt("equalizer_custom_values_key" + String.valueOf(presetID-21) + "_band" + i, 0)); }
		}
		return valuesToReturn;
	}
	
	// Maps an ID3v1 numeric genre to its name
	String getPresetNameWithID(int id) {
		// The returned name goes through cleanName in getPreset, so punctuation is harmless:
		// "Jazz+Funk" is matched as "jazzfunk" and "Rock & Roll" as "rockandroll".
		switch (id) {
			case 0: 	return "Blues";
			case 1: 	return "Classic Rock";
			case 2: 	return "Country";
			case 3: 	return "Dance";
			case 4:		return "Disco";
			case 5:		return "Funk";
			case 6:		return "Grunge";
			case 7:		return "Hip-Hop";
			case 8: 	return "Jazz";
			case 9: 	return "Metal";
			case 10:	return "New Age";
			case 11:	return "Oldies";
			case 12:	return "Other";
			case 13:	return "Pop";
			case 14:	return "R&B";
			case 15:	return "Rap";
			case 16:	return "Reggae";
			case 17:	return "Rock";
			case 18:	return "Techno";
			case 19:	return "Industrial";
				
			case 20:	return "Alternative";
			case 21:	return "Ska";
			case 22:	return "Death Metal";
			case 23:	return "Pranks";
			case 24:	return "Soundtrack";
			case 25:	return "Euro-Techno";
			case 26:	return "Ambient";
			case 27:	return "Trip-Hop";
			case 28:	return "Vocal";
			case 29:	return "Jazz+Funk";
				
			case 30:	return "Fusion";
			case 31:	return "Trance";
			case 32:	return "Classical";
			case 33:	return "Instrumental";
			case 34:	return "Acid";
			case 35:	return "House";
			case 36:	return "Game";
			case 37:	return "Sound Clip";
			case 38:	return "Gospel";
			case 39:	return "Noise";
				
			case 40:	return "Alternative Rock";
			case 41:	return "Bass";
			case 42:	return "Soul";
			case 43:	return "Punk";
			case 44:	return "Space";
			case 45:	return "Meditative";
			case 46:	return "Instrumental Pop";
			case 47:	return "Instrumental Rock";
			case 48:	return "Ethnic";
			case 49:	return "Gothic";
				
			case 50:	return "Darkwave";
			case 51:	return "Techno-Industrial";
			case 52:	return "Electronic";
			case 53:	return "Pop-Folk";
			case 54:	return "Eurodance";
			case 55:	return "Dream";
			case 56:	return "Southern Rock";
			case 57:	return "Comedy";
			case 58:	return "Cult";
			case 59:	return "Gangsta";
				
			case 60:	return "Top 40";
			case 61:	return "Christian Rap";
			case 62:	return "Pop/Funk";
			case 63:	return "Jungle";
			case 64:	return "Native US";
			case 65:	return "Cabaret";
			case 66:	return "New Wave";
			case 67:	return "Psychadelic";
			case 68:	return "Rave";
			case 69:	return "Showtunes";
				
			case 70:	return "Trailer";
			case 71:	return "Lo-Fi";
			case 72:	return "Tribal";
			case 73:	return "Acid Punk";
			case 74:	return "Acid Jazz";
			case 75:	return "Polka";
			case 76:	return "Retro";
			case 77:	return "Musical";
			case 78:	return "Rock & Roll";
			case 79:	return "Hard Rock";
				
			case 80:	return "Folk";
			case 81:	return "Folk-Rock";
			case 82:	return "National Folk";
			case 83:	return "Swing";
			case 84:	return "Fast Fusion";
			case 85:	return "Bebob";
			case 86:	return "Latin";
			case 87:	return "Revival";
			case 88:	return "Celtic";
			case 89:	return "Bluegrass";
				
			case 90:	return "Avantgarde";
			case 91:	return "Gothic Rock";
			case 92:	return "Progressive Rock";
			case 93:	return "Psychedelic Rock";
			case 94:	return "Symphonic Rock";
			case 95:	return "Slow Rock";
			case 96:	return "Big Band";
			case 97:	return "Chorus";
			case 98:	return "Easy Listening";
			case 99:	return "Acoustic";
				
			case 100:	return "Humour";
			case 101:	return "Speech";
			case 102:	return "Chanson";
			case 103:	return "Opera";
			case 104:	return "Chamber Music";
			case 105:	return "Sonata";
			case 106:	return "Symphony";
			case 107:	return "Booty Bass";
			case 108:	return "Primus";
			case 109:	return "Porn Groove";
				
			case 110:	return "Satire";
			case 111:	return "Slow Jam";
			case 112:	return "Club";
			case 113:	return "Tango";
			case 114:	return "Samba";
			case 115:	return "Folklore";
			case 116:	return "Ballad";
			case 117:	return "Power Ballad";
			case 118:	return "Rhythmic Soul";
			case 119:	return "Freestyle";
				
			case 120:	return "Duet";
			case 121:	return "Punk Rock";
			case 122:	return "Drum Solo";
			case 123:	return "Acapella";
			case 124:	return "Euro-House";
			case 125:	return "Dance Hall";
			case 126:	return "Goa";
			case 127:	return "Drum & Bass";
			case 128:	return "Club - House";
			case 129:	return "Hardcore";
				
			case 130:	return "Terror";
			case 131:	return "Indie";
			case 132:	return "BritPop";
			case 133:	return "Negerpunk";
			case 134:	return "Polsk Punk";
			case 135:	return "Beat";
			case 136:	return "Christian Gangsta Rap";
			case 137:	return "Heavy Metal";
			case 138:	return "Black Metal";
			case 139:	return "Crossover";
				
			case 140:	return "Contemporary Christian";
			case 141:	return "Christian Rock";
			case 142:	return "Merengue";
			case 143:	return "Salsa";
			case 144:	return "Thrash Metal";
			case 145:	return "Anime";
			case 146:	return "JPop";
			case 147:	return "Synthpop";
		}
		// IDs with no case here, such as 148, come back as their digits, so getPreset goes on
		// matching the text "148", which usually ends in the fallback.
		return String.valueOf(id);
	}
	
}
