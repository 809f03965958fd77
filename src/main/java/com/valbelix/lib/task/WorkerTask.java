/*
 * The work a BackgroundTask runs on the executor: it marks the task as invoked, lowers the thread
 * priority, runs doInBackground with the stored params and posts the result.
 */
package com.valbelix.lib.task;

class WorkerTask extends BackgroundTask.WorkerCallable {
	final BackgroundTask owner;

	WorkerTask(BackgroundTask task) {
		super();
		this.owner = task;
	}

	public Object call() {
		// Set first, so a later postResultIfNotInvoked for this task posts nothing.
		owner.taskInvoked.set(true);
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		return owner.postResult(owner.doInBackground(params));
	}
}
