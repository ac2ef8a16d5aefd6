/*
 * Exercises ComponentRuntime with definitions handed in through one registrar and an executor that
 * runs work on the calling thread, so every check happens synchronously. The tests cover single
 * and set providers, the user agent built from LibraryInfo entries, refusal of missing, undeclared
 * and cyclic dependencies, and the order in which components are created and eager ones are
 * started.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.heartbeat.HeartbeatInfoProvider;
import com.google.firebase.heartbeat.LibraryInfo;
import com.google.firebase.heartbeat.LibraryVersion;
import com.google.firebase.heartbeat.UserAgentProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ComponentRuntimeTest {

  private static ComponentRuntime runtime(ComponentDefinition<?>... components) {
    // The single list entry is a registrar lambda that returns the given definitions;
    // Runnable::run makes executor work happen at once.
    return new ComponentRuntime(Runnable::run, Collections.singletonList(() -> Arrays.asList(components)));
  }

  @Test
  public void resolvesInterfacesSetsAndTheUserAgent() {
    ComponentRuntime runtime = runtime(LibraryVersion.component(),
        ComponentDefinition.of(new LibraryInfo("core", "1"), LibraryInfo.class),
        ComponentDefinition.intoSet(new LibraryInfo("auth", "2"), LibraryInfo.class));

    // Only the set element auth/2 appears in the user agent, not the plain LibraryInfo component,
    // and the set provider counts only that one element.
    assertEquals("auth/2", runtime.getProvider(UserAgentProvider.class).get().getUserAgent());
    assertEquals(1, runtime.getSetProvider(LibraryInfo.class).get().size());
    // A type with no contributions gives an empty set, not an error.
    assertTrue(runtime.getSetProvider(String.class).get().isEmpty());

    // A library added to the heartbeat provider's instance is appended after the set entries the
    // next time getUserAgent is called.
    HeartbeatInfoProvider.getInstance().addLibraryInfo(new LibraryInfo("heartbeat", "3"));
    assertEquals("auth/2 heartbeat/3", runtime.getProvider(UserAgentProvider.class).get().getUserAgent());
  }

  @Test
  public void refusesMissingUndeclaredAndCyclicDependencies() {
    try {
      // Construction itself throws, because LibraryVersion.component() is given without what it
      // requires.
      runtime(LibraryVersion.component());
      fail("a missing required dependency is refused");
    } catch (DependencyException expected) {
    }

    // The Integer factory reads String without declaring it through add(Dependency...). The
    // runtime builds, and the refusal comes only on get().
    ComponentRuntime runtime = runtime(ComponentDefinition.builder(Integer.class)
        .factory(container -> container.getProvider(String.class).get().length()).build(),
        ComponentDefinition.of("text", String.class));
    try {
      runtime.getProvider(Integer.class).get();
      fail("an undeclared dependency is refused");
    } catch (DependencyException expected) {
    }

    try {
      // Integer and String require each other; the cycle is refused while the runtime is built.
      runtime(ComponentDefinition.builder(Integer.class).add(Dependency.required(String.class))
              .factory(container -> 1).build(),
          ComponentDefinition.builder(String.class).add(Dependency.required(Integer.class))
              .factory(container -> "").build());
      fail("a dependency cycle is refused");
    } catch (DependencyException expected) {
    }
  }

  @Test
  public void createsInDependencyOrderAndInitialisesEagerComponents() {
    List<String> created = new ArrayList<>();
    AtomicInteger lazy = new AtomicInteger();
    // Integer is alwaysEager and needs String, so starting it creates String first. Double is only
    // eager and waits for initializeEagerComponents(true). Long is lazy.
    ComponentRuntime runtime = runtime(
        ComponentDefinition.builder(Integer.class).add(Dependency.required(String.class)).alwaysEager()
            .factory(container -> {
              String name = container.getProvider(String.class).get();
              created.add("number after " + name);
              return name.length();
            }).build(),
        ComponentDefinition.builder(String.class)
            .factory(container -> {
              created.add("name");
              return "name";
            }).build(),
        ComponentDefinition.builder(Double.class).eager()
            .factory(container -> {
              created.add("eager in app init");
              return 1.0;
            }).build(),
        ComponentDefinition.builder(Long.class).factory(container -> (long) lazy.incrementAndGet()).build());

    List<String> ran = new ArrayList<>();
    // The ComponentExecutor queues work until the eager components have been initialised.
    runtime.getProvider(ComponentExecutor.class).get().execute(() -> ran.add("queued"));
    assertTrue("work waits until the components have started", ran.isEmpty());

    runtime.initializeEagerComponents(false);
    assertEquals(Arrays.asList("name", "number after name"), created);
    assertEquals(Collections.singletonList("queued"), ran);
    runtime.initializeEagerComponents(true);
    assertEquals(Arrays.asList("name", "number after name", "eager in app init"), created);
    // Long is created only on its first get and then reused: the counter is still 0 here, and both
    // gets return 1.
    assertEquals(0, lazy.get());
    assertEquals(Long.valueOf(1), runtime.getProvider(Long.class).get());
    assertEquals(Long.valueOf(1), runtime.getProvider(Long.class).get());
  }
}
