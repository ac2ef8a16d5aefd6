/*
 * Checks that the Task from ExecutorIntentHandler.enqueue, run on a single-thread executor, ends
 * with RESULT_OK for an intent with an action and fails with IllegalArgumentException for an empty
 * intent.
 */
package com.google.firebase.iid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ExecutorIntentHandlerTest {

  /**
   * Polls every 10 ms for about 5 s at most, because the work runs on another thread. A task that
   * is still unfinished is returned as it is, and the asserts then fail.
   */
  private static <T> Task<T> finished(Task<T> task) throws InterruptedException {
    for (int i = 0; i < 500 && !task.isComplete(); i++) {
      Thread.sleep(10);
    }
    return task;
  }

  @Test
  public void taskGivesTheResultOrTheFailureOfHandling() throws Exception {
    ExecutorIntentHandler handler = new ExecutorIntentHandler(Executors.newSingleThreadExecutor());

    Task<Integer> handled = finished(handler.enqueue(new Intent("com.zalmetor.videos.REFRESH")));
    assertTrue(handled.isSuccessful());
    assertEquals(Integer.valueOf(Activity.RESULT_OK), handled.getResult());

    Task<Integer> empty = finished(handler.enqueue(new Intent()));
    assertTrue(empty.isComplete());
    assertTrue(empty.getException() instanceof IllegalArgumentException);
  }
}
