/*
 * Pairs a raw UI event of type T with the GraphicalPosition it targets, so that a handler receives
 * both in one value; no setter changes either of them.
 */
package ch.veltavan.ivy.designer.webeditor.editors.events;

import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;

public class EventObject<T> {

	private T fRawEvent;
	private GraphicalPosition fPosition;

	public EventObject(T rawEvent, GraphicalPosition target) {
		this.fRawEvent = rawEvent;
		this.fPosition = target;
	}

	public T getRawEvent() {
		return this.fRawEvent;
	}

	public GraphicalPosition getPosition() {
		return this.fPosition;
	}

}
