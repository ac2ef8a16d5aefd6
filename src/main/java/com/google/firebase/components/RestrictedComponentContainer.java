/*
 * Wraps another container so that a component's factory can fetch only the interfaces listed in
 * its dependencies. Any other lookup throws DependencyException before it reaches the delegate.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

/** The container a component's factory sees: only the interfaces the component declared. */
final class RestrictedComponentContainer extends ComponentContainer {

  /**
   * Filled once in the constructor and never changed afterwards.
   */
  private final Set<Class<?>> allowed = new HashSet<>();
  private final ComponentContainer delegate;

  RestrictedComponentContainer(ComponentDefinition<?> component, ComponentContainer delegate) {
    for (Dependency dependency : component.getDependencies()) {
      allowed.add(dependency.getInterface());
    }
    this.delegate = delegate;
  }

  @Override
  public <T> Provider<T> getProvider(Class<T> anInterface) {
    // The check runs first, so an undeclared interface fails even when the delegate could supply
    // it. The inherited setOf goes through getSetProvider, so it is checked as well.
    check(anInterface);
    return delegate.getProvider(anInterface);
  }

  @Override
  public <T> Provider<Set<T>> getSetProvider(Class<T> anInterface) {
    check(anInterface);
    return delegate.getSetProvider(anInterface);
  }

  private void check(Class<?> anInterface) {
    if (!allowed.contains(anInterface)) {
      throw new DependencyException("Attempting to request an undeclared dependency " + anInterface);
    }
  }
}
