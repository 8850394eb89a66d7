/*
 * Collects stateless static helpers: a list of track-change broadcast actions, legacy preset gain
 * arrays filled at class initialization from BuiltInPresetsKt, builders for preference and channel
 * key strings, store-page and app-launch helpers that ask PackageManager before starting an
 * activity, and logging wrappers. setupLogRotation initializes HyperLog, which every log helper
 * writes to and createLogFile reads back, so it belongs before those calls. The warning, debug and
 * error helpers also add Crashlytics breadcrumbs, while the info and verbose helpers write to
 * HyperLog alone.
 */
package com.dalviren.bassbooster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dalviren.bassbooster.database.BuiltInPresetsKt;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hypertrack.hyperlog.HyperLog;

import java.io.File;
import java.util.Date;

/**
 * Every member is static, so the class is used without instances, and its only state is the
 * constants assigned when it is first loaded.
 */
public class AppUtils {

    // Broadcast actions sent by music players when the current track changes
    public static final String[] metaChangedActions = {
            "com.android.music.metachanged",
            "com.jetappfactory.jetaudio.metachanged",
            "com.jetappfactory.jetaudioplus.metachanged",
            "com.real.RealPlayer.metachanged",
            "com.jrtstudio.music.metachanged",
            "com.tbig.playerpro.metachanged",
            "com.tbig.playerprotrial.metachanged",
            "com.piratemedia.musicmod.metachanged",
            "com.andrew.apollo.metachanged",
            "org.iii.romulus.meridian.metachanged",
            "org.abrantix.rockon.rockonnggl.metachanged",
            "com.jrtstudio.AnotherMusicPlayer.metachanged",
            "com.mrgreensoft.nrg.player.metachanged",
            "com.astroplayerbeta.metachanged",
            "com.astroplayer.metachanged",
            "fm.last.android.metachanged", //last.fm
            "com.underwood.now_playing.metachanged",
            "com.miui.player.metachanged",
            "com.htc.music.metachanged", // HTC music player
            "com.real.IMP.metachanged", //realplayer
            "com.sonyericsson.music.metachanged",
            "com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY",
            "com.lge.music.metachanged",
            "net.sourceforge.subsonic.androidapp.EVENT_META_CHANGED",
            "com.amazon.mp3.metachanged", // amazon player
            "com.rdio.android.metachanged", //rdio.com
            "com.bmayers.bTunesRelease.metachanged",
            "com.uberdroidstudio.ubermusic.metachanged", // uber
            "com.spotify.music.metachanged", // spotify
            "media.audioplayer.musicplayer.metachanged",
            "com.maxmpz.audioplayer.metachanged",
            "com.musicplayer.player.mp3player.white.metachanged",
            "com.kodarkooperativet.blackplayerfree.metachanged", // black player
            "media.music.musicplayer.metachanged",
            "music.search.player.mp3player.cut.music.metachanged",
            "justmoby.justmusic.player.metachanged",
            "com.musicplayer.music.metachanged",
            "audio.mp3.music.player.metachanged",
            "com.cmdev.music.player.metachanged",
            "ru.stellio.player.metachanged",
            "com.Project100Pi.themusicplayer.metachanged",
            "media.mp3player.musicplayer.metachanged",
            "com.mjc.mediaplayer.metachanged",
            "org.videolan.vlc.metachanged" // VLC
    };

