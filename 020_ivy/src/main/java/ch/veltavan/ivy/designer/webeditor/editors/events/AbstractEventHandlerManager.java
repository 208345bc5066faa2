/*
 * Maps each HandlerType that a subclass lists to a handler the subclass creates, and falls back to
 * a default handler for any other key.
 */
package ch.veltavan.ivy.designer.webeditor.editors.events;

import java.util.HashMap;
import java.util.Map;

abstract public class AbstractEventHandlerManager<T> {

	private Map<HandlerType, T> fHandlers;

	public AbstractEventHandlerManager() {
		this.fHandlers = new HashMap<>();
	}

	protected abstract HandlerType[] getHandlerTypes();

	protected abstract T createHandler(HandlerType type);

	/**
	 * The constructor does not call this; until a subclass does, getHandler returns only the
	 * default. A type listed twice keeps the later handler.
	 */
	protected void registerHandlers() {
		for (HandlerType type : getHandlerTypes()) {
			register(type, createHandler(type));
		}
	}

	private void register(HandlerType type, T handler) {
		this.fHandlers.put(type, handler);
	}

	public T getHandler(Object type) {
		// A key that is not a registered HandlerType, or whose created handler was null, yields
		// getDefaultHandler().
		T handler = this.fHandlers.get(type);
		if (handler == null) {
			return getDefaultHandler();
		}
		return handler;
	}

	protected abstract T getDefaultHandler();

}
