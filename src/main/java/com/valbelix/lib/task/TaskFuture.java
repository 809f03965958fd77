package com.valbelix.lib.task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs the worker; when it is done, hands its result to the owner unless the worker already
 * posted it.
 */
class TaskFuture extends FutureTask {
	final BackgroundTask owner;

	TaskFuture(BackgroundTask owner, BackgroundTask.WorkerCallable worker) {
		super(worker);
		this.owner = owner;
	}

	@Override
	protected void done() {
		try {
			owner.postResultIfNotInvoked(get());
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			owner.postResultIfNotInvoked(null);
		}
	}
}