    // Legacy gains in millibels of the built-in presets, by legacy id, for 5 and 6 bands
    public static final int[] BASS_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(1, 5);
    /**
     * Each array is computed once, while AppUtils is being initialized, by calling legacyMilliBels
     * with the legacy id and the band count. If any call throws, class initialization fails, and
     * every later use of AppUtils fails with it, the logging helpers included. The final modifier
     * fixes only the array reference, so an element written through one of these fields is seen by
     * every later reader.
     */
    public static final int[] BASS_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(1, 6);
    public static final int[] SPEAKERS_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(2, 5);
    public static final int[] SPEAKERS_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(2, 6);
    /**
     * The ids run 1 and 2 and then 4 through 21, so no pair of arrays here is built for legacy id
     * 3.
     */
    public static final int[] ELECTRO_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(4, 5);
    public static final int[] ELECTRO_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(4, 6);
    public static final int[] TECHNO_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(5, 5);
    public static final int[] TECHNO_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(5, 6);
    public static final int[] DUBSTEP_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(6, 5);
    public static final int[] DUBSTEP_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(6, 6);
    public static final int[] DANCE_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(7, 5);
    public static final int[] DANCE_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(7, 6);
    public static final int[] POP_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(8, 5);
    public static final int[] POP_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(8, 6);
    public static final int[] ROCK_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(9, 5);
    public static final int[] ROCK_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(9, 6);
    public static final int[] METAL_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(10, 5);
    public static final int[] METAL_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(10, 6);
    public static final int[] REGGAE_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(11, 5);
    public static final int[] REGGAE_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(11, 6);
    public static final int[] RAP_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(12, 5);
    public static final int[] RAP_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(12, 6);
    public static final int[] RANDB_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(13, 5);
    public static final int[] RANDB_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(13, 6);
    public static final int[] HIPHOP_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(14, 5);
    public static final int[] HIPHOP_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(14, 6);
    public static final int[] JAZZ_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(15, 5);
    public static final int[] JAZZ_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(15, 6);
    public static final int[] LATINO_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(16, 5);
    public static final int[] LATINO_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(16, 6);
    public static final int[] ACOUSTIC_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(17, 5);
    public static final int[] ACOUSTIC_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(17, 6);
    public static final int[] CLASSICAL_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(18, 5);
    public static final int[] CLASSICAL_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(18, 6);
    public static final int[] PARTY_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(19, 5);
    public static final int[] PARTY_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(19, 6);
    public static final int[] VOICEBOOST_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(20, 5);
    public static final int[] VOICEBOOST_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(20, 6);
    public static final int[] VOLUMEBOOST_VALUES_5 = BuiltInPresetsKt.legacyMilliBels(21, 5);
    public static final int[] VOLUMEBOOST_VALUES_6 = BuiltInPresetsKt.legacyMilliBels(21, 6);

    /**
     * Joins a fixed prefix and the band number with no range check: band 3 gives "eq_band_gain_3"
     * and band -1 gives "eq_band_gain_-1".
     */
    public static String eqBandGainKey(int band) {
        return "eq_band_gain_" + band;
    }

    /**
     * Passes a fixed package id to openMarketPage, so it shares that method's toast fallback when
     * nothing can handle the request.
     */
    public static void openProStorePage(Activity activity) {
        String appInstallerPackage = "com.dalviren.bassboosterpro";

        openMarketPage(appInstallerPackage, activity);
    }

