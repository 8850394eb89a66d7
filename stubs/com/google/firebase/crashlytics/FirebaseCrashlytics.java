// Stand-in for Firebase Crashlytics (not served here): the calls the app makes, sending nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Works here with no Firebase app set up, whereas Crashlytics throws when the default Firebase
     * app was never initialised.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }

    public void setCustomKey(String key, boolean value) {
    }
}
