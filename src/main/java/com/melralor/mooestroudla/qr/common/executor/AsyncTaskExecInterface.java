/*
 * Strategy for starting an AsyncTask with its typed parameters.
 */
package com.melralor.mooestroudla.qr.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T,?,?> task, T... params);
}
