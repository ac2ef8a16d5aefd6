/*
 * Builds a component, fetching its dependencies from the container it is given.
 */
package com.google.firebase.components;

/** Creates a component's instance from the container that holds its dependencies. */
public interface ComponentFactory<T> {
  T create(ComponentContainer container);
}