    public static void openMarketPage(String packageId, Activity activity) {
        String uri = "market://details?id=" + packageId;
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        if (canResolveIntent(viewIntent, activity)) {
            activity.startActivity(viewIntent);
        } else {
            Toast.makeText(activity, R.string.toast_app_store_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which an implicit
     * startActivity call needs; a count of one or more returns true.
     */
    public static boolean canResolveIntent(Intent intent, Context context) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Returns false when there is no launch intent for the package or when starting it throws
     * ActivityNotFoundException, and true once startActivity returns. Any other exception reaches
     * the caller.
     */
    public static boolean launchPackage(Context ctx, String packageName) {
        PackageManager manager = ctx.getPackageManager();
        Intent launchIntent;
        try {
            launchIntent = manager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                return false;
            }
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ctx.startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Flags of 0 ask for basic info only; the result is discarded, and only success or
     * NameNotFoundException decides the answer.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Set-up order: initialize with the purge age first, then check the count and possibly delete
     * the logs, then set the log level.
     */
    public static void setupLogRotation(Context context) {
        // The purge age is in seconds: 60 * 60 * 24 * 3 = 259200.
        final int purgeAfter = 60 * 60 * 24 * 3; // 3 days
        // Logs are deleted only when the stored count is strictly above this, so 20000 entries are
        // kept and 20001 triggers deleteLogs.
        final long maxLogCount = 20000;

        HyperLog.initialize(context, purgeAfter);

        // Runs once per call, so the count check happens only when log rotation is set up.
        if (HyperLog.logCount() > maxLogCount) {
            HyperLog.deleteLogs();
        }

        // Log.DEBUG ranks above Log.VERBOSE, so at this level HyperLog drops what logVerbose
        // sends, while debug, info and warning calls still pass.
        HyperLog.setLogLevel(Log.DEBUG);
    }

    /**
     * A null message is logged as "<null log>"; unlike logWarning and logDebug, nothing goes to
     * Crashlytics.
     */
    public static void logInfo(String LOG_TAG, String logMessage) {
        HyperLog.i(LOG_TAG, logMessage != null ? logMessage : "<null log>");
    }

    public static void logWarning(String LOG_TAG, String logMessage) {
        logMessage = logMessage != null ? logMessage : "<null log>";
        HyperLog.w(LOG_TAG, logMessage);
        // The breadcrumb carries a level prefix and the tag: tag "Eq" with message "off" is
        // recorded as "W:Eq: off".
        FirebaseCrashlytics.getInstance().log("W:" + LOG_TAG + ": " + logMessage);
    }

    /**
     * Writes to HyperLog only, and is filtered out at the level that setupLogRotation sets.
     */
    public static void logVerbose(String LOG_TAG, String logMessage) {
        HyperLog.v(LOG_TAG, logMessage != null ? logMessage : "<null log>");
    }

    public static void logDebug(String LOG_TAG, String logMessage) {
        logMessage = logMessage != null ? logMessage : "<null log>";
        HyperLog.d(LOG_TAG, logMessage);
        // The breadcrumb has the same shape as the warning one but a "D:" prefix, e.g. "D:Eq:
        // off".
        FirebaseCrashlytics.getInstance().log("D:" + LOG_TAG + ": " + logMessage);
    }

    /**
     * Every HyperLog line here is written at info level, and Crashlytics receives only
     * breadcrumbs, never a recorded exception.
     */
    public static void logError(String LOG_TAG, String logMessage, Throwable exception) {
        logMessage = logMessage != null ? logMessage : "<null log>";
        // Without an exception, HyperLog gets a fixed notice followed by the message, and the
        // breadcrumb appends " (null error)".
        if (exception == null) {
            HyperLog.i(LOG_TAG, "An null error occurred!");
            HyperLog.i(LOG_TAG, logMessage);
            FirebaseCrashlytics.getInstance().log("E:" + LOG_TAG + ": " + logMessage
                    + " (null error)");
        } else {
            final String exceptionMessage = exception.getMessage();
            // The exception text is logged first only when present, so an exception with no
            // message yields one line fewer in each sink.
            if (exceptionMessage != null) {
                HyperLog.i(LOG_TAG, exceptionMessage);
                FirebaseCrashlytics.getInstance().log("E:" + LOG_TAG + ": "
                        + exceptionMessage);
            }
            HyperLog.i(LOG_TAG, logMessage);
            FirebaseCrashlytics.getInstance().log("E:" + LOG_TAG + ": " + logMessage);
            // The full stack trace goes to HyperLog only; no Crashlytics breadcrumb includes it.
            final String stackTraceString = Log.getStackTraceString(exception);
            HyperLog.i(LOG_TAG, stackTraceString);
        }
    }

    /**
     * Exports the stored entries to a file named from a fixed prefix plus the current time in
     * milliseconds, so a time of 1000 gives "Log_last_3_days.txt1000.txt". The false argument
     * keeps the entries after export, so repeated calls can include the same logs.
     */
    public static File createLogFile(Context activity) {
        File src_file;

        String logUrl = "Log_last_3_days.txt" + (new Date().getTime()) + ".txt";

        src_file = HyperLog.getDeviceLogsInFile(activity, logUrl, false);
        return src_file;
    }

    /**
     * Channel 0 maps to "tasker_default" and any other value to "tasker_" plus the number, e.g. 2
     * gives "tasker_2" and -1 gives "tasker_-1".
     */
    public static String taskerChannelName(int channel) {
        return channel == 0 ? "tasker_default" : "tasker_" + channel;
    }
}
