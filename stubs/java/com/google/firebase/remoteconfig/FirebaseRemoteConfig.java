package com.google.firebase.remoteconfig;

/** Stand-in for the remote-config SDK (Firebase Remote Config): the app only takes the instance. */
public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }
}
