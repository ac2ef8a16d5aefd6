/*
 * A lazy source of a T; ComponentProvider caches one instance, while EmptyComponentInit always
 * returns an empty set.
 */
package com.google.firebase.inject;

/** Supplies an instance of {@code T}, possibly creating it on first use. */
public interface Provider<T> {
  T get();
}
