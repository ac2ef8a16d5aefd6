/*
 * Produces a user-agent string from library name and version pairs. The LibraryInfo set injected
 * by the container is formatted once at construction, and libraries that HeartbeatInfoProvider
 * reports at call time are formatted and appended on every getUserAgent call.
 */
package com.google.firebase.heartbeat;

import com.google.firebase.components.ComponentDefinition;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Component for getting library version. */
public class LibraryVersion implements UserAgentProvider {

  private final HeartbeatInfoProvider infoProvider;
  private final String userAgent;

  LibraryVersion(Set<LibraryInfo> libraries, HeartbeatInfoProvider infoProvider) {
    userAgent = buildUserAgent(libraries);
    this.infoProvider = infoProvider;
  }

  /**
   * Joins entries as name/version separated by single spaces, with none trailing; for example a 1
   * and b 2 give "a/1 b/2". Order follows the set's iterator, and an empty set gives an empty
   * string.
   */
  private static String buildUserAgent(Set<LibraryInfo> libraries) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<LibraryInfo> iterator = libraries.iterator(); iterator.hasNext(); ) {
      LibraryInfo info = iterator.next();
      userAgent.append(info.getName());
      userAgent.append('/');
      userAgent.append(info.getVersion());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }

  /** Component definition for {@link UserAgentProvider}. */
  public static ComponentDefinition<UserAgentProvider> component() {
    ComponentDefinition.Builder<UserAgentProvider> builder =
        ComponentDefinition.builder(UserAgentProvider.class);

    builder.add(Dependency.required(LibraryInfo.class));
    // The LibraryInfo set and the HeartbeatInfoProvider instance are both fetched when the
    // container runs this factory.
    builder.factory(container -> new LibraryVersion(container.setOf(LibraryInfo.class), HeartbeatInfoProvider.getInstance()));

    return builder.build();
  }

  @Override
  public String getUserAgent() {
    // With no runtime libraries the cached string is returned as is, which avoids a trailing
    // space.
    if (infoProvider.getLibraryInfos().isEmpty()) {
      return userAgent;
    }
    return userAgent + " " + buildUserAgent(infoProvider.getLibraryInfos());
  }
}
