/*
 * Sorts component definitions topologically, in place, with a depth-first search. Each component's
 * dependencies are matched to providers by interface, those providers are placed first, and a
 * cycle raises DependencyException.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Orders components so that each comes after the components it depends on. */
final class ComponentSorter {

  private ComponentSorter() {}

  static void sort(List<ComponentDefinition<?>> components) {
    // Maps each provided interface to every component that provides it, so one dependency reaches
    // all of its providers.
    Map<Class<?>, List<ComponentDefinition<?>>> providers = new HashMap<>();
    for (ComponentDefinition<?> component : components) {
      for (Class<?> anInterface : component.getProvidedInterfaces()) {
        providers.computeIfAbsent(anInterface, k -> new ArrayList<>()).add(component);
      }
    }
    List<ComponentDefinition<?>> sorted = new ArrayList<>();
    // An absent entry means unvisited, TRUE means on the current search path, and FALSE means
    // already placed in sorted.
    Map<ComponentDefinition<?>, Boolean> visiting = new HashMap<>();
    for (ComponentDefinition<?> component : components) {
      visit(component, providers, visiting, sorted);
    }
    components.clear();
    components.addAll(sorted);
  }

  private static void visit(ComponentDefinition<?> component,
      Map<Class<?>, List<ComponentDefinition<?>>> providers,
      Map<ComponentDefinition<?>, Boolean> visiting, List<ComponentDefinition<?>> sorted) {
    Boolean state = visiting.get(component);
    if (Boolean.FALSE.equals(state)) {
      return; // already placed
    }
    // For example, if A needs B's interface and B needs A's, visiting A reaches B, which then
    // reaches A while A is still TRUE.
    if (Boolean.TRUE.equals(state)) {
      throw new DependencyException("Dependency cycle detected at " + component);
    }
    visiting.put(component, true);
    for (Dependency dependency : component.getDependencies()) {
      List<ComponentDefinition<?>> found = providers.get(dependency.getInterface());
      // A dependency with no provider in the list is skipped here rather than rejected.
      if (found != null) {
        for (ComponentDefinition<?> provider : found) {
          visit(provider, providers, visiting, sorted);
        }
      }
    }
    visiting.put(component, false);
    // A component is placed only after its providers, so the list [A, B] with A needing B comes
    // out as [B, A].
    sorted.add(component);
  }
}
