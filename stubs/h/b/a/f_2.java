// Stand-in for the file logger the app calls by its short machine name (not served here): keeps
// tagged lines in memory, purges those past the configured age, counts and deletes them, and
// writes them to a file in the app's cache folder.
package h.b.a;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class f_2 {
    private static final List<Long> times = new ArrayList<>();
    private static final List<String> lines = new ArrayList<>();
    private static long purgeAfterMillis = Long.MAX_VALUE;
    private static long purgeIntervalMillis;
    private static long lastPurge;

    /** Configures the logger: lines older than purgeAfterSeconds are dropped. */
    public static void a(Context context, int purgeAfterSeconds) {
        purgeAfterMillis = purgeAfterSeconds * 1000L;
        purge();
    }

    /** Sets how many seconds pass between two purges. */
    public static void a(int purgeCheckIntervalSeconds) {
        purgeIntervalMillis = purgeCheckIntervalSeconds * 1000L;
    }

    /** Number of lines kept. */
    public static synchronized long e() {
        return lines.size();
    }

    /** Deletes every line. */
    public static synchronized void c() {
        lines.clear();
        times.clear();
    }

    public static void a(String tag, String message) {
        add("D", tag, message);
    }

    public static void b(String tag, String message) {
        add("I", tag, message);
    }

    public static void d(String tag, String message) {
        add("V", tag, message);
    }

    public static void e(String tag, String message) {
        add("W", tag, message);
    }

    /** Writes the kept lines to the named file in the cache folder and returns it. */
    public static synchronized File a(Context context, String fileName, boolean append) {
        File file = new File(context.getCacheDir(), fileName);
        try (FileWriter writer = new FileWriter(file, append)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Log.w("f_2", "Could not write " + file, e);
        }
        return file;
    }

    private static synchronized void add(String level, String tag, String message) {
        long now = System.currentTimeMillis();
        if (now - lastPurge >= purgeIntervalMillis) {
            purge();
        }
        times.add(now);
        lines.add(now + " " + level + "/" + tag + ": " + message);
    }

    private static synchronized void purge() {
        long now = System.currentTimeMillis();
        lastPurge = now;
        while (!times.isEmpty() && now - times.get(0) > purgeAfterMillis) {
            times.remove(0);
            lines.remove(0);
        }
    }
}
