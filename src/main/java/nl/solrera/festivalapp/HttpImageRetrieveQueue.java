/*
 * Process-wide singleton that runs queued image retrieves one after another on one daemon worker,
 * started lazily. enqueue adds a retrieve and wakes the worker. work waits on the queue's lock
 * while the queue is empty, then takes the head, records it as current and runs it outside the
 * lock. Queue calls therefore never wait on a download.
 */
package nl.solrera.festivalapp;

import java.util.LinkedList;

/**
 * Shared queue of image retrieves, run one at a time on a single worker thread. High priority
 * retrieves go to the front. A dequeued or cleared retrieve delivers nothing.
 */
public class HttpImageRetrieveQueue {

	public enum RetrievePriority {
		PriorityLow,
		PriorityHigh
	}

	private static HttpImageRetrieveQueue mInstance = null;

	private final LinkedList<HttpImageRetrieveThread> mQueue = new LinkedList<HttpImageRetrieveThread>();
	private HttpImageRetrieveThread mCurrent = null;
	private Thread mWorker = null;

	public static synchronized HttpImageRetrieveQueue getInstance() {
		if (mInstance == null)
			mInstance = new HttpImageRetrieveQueue();
		return mInstance;
	}

	public synchronized void enqueue(HttpImageRetrieveThread thread, RetrievePriority priority) {
		// A high priority retrieve goes first, so the newest high priority one runs before older
		// ones.
		if (priority == RetrievePriority.PriorityHigh)
			mQueue.addFirst(thread);
		else
			mQueue.addLast(thread);

		// The worker starts only on the first enqueue; its loop never ends, so it serves every
		// later retrieve.
		if (mWorker == null) {
			mWorker = new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "HttpImageRetrieveQueue");
			mWorker.setDaemon(true);
			mWorker.start();
		}
		notifyAll();
	}

	public synchronized void dequeue(HttpImageRetrieveThread thread) {
		mQueue.remove(thread);
		thread.cancel();
	}

	public synchronized void clear() {
		for (HttpImageRetrieveThread thread : mQueue)
			thread.cancel();
		mQueue.clear();
		if (mCurrent != null)
			mCurrent.cancel();
	}

	private void work() {
		while (true) {
			HttpImageRetrieveThread thread;
			synchronized (this) {
				mCurrent = null;
				while (mQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				thread = mQueue.removeFirst();
				mCurrent = thread;
			}
			thread.run();
		}
	}
}
