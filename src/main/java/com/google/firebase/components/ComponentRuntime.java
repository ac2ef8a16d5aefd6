/*
 * Builds a dependency-injection container from component definitions: the constructor gathers a
 * built-in executor definition, every registrar's definitions and any non-null extra ones, then
 * sorts them and wraps each in a lazy provider. Eager definitions are indexed with one provider
 * per interface and checked so that every required dependency names such an interface, while the
 * rest are grouped into set providers per interface. After construction, initializeEagerComponents
 * forces the eager instances and flushes the dispatcher, and getProvider and getSetProvider hand
 * out the indexed providers.
 */
package com.google.firebase.components;

import com.google.firebase.concurrent.BackgroundExecutor;
import com.google.firebase.concurrent.BlockingExecutor;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Runtime for the {@link ComponentDefinition} system.
 *
 * Can populate and initialize all of the components
 */
public class ComponentRuntime extends ComponentContainer {

  /**
   * Shared fallback for getSetProvider when no deferred component offers an interface, so callers
   * get an empty-set provider rather than null.
   */
  private static final Provider<Set<Object>> EMPTY_SET_PROVIDER = EmptyComponentInit.create();

  /**
   * One provider per definition; these are the only place instances are created, and both
   * interface indexes below point into them.
   */
  private final Map<ComponentDefinition<?>, ComponentProvider<?>> componentProviders = new HashMap<>();

  /**
   * Eager components only; if two eager definitions name the same interface, the one visited last
   * in map order overwrites the other.
   */
  private final Map<Class<?>, ComponentProvider<?>> providersByInterface = new HashMap<>();

  /**
   * Non-eager components only, with one set provider per interface that gathers every definition
   * offering it.
   */
  private final Map<Class<?>, ComponentProvider<Set<?>>> setProvidersByInterface = new HashMap<>();

  private final ComponentExecutor dispatcher;

  public ComponentRuntime(Executor defaultExecutor, Iterable<ComponentRegistrar> registrars, ComponentDefinition<?>... additionalComponents) {
    dispatcher = new ComponentExecutor(defaultExecutor);
    List<ComponentDefinition<?>> allComponents = new ArrayList<>();
    // The runtime's own executor is registered as a component under three interfaces, so other
    // components can depend on it like any other.
    allComponents.add(ComponentDefinition.of(
        dispatcher,
        ComponentExecutor.class,
        BackgroundExecutor.class,
        BlockingExecutor.class
    ));
    for (ComponentRegistrar reg : registrars) {
      allComponents.addAll(reg.getComponents());
    }
    for (ComponentDefinition<?> component : additionalComponents) {
      // Null entries in the varargs are skipped, but a null array itself would throw at this loop.
      if (component != null) {
        allComponents.add(component);
      }
    }
    ComponentSorter.sort(allComponents);

    // Create component providers.
    for (ComponentDefinition<?> component : allComponents) {
      // The factory runs only when the lambda is invoked, and it receives a
      // RestrictedComponentContainer built for that component rather than this runtime.
      componentProviders.put(component, new ComponentProvider<>(
          () -> component.getFactory().create(new RestrictedComponentContainer(component, this))));
    }
    // Order matters: validateDependencies runs at the end of eager registration and consults only
    // providersByInterface.
    registerEagerComponents();
    registerDeferredComponents();
  }

  private void registerEagerComponents() {
    // Register eager components and validate the dependency graph.
    for (Map.Entry<ComponentDefinition<?>, ComponentProvider<?>> entry : componentProviders.entrySet()) {
      ComponentDefinition<?> component = entry.getKey();
      if (!component.isRegisteredEagerly()) {
        continue;
      }
      ComponentProvider<?> instance = entry.getValue();
      for (Class<?> iface : component.getProvidedInterfaces()) {
        providersByInterface.put(iface, instance);
      }
    }
    validateDependencies();
  }

  private void registerDeferredComponents() {
    Map<Class<?>, Set<ComponentProvider<?>>> map = new HashMap<>();
    for (Map.Entry<ComponentDefinition<?>, ComponentProvider<?>> entry : componentProviders.entrySet()) {
      ComponentDefinition<?> component = entry.getKey();
      if (component.isRegisteredEagerly()) {
        continue;
      }
      ComponentProvider<?> instance = entry.getValue();
      for (Class<?> iface : component.getProvidedInterfaces()) {
        // Each interface gets its own HashSet, so a provider is counted once per interface even if
        // a definition lists it twice.
        if (!map.containsKey(iface)) {
          map.put(iface, new HashSet<ComponentProvider<?>>());
        }
        map.get(iface).add(instance);
      }
    }
    for (Map.Entry<Class<?>, Set<ComponentProvider<?>>> entry : map.entrySet()) {
      Set<ComponentProvider<?>> value = entry.getValue();
      // Member providers are resolved only when the set is requested, so deferred components stay
      // unbuilt until then; equal instances collapse into one set entry.
      setProvidersByInterface.put(entry.getKey(), new ComponentProvider<Set<?>>(() -> {
        // Resolves every provider of the interface into an unmodifiable set.
        Set<Object> instances = new HashSet<>();
        for (ComponentProvider<?> provider : value) {
          instances.add(provider.get());
        }
        return Collections.unmodifiableSet(instances);
      }));
    }
  }

  private void validateDependencies() {
    for (ComponentDefinition<?> component : componentProviders.keySet()) {
      for (Dependency dependency : component.getDependencies()) {
        // Optional dependencies are never checked, and an interface offered only by a non-eager
        // component does not satisfy a required one; failure throws out of the constructor.
        if (dependency.isRequired() && !providersByInterface.containsKey(dependency.getInterface())) {
          throw new DependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
        }
      }
    }
  }

  /**
   * Initializes all the components that were registered as eager.
   *
   * @param runsInFirebaseAppInit whether this was called from FirebaseApp initialization or not.
   */
  public void initializeEagerComponents(boolean runsInFirebaseAppInit) {
    // Only eager components should be initialized here.
    for (Map.Entry<ComponentDefinition<?>, ComponentProvider<?>> entry : componentProviders.entrySet()) {
      ComponentDefinition<?> componentDefinition = entry.getKey();
      ComponentProvider<?> componentProvider = entry.getValue();
      // Always-eager components are always initialized; eager ones only when runsInFirebaseAppInit is set.
      if (componentDefinition.isAlwaysEager()) {
      } else if (componentDefinition.isEager() && runsInFirebaseAppInit) {
      } else {
        continue;
      }
      // Calling get() is what triggers the factory for each selected component.
      componentProvider.get();
    }
    // The flush runs once, after every selected component has been requested.
    dispatcher.flush();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> Provider<T> getProvider(Class<T> anInterface) {
    Preconditions.checkNotNull(anInterface, "Null interface requested.");
    // Returns null for an interface with no eager component, since only the eager index is
    // consulted.
    return (Provider<T>) providersByInterface.get(anInterface);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> Provider<Set<T>> getSetProvider(Class<T> anInterface) {
    Provider<Set<T>> provider = (Provider<Set<T>>) (Provider) setProvidersByInterface.get(anInterface);
    if (provider != null) {
      return provider;
    }
    // Unknown interfaces, null included, since HashMap.get(null) returns null here, fall back to
    // the shared empty-set provider.
    return (Provider<Set<T>>)((Provider) EMPTY_SET_PROVIDER);
  }

}
