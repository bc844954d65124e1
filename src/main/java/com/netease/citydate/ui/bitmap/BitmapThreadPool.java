/*
 * Lazily builds one shared pool of three threads whose queue hands out the newest task first, so
 * the most recently requested images load before older ones.
 */
package com.netease.citydate.ui.bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapThreadPool {
	protected BitmapThreadPool() {
		super();
	}

	protected static int corePoolSize = 3;
	private static ExecutorService executor;

	public static ExecutorService getExecutor() {
		// Core and maximum sizes are both corePoolSize, and the deque is unbounded, so the pool
		// never runs more than that many threads.
		if (executor == null) {
			synchronized (BitmapThreadPool.class) {
				if (executor == null) {
					executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 60, TimeUnit.SECONDS, new StackBlockingDeque());
				}
			}
		}
		return executor;
	}

	// 后进先出的任务队列，最新提交的任务最先执行
	private static class StackBlockingDeque extends LinkedBlockingDeque<Runnable> {
		private static final long serialVersionUID = 407869453026612142L;

		@Override
		public boolean offer(Runnable e) {
			// Pushing new tasks to the front, while workers take from the front, makes the queue
			// behave as a stack.
			return super.offerFirst(e);
		}

		@Override
		public Runnable remove() {
			return super.removeFirst();
		}
	}

}
