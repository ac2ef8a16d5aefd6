/*
 * An unchecked exception, thrown for dependency cycles and for lookups of undeclared interfaces.
 */
package com.google.firebase.components;

/** A component's dependencies cannot be met. */
public class DependencyException extends RuntimeException {
  public DependencyException(String message) {
    super(message);
  }
}
