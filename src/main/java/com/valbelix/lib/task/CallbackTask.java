/*
 * Adds an optional listener that receives onPreExecute and onPostExecute, plus a logger and an
 * isRunning check; cancellation goes to onCancelled, which is not forwarded to the listener.
 */
package com.valbelix.lib.task;

import com.valbelix.lib.util.Logger;

public abstract class CallbackTask extends BackgroundTask {
	private Callback listener;
	/**
	 * Built from the runtime class, so the log prefix names the concrete subclass.
	 */
	protected Logger logger = Logger.forClass(this.getClass());

	public interface Callback {
		void onPreExecute();
		void onPostExecute(Object result);
	}
	
	public CallbackTask() {
		super();
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}


	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	@Override
	protected void onPostExecute(Object result) {
		if(listener != null) {
			listener.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		if(listener != null) {
			listener.onPreExecute();
		}
	}
}
