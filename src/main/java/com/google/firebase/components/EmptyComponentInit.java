/*
 * Supplies a provider whose get returns Collections.emptySet, an immutable empty set, for an
 * interface that nothing contributes to.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.Set;

/** The set provider of an interface that no component contributes to. */
final class EmptyComponentInit {

  private EmptyComponentInit() {}

  static Provider<Set<Object>> create() {
    return Collections::emptySet;
  }
}
