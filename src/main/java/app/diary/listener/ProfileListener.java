/*
 * Start and end callbacks for a profile request; onEnd passes the profile image first.
 */
package app.diary.listener;

public interface ProfileListener {
    void onStart();

    void onEnd(String profileImage, String result, String success, String message);
}
