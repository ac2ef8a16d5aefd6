/*
 * Runs intent handling on a supplied executor service and reports the outcome as a Task.
 */
package com.google.firebase.iid;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutorService;

/** Handles intents by running them on an executor service. */
final class ExecutorIntentHandler implements IntentHandler {

  private final ExecutorService executor;

  ExecutorIntentHandler(ExecutorService executor) {
    this.executor = executor;
  }

  @Override
  public final Task<Integer> enqueue(Intent intent) {
    // The intent is wrapped in an IntentCallable, and the returned Task completes with that
    // callable's Integer result or with its exception.
    return Tasks.call(executor, new IntentCallable(intent));
  }
}
