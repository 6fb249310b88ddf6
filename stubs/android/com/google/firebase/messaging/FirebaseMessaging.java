/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Firebase cannot be had here). getToken
 * gives a registration token made once per process; no messages are ever delivered.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = "standin:" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(token, null);
    }
}
