// Stand-in for HyperLog, the file logger the app uses (not served here): keeps tagged lines in
// memory, drops those past the expiry age, counts and deletes them, and writes them to a file in
// the app's cache folder.
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class HyperLog {
    private static final List<Long> times = new ArrayList<>();
    private static final List<String> lines = new ArrayList<>();
    private static long expiryMillis = Long.MAX_VALUE;

    /** Sets the logger up: lines older than expiryTimeInSeconds are dropped. */
    public static void initialize(Context context, int expiryTimeInSeconds) {
        expiryMillis = expiryTimeInSeconds * 1000L;
        purge();
    }

    /** The level of the lines echoed to logcat; this stand-in echoes none and keeps every line. */
    public static void setLogLevel(int logLevel) {
    }

    /** Number of lines kept. */
    public static synchronized long logCount() {
        return lines.size();
    }

    /** Deletes every line. */
    public static synchronized void deleteLogs() {
        lines.clear();
        times.clear();
    }

    /**
     * Nothing is echoed to logcat here, whereas HyperLog also passes each line to
     * android.util.Log. Lines live only in these static lists, so they last for the life of the
     * JVM.
     */
    public static void d(String tag, String message) {
        add("D", tag, message);
    }

    public static void i(String tag, String message) {
        add("I", tag, message);
    }

    public static void v(String tag, String message) {
        add("V", tag, message);
    }

    public static void w(String tag, String message) {
        add("W", tag, message);
    }

    /** Writes the kept lines to the named file in the cache folder and returns it. */
    public static synchronized File getDeviceLogsInFile(Context context, String fileName, boolean deleteLogs) {
        File file = new File(context.getCacheDir(), fileName);
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Log.w("HyperLog", "Could not write " + file, e);
        }
        if (deleteLogs) {
            deleteLogs();
        }
        return file;
    }

    private static synchronized void add(String level, String tag, String message) {
        purge();
        long now = System.currentTimeMillis();
        times.add(now);
        lines.add(now + " " + level + "/" + tag + ": " + message);
    }

    private static synchronized void purge() {
        long now = System.currentTimeMillis();
        while (!times.isEmpty() && now - times.get(0) > expiryMillis) {
            times.remove(0);
            lines.remove(0);
        }
    }
}
