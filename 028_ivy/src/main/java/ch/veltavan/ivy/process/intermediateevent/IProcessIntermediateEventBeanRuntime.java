package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.process.beans.IEventBeanThreads;
import ch.veltavan.ivy.process.beans.IPoller;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.log.Logger;

import java.util.concurrent.Callable;

/**
 * Services the engine hands to an event bean in initialize. poll() and threads() each return a new
 * control object, so polling and background threads are configured through that object.
 * fireProcessIntermediateEventEx fires one event by identifier with a result object, and its
 * result tells whether the event was processed, timed out or canceled. getServerExtension and
 * getIntermediateEventElement may return null, so callers must check the result.
 */
public interface IProcessIntermediateEventBeanRuntime {
	/**
	 * Gets the logger of the runtime log.
	 * 
	 * @return
	 *         the logger of the runtime log
	 */
	Logger getRuntimeLogLogger();

	/**
	 * Sets the time interval for the poll of this event bean.
	 * 
	 * @param timeInterval
	 *            the time interval in milliseconds to set
	 * @deprecated use {@link #poll()} instead to configure
	 */
	@Deprecated(since = "11.2", forRemoval = true)
	void setPollTimeInterval(long timeInterval);
	
	/**
	 * Returns poller to control poll (event processing) of the event bean instance
	 * @return a new control object
	 */
	public IPoller poll();
	
  /**
   * Returns the management for background threads
   * @return a new thread management object
   */
  public IEventBeanThreads threads();

    /**
     * Fires the occurence of a process intermediate event at the current engine with the given event identifier
     * and returns additional information about the success of the operation.
     * 
     * @param eventIdentifier specifies the identifier of the fired event.
     * @param resultObject specifies the result object for the firing.
     * @param additionalInformation specifies the additional information which comes with fired intermediate event.
     * @return result of the firing of the intermediate event
     */
    public IProcessIntermediateEventFiringResult fireProcessIntermediateEventEx(
            String eventIdentifier,
            Object resultObject,
            String additionalInformation);

    /**
     * The method executes the callable as system session. This is the the code inside the Callable runs with
     * full privileges as a "System" user, which has full access to all roles, permissions, roles and users.
     * 
     * @param <T> generic return type
     * @param callable the code to execute
     * @return the value returned by the callable
     * @throws Exception exception thrown by the callable
     * 
     * @deprecated no longer required
     */
    @Deprecated(since = "11.1", forRemoval = true)
    public <T> T executeAsSystem(Callable<T> callable) throws Exception;

    /** Get the server extension.
     * 
     * This is an access point to server extensions which can be used by the bean to access
     * the remote middleware.
     * 
     * @param id identifier of the server extension
     * @return accessed server extension; otherwise <code>null</code>
     */
	IServerExtension getServerExtension(String id);
	
    /**
     * Gets the corresponding <b>active</b> intermediate event element for this process intermediate
     * event bean runtime. If currently no corresponding active intermediate event exists
     * <code>null</code> will be returned.
     * 
     * @return corresponding active intermediate event element for this process intermediate event
     * bean runtime, could be <code>null</code> if currently no corresponding active intermediate
     * event exists.
     */
	IIntermediateEventElement getIntermediateEventElement();
}
