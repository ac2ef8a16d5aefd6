/*
 * Implementations return the user agent string that lists the libraries in use.
 */
package com.google.firebase.heartbeat;

/** Gives the user agent that names the libraries in use. */
public interface UserAgentProvider {
  String getUserAgent();
}
