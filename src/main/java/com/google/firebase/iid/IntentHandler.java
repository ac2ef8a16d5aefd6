/*
 * Queues an intent for background handling, and the returned Task completes with its result code.
 */
package com.google.firebase.iid;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Handles an intent in the background; the task gives the result code. */
interface IntentHandler {
  Task<Integer> enqueue(Intent intent);
}
