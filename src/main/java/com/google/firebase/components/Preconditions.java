/*
 * Returns the argument unchanged, or throws NullPointerException with the given message when the
 * argument is null.
 */
package com.google.firebase.components;

final class Preconditions {

  private Preconditions() {}

  static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }
}
