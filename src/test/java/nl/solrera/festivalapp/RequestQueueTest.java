/*
 * Drives one RequestQueue through its whole life in a single test: empty reads, numbering on
 * enqueue, peeking, removing by handler, wraparound of message numbers, and clear. Every step
 * works on the same queue, so each assertion depends on what the earlier steps left in it.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The FestivalClient's queue: first in, first out; numbers 1..999 cycling; removal by handler identity.
 */
public class RequestQueueTest {

	@Test
	public void queueRules() {
		RequestQueue queue = new RequestQueue();
		// A fresh queue answers null instead of a request.
		assertNull(queue.dequeueRequest());

		FestivalClientResponseHandler leaving = response -> {};
		// Equal to every handler, so only an identity match keeps its requests in the queue.
		FestivalClientResponseHandler staying = new FestivalClientResponseHandler() {
			@Override
			public void responseReceived(nl.solrera.festivalapp.festivalobjects.ServerResponse response) {
			}

			@Override
			public boolean equals(Object o) {
				return true;
			}

			@Override
			public int hashCode() {
				return 0;
			}
		};
		Request first = new Request("/first", leaving);
		Request second = new Request("/second", staying);
		Request third = new Request("/third", leaving);
		queue.queueRequest(first);
		queue.queueRequest(second);
		queue.queueRequest(third);
		// queueRequest stamps messageNumber in enqueue order, so the three requests get 1, 2 and
		// 3.
		assertEquals(1, first.messageNumber);
		assertEquals(3, third.messageNumber);
		assertSame(first, queue.peekRequest());

		// Removes first and third, which share the lambda handler. Second stays even though its
		// handler claims to equal everything.
		queue.removeRequestsForHandler(leaving);
		assertSame(second, queue.dequeueRequest());
		assertNull(queue.dequeueRequest());

		// Numbers go on to 999 and then start again at 1; the queue hands them out in order.
		for (int n = 4; n <= 999; n++)
			queue.queueRequest(new Request("/" + n, staying));
		// The loop's request n gets number n, so the counter reaches 999 and this one wraps to 1.
		// The queue head is still number 4.
		Request wrapped = new Request("/wrapped", staying);
		queue.queueRequest(wrapped);
		assertEquals(1, wrapped.messageNumber);
		assertEquals(4, queue.dequeueRequest().messageNumber);
		assertEquals(5, queue.dequeueRequest().messageNumber);

		// clear drops the 995 requests still waiting.
		queue.clear();
		assertNull(queue.dequeueRequest());
	}
}
