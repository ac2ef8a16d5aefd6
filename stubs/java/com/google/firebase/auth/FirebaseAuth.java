// Stand-in for Firebase Authentication's FirebaseAuth (not served by Maven Central): no sign-in
// provider runs here, so no user is ever signed in and getCurrentUser() answers null.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
