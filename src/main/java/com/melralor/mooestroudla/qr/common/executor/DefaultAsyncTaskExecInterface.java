/*
 * Starts the task with AsyncTask.execute, so the platform's default executor decides scheduling.
 */
package com.melralor.mooestroudla.qr.common.executor;

import android.os.AsyncTask;

public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {
  @Override
  public <T> void execute(AsyncTask<T,?,?> task, T... params) {
    task.execute(params);
  }
}
