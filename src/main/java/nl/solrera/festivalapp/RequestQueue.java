package nl.solrera.festivalapp;

import java.util.ArrayList;

/**
 * FIFO queue. Every method is synchronized on the queue, so threads can share it.
 */
public class RequestQueue {
	
	private ArrayList<Request> mRequests = new ArrayList<Request>();
	private int mMessageNumber = 0;
	
	public synchronized void clear() {
		// remove the entire queue, used for stop
		mRequests.clear();
	}
	
	/**
	 * Returns null, not an exception, when the queue is empty.
	 */
	public synchronized Request dequeueRequest() {
		// remove the first request from the queue

		// initialize return value
		Request returnValue = null;

		// return head item and remove it from the queue IF there are items in the queue
		if (mRequests.size() > 0) {
			returnValue = mRequests.get(0);
			mRequests.remove(0);
		}
		return returnValue;
	}

	/**
	 * The queue must not be empty; get(0) throws otherwise.
	 */
	public synchronized Request peekRequest() {
		// look at the first request from the queue
		return mRequests.get(0);
	}

	public synchronized void queueRequest(Request request) {
		// add the request to the end of the queue
		mMessageNumber++;
		// Numbers cycle 1..999, so a number comes back after 999 requests and is not unique over
		// time.
		if (mMessageNumber > 999) {
			mMessageNumber = 1;
		}
		request.messageNumber = mMessageNumber;
		mRequests.add(request);
	}

	public synchronized void removeRequestsForHandler(FestivalClientResponseHandler handler) {
		// go through the queue and remove every object if it has a matching handler
		Request request;
		// Iterating backwards keeps indices still to be visited unchanged when an element is
		// removed.
		for (int r = mRequests.size()-1; r >= 0; r--) {
			request = mRequests.get(r);
			// Handlers are matched by identity, not equals().
			if (request.responseHandler == handler) {
				mRequests.remove(r);
			}
		}
	}
	
}
