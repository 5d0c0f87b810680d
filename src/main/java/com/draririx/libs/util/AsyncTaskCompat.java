package com.draririx.libs.util;

import android.os.AsyncTask;

public class AsyncTaskCompat {
	/**
	 * Runs the task in parallel with other tasks.
	 */
	public static <P, Pr, R> AsyncTask<P, Pr, R> execute(AsyncTask<P, Pr, R> task, P... params) {
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
