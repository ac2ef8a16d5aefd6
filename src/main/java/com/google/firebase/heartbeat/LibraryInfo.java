/*
 * An immutable pair of a name and a version. Equality is by identity, because equals is not
 * overridden.
 */
package com.google.firebase.heartbeat;

/** A library's name and version, as named in the user agent. */
public final class LibraryInfo {

  private final String name;
  private final String version;

  public LibraryInfo(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
