package net.dravafen.papertrell.baselibrary;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the thread pool, so they run beside other tasks instead of waiting in the
 * serial queue.
 */
public class AsyncTaskExecutor {

	@SafeVarargs
	public static <P> AsyncTask<P, ?, ?> executeConcurrently(AsyncTask<P, ?, ?> task, P... params) {
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
