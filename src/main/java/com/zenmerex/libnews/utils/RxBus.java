/*
 * Wraps one PublishSubject in a SerializedSubject: post() feeds it and toObserverable() gives
 * filtered views of the same stream. getDefault() lazily creates one shared instance, while
 * instances made with the constructor each have their own stream.
 */
package com.zenmerex.libnews.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A process-wide event bus. post() hands the event to every current subscriber of its class (or
 * of a super class) on the posting thread; events posted before a subscription are not replayed.
 */
public class RxBus {

	private static volatile RxBus defaultInstance;

	private final Subject<Object, Object> bus;

	public RxBus() {
		// SerializedSubject lets post() be called from several threads at once without overlapping
		// onNext calls.
		bus = new SerializedSubject<>(PublishSubject.create());
	}

	public static RxBus getDefault() {
		// Double-checked locking; the volatile field makes the fully built instance visible to
		// threads that skip the synchronized block.
		if (defaultInstance == null) {
			synchronized (RxBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new RxBus();
				}
			}
		}
		return defaultInstance;
	}

	public void post(Object event) {
		// Null events are dropped before they reach the subject.
		if (event != null) {
			bus.onNext(event);
		}
	}

	/**
	 * The events of eventType (instances of it, sub classes included).
	 */
	public <T> Observable<T> toObserverable(Class<T> eventType) {
		// ofType filters with isInstance and casts, so subscribing to Object receives every event.
		return bus.ofType(eventType);
	}

	public boolean hasObservers() {
		return bus.hasObservers();
	}
}
