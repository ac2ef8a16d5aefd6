/*
 * Describes one component as data: the interfaces it serves, the dependencies it declares, the
 * factory that builds it, its start mode, and whether it only contributes to a set. Definitions
 * for ready-made instances come from of or intoSet. Other definitions come from a Builder, which
 * starts with one interface and collects dependencies, a factory and a mode before build. The
 * fields never change after construction, and callers cannot modify the sets returned by the
 * getters.
 */
package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** What a component provides, what it depends on, how it is created and when. */
public final class ComponentDefinition<T> {

  /**
   * These are the start modes, and LAZY is the default. The three modes are exclusive, so a
   * component marked ALWAYS_EAGER returns false from isEager.
   */
  private static final int LAZY = 0, EAGER = 1, ALWAYS_EAGER = 2;

  private final Set<Class<?>> providedInterfaces;
  private final Set<Dependency> dependencies;
  private final ComponentFactory<T> factory;
  private final int instantiation;
  private final boolean intoSet;

  private ComponentDefinition(Set<Class<?>> providedInterfaces, Set<Dependency> dependencies,
      ComponentFactory<T> factory, int instantiation, boolean intoSet) {
    this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
    this.dependencies = Collections.unmodifiableSet(dependencies);
    this.factory = factory;
    this.instantiation = instantiation;
    this.intoSet = intoSet;
  }

  /** A component that is the given instance, provided under each of the given interfaces. */
  public static <T> ComponentDefinition<T> of(T instance, Class<?>... interfaces) {
    // The factory ignores the container and returns the same instance on every call, and a
    // repeated interface collapses into one entry of the HashSet.
    return new ComponentDefinition<>(new HashSet<>(Arrays.asList(interfaces)), new HashSet<>(),
        container -> instance, LAZY, false);
  }

  /** A component that adds the given instance to the set of {@code anInterface}. */
  public static <T> ComponentDefinition<T> intoSet(T instance, Class<T> anInterface) {
    // Works like of, except that intoSet is true, which makes isRegisteredEagerly return false for
    // this definition.
    return new ComponentDefinition<>(new HashSet<>(Collections.singleton(anInterface)),
        new HashSet<>(), container -> instance, LAZY, true);
  }

  public static <T> Builder<T> builder(Class<T> anInterface) {
    return new Builder<>(anInterface);
  }

  public Set<Class<?>> getProvidedInterfaces() {
    return providedInterfaces;
  }

  public Set<Dependency> getDependencies() {
    return dependencies;
  }

  public ComponentFactory<T> getFactory() {
    return factory;
  }

  /** Provided under its interfaces; otherwise it only contributes to their sets. */
  public boolean isRegisteredEagerly() {
    return !intoSet;
  }

  public boolean isEager() {
    return instantiation == EAGER;
  }

  public boolean isAlwaysEager() {
    return instantiation == ALWAYS_EAGER;
  }

  @Override
  public String toString() {
    // Prints the set of Class objects, so an interface Foo in package p gives Component[interface
    // p.Foo].
    return "Component" + providedInterfaces;
  }

  public static final class Builder<T> {
    private final Set<Class<?>> providedInterfaces = new HashSet<>();
    private final Set<Dependency> dependencies = new HashSet<>();
    private ComponentFactory<T> factory;
    private int instantiation = LAZY;

    private Builder(Class<T> anInterface) {
      providedInterfaces.add(anInterface);
    }

    public Builder<T> add(Dependency dependency) {
      // Dependency does not override equals, so adding two separate required(Foo) objects keeps
      // both in the set.
      dependencies.add(dependency);
      return this;
    }

    public Builder<T> factory(ComponentFactory<T> factory) {
      this.factory = factory;
      return this;
    }

    public Builder<T> eager() {
      // eager and alwaysEager write the same field, so whichever is called last decides the mode.
      instantiation = EAGER;
      return this;
    }

    public Builder<T> alwaysEager() {
      instantiation = ALWAYS_EAGER;
      return this;
    }

    public ComponentDefinition<T> build() {
      return new ComponentDefinition<>(providedInterfaces, dependencies, factory, instantiation, false);
    }
  }
}
