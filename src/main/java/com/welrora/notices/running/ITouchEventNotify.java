/*
 * Lets GridChart listeners be registered, removed by position or all at once, and notified
 * together.
 */
package com.welrora.notices.running;

public interface ITouchEventNotify {
	void addNotify(ITouchEventResponse itouchEventResponse);

	void removeNotify(int postion);

	void removeAllNotify();

	void notifyEventAll(GridChart lineChart);
}
