/*
 * A process-wide singleton that collects LibraryInfo entries in insertion order and allows
 * concurrent adds.
 */
package com.google.firebase.heartbeat;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The libraries that reported themselves through heartbeats, added to every user agent. */
public final class HeartbeatInfoProvider {

  private static final HeartbeatInfoProvider INSTANCE = new HeartbeatInfoProvider();

  /**
   * LibraryInfo has no equals method, so an identical name and version pair added twice is kept
   * twice.
   */
  private final Set<LibraryInfo> libraryInfos = Collections.synchronizedSet(new LinkedHashSet<>());

  private HeartbeatInfoProvider() {}

  public static HeartbeatInfoProvider getInstance() {
    return INSTANCE;
  }

  public void addLibraryInfo(LibraryInfo info) {
    libraryInfos.add(info);
  }

  /**
   * Returns the live synchronized set, so code that iterates over it must hold a synchronized
   * block on the set.
   */
  public Set<LibraryInfo> getLibraryInfos() {
    return libraryInfos;
  }
}
