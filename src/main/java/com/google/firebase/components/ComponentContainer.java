/*
 * Components fetch their dependencies through this container: getProvider serves one interface,
 * getSetProvider serves every contribution to an interface, and setOf reads that set at once.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Set;

/** Gives components the providers of the interfaces they depend on. */
public abstract class ComponentContainer {

  public abstract <T> Provider<T> getProvider(Class<T> anInterface);

  public abstract <T> Provider<Set<T>> getSetProvider(Class<T> anInterface);

  public <T> Set<T> setOf(Class<T> anInterface) {
    return getSetProvider(anInterface).get();
  }
}
