/*
 * Buffers every Runnable in a list until flush is called. flush then hands the buffered ones, and
 * every later one, straight to the default executor in the order they arrived.
 */
package com.google.firebase.components;

import com.google.firebase.concurrent.BackgroundExecutor;
import com.google.firebase.concurrent.BlockingExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Holds the work handed to it while components start, and runs it on flush(). */
class ComponentExecutor implements BackgroundExecutor, BlockingExecutor {

  private final Executor defaultExecutor;
  /**
   * While this is non-null, the executor is still buffering; flush sets it to null, and nothing
   * here sets it back.
   */
  private List<Runnable> pending = new ArrayList<>();

  ComponentExecutor(Executor defaultExecutor) {
    this.defaultExecutor = defaultExecutor;
  }

  @Override
  public void execute(Runnable command) {
    synchronized (this) {
      if (pending != null) {
        pending.add(command);
        return;
      }
    }
    // Runs outside the lock, so a slow default executor never blocks other callers of execute or
    // flush.
    defaultExecutor.execute(command);
  }

  void flush() {
    List<Runnable> queued;
    synchronized (this) {
      queued = pending;
      pending = null;
    }
    // A second flush finds null and does nothing.
    if (queued != null) {
      for (Runnable command : queued) {
        defaultExecutor.execute(command);
      }
    }
  }
}
