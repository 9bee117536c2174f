/*
 * Callback a listener implements to be told about a GridChart event.
 */
package com.welrora.notices.running;

public interface ITouchEventResponse {
	void notifyEvent(GridChart lineChart);
}
