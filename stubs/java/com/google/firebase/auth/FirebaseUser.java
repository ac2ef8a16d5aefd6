// Stand-in for Firebase Authentication's FirebaseUser (not served by Maven Central): the signed-in
// user type; the stand-in FirebaseAuth never has one.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
