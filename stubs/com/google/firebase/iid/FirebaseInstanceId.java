// Stand-in for Firebase instance ids, which can't be had here: this install's token is made
// here, once per process. Called members only.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** getInstanceId */
    public Task<a_2> c() {
        return new Task<>(new a_2(token));
    }
}
