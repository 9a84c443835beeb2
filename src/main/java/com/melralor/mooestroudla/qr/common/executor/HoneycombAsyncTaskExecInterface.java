/*
 * Starts the task on AsyncTask.THREAD_POOL_EXECUTOR, so several tasks can run in parallel instead
 * of queuing.
 */
package com.melralor.mooestroudla.qr.common.executor;

import android.os.AsyncTask;

public final class HoneycombAsyncTaskExecInterface implements AsyncTaskExecInterface {
  @Override
  public <T> void execute(AsyncTask<T,?,?> task, T... params) {
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }
}
