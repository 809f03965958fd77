/*
 * Gives each new thread the name "InternalAsyncTask #" plus a counter that starts at 1 and grows
 * with every thread, so calls 1, 2, 3 yield #1, #2, #3.
 */
package com.valbelix.lib.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
	private final AtomicInteger threadCount = new AtomicInteger(1);

	public Thread newThread(Runnable r) {
		return new Thread(r, "InternalAsyncTask #" + threadCount.getAndIncrement());
	}
}
