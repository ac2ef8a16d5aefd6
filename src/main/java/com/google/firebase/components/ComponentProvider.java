/*
 * Builds one instance through the initializer on first use and caches it using double-checked
 * locking.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** Creates its component on first use and hands out that one instance after. */
class ComponentProvider<T> implements Provider<T> {

  private final Provider<T> initializer;
  /**
   * Volatile, so that a thread skipping the lock still sees a fully published instance.
   */
  private volatile T instance;

  ComponentProvider(Provider<T> initializer) {
    this.initializer = initializer;
  }

  @Override
  public T get() {
    if (instance == null) {
      synchronized (this) {
        if (instance == null) {
          instance = initializer.get();
        }
      }
    }
    return instance;
  }
}
