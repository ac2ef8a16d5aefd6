/*
 * Validates one intent when called. A null intent, or one with no action, throws
 * IllegalArgumentException, and any other intent returns Activity.RESULT_OK.
 */
package com.google.firebase.iid;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

/** Handles one intent: one that names no action has nothing to handle and fails. */
final class IntentCallable implements Callable<Integer> {

  private final Intent intent;

  IntentCallable(Intent intent) {
    this.intent = intent;
  }

  @Override
  public Integer call() {
    if (intent == null || intent.getAction() == null) {
      throw new IllegalArgumentException("Intent has no action to handle: " + intent);
    }
    return Activity.RESULT_OK;
  }
}
