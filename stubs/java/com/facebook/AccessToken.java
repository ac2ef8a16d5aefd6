// Stand-in for the Facebook Login SDK's AccessToken (not served by Maven Central): no Facebook
// login runs here, so there is never a current token and getCurrentAccessToken() answers null.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }
}
