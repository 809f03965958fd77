/*
 * Runs a subclass's doInBackground on an executor thread and delivers progress and the result back
 * through one static Handler shared by all tasks. A task must be in PENDING to start:
 * executeOnExecutor moves it to RUNNING, calls onPreExecute on the caller's thread, stores the
 * params in the worker and submits the future. The worker's result is posted as message 1, which
 * the handler turns into finish, and that calls onCancelled or onPostExecute. publishProgress
 * posts message 2, which reaches onProgressUpdate. Status then becomes FINISHED, so each instance
 * runs at most once.
 */
package com.valbelix.lib.task;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {
	/**
	 * Shared by every task, so threads in the default pool are numbered across all tasks.
	 */
	private static final ThreadFactory threadFactory = new NamedThreadFactory();
	/**
	 * One handler serves every task; each message carries its task, so callbacks reach the right
	 * instance.
	 */
	private static final ResultHandler handler = new ResultHandler();

	private final WorkerCallable worker;
	private final FutureTask future;

	private volatile Status status = Status.PENDING;

	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Package-visible so WorkerTask can set it as soon as call starts; postResultIfNotInvoked
	 * reads it to avoid posting a result a second time.
	 */
	final AtomicBoolean taskInvoked = new AtomicBoolean();

	/**
	 * A cached pool creates threads on demand and reuses idle ones, so tasks started with execute
	 * can run in parallel.
	 */
	private static volatile Executor defaultExecutor = Executors.newCachedThreadPool(threadFactory);
	
	public BackgroundTask() {
		worker = new WorkerTask(this);
		future = new TaskFuture(this, worker);
	}

	// Posts the result only if the worker never ran
	void postResultIfNotInvoked(Object result) {
		if(!taskInvoked.get()) {
			postResult(result);
		}
	}
	
	/**
	 * Message what 1 carries the result; the handler turns it into finish on its own thread.
	 */
	Object postResult(Object result) {
		handler.obtainMessage(1, 
			new TaskMessage(this, result)).sendToTarget();
		return result;
	}

	public final Status getStatus() {
		return status;
	}

	protected abstract Object doInBackground(Object... params);

	protected void onPreExecute() {

	}

	protected void onPostExecute(Object result) {

	}

	protected void onProgressUpdate(Object... values) {

	}

	protected void onCancelled(Object result) {
		onCancelled();
	}

	protected void onCancelled() {

	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final BackgroundTask execute(Object... params) {
		return executeOnExecutor(defaultExecutor, params);
	}

	public final BackgroundTask executeOnExecutor(Executor exec, Object... params) {
		// Any status other than PENDING throws, which is what makes a second execute fail.
		if(status != Status.PENDING) {
			switch(status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:" + "" +
						" the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:" + "" +
						" the task has already been executed (a task can be executed only once)");
			}
		}

		status = Status.RUNNING;
		// Runs on the calling thread, before any work is submitted.
		onPreExecute();

		// Params are stored before the future reaches the executor, which may start the worker at
		// once.
		worker.params = params;
		exec.execute(future);

		return this;
	}

	protected final void publishProgress(Object... values) {
		// Progress published once the task is cancelled is dropped rather than posted.
		if(!isCancelled()) {
			handler.obtainMessage(2, 
					new TaskMessage(this, values)).sendToTarget();
		}
	}

	private void finish(Object result) {
		if(isCancelled()) {
			onCancelled(result);
		}else {
			onPostExecute(result);
		}
		// Set after the callback, so getStatus still reports RUNNING inside onPostExecute or
		// onCancelled.
		status = Status.FINISHED;
	}

	public static enum Status {
		PENDING,
		RUNNING,
		FINISHED
	}

	static abstract class WorkerCallable implements Callable {
		Object[] params;
	}

	private static class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			TaskMessage result = (TaskMessage)msg.obj;
			// Message 1 finishes the task with the first data element; message 2 passes the whole
			// data array to onProgressUpdate.
			switch(msg.what) {
			case 1:
				result.task.finish(result.data[0]);
				break;
			case 2:
				result.task.onProgressUpdate(result.data);
				break;
			}
		}
	}

	private static class TaskMessage {
		final BackgroundTask task;
		final Object[] data;

		TaskMessage(BackgroundTask task, Object... data) {
			super();
			this.task = task;
			this.data = data;
		}
	}
}
