package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;

import java.util.Date;
import java.util.List;

/**
 * Read-only view of one deployed event bean: its holder and runtime, the active event element,
 * lifecycle timestamps and the last error of each phase. A null return carries meaning: no active
 * element, not started, no firing yet, or no error in that phase. The firing history is bounded by
 * the history size, where 0 keeps nothing and -1 keeps everything, and lowering the size drops
 * stored firings to fit. The history covers only firings since the last start of the bean.
 */
public interface IProcessIntermediateEventBeanInfo {
    /**
     * Gets the event bean holder for the process intermediate event bean described by this
     * information object.
     * 
     * @return event bean holder for the process intermediate event bean described by this
     * information object, never <code>null</code>.
     */
    public IProcessIntermediateEventBeanHolder getEventBeanHolder();

    /**
     * Gets the event bean runtime for the process intermediate event bean described by this
     * information object.
     * 
     * @return event bean runtime for the process intermediate event bean described by this
     * information object.
     */
	public IProcessIntermediateEventBeanRuntime getEventBeanRuntime();
	
    /**
     * Gets the corresponding <b>active</b> intermediate event element for the process intermediate
     * event bean described by this information object. If currently no corresponding active
     * intermediate event exists <code>null</code> will be returned.
     * 
     * @return corresponding active intermediate event element for the process intermediate event
     * bean described by this information object, could be <code>null</code> if currently no
     * corresponding active intermediate event exists.
     */
    public IIntermediateEventElement getIntermediateEventElement();
	
    /**
     * Sets the firing history size. If necessary, storaged firings will be removed in order to reach
     * the specified size.
     * 
     * @param size firing history size to be specified.
     */
	public void setFiringHistorySize(int size);

    /**
     * Gets the firing history size, which states how many firings are stored internally. A firing
     * history size of <code>0</code> means that no firings are stored at all. A firing history size
     * of <code>-1</code> means that all firings are stored.
     * 
     * @return firing history size, which states how many firings are stored internally
     */
	public int getFiringHistorySize();

    /**
     * Gets the firing history, which captures all firings of process intermediate events which have
     * been initiated by the corresponding event bean. The firing history goes back to the last
     * activated event bean instance which can be taken from information provided by
     * {@link #getLastStartTimestamp()}. The amount of stored firings can be specified by
     * {@linkplain #setFiringHistorySize(int) firing history size}.
     * 
     * @return firing history as defined above
     */
	public List<IProcessIntermediateEventBeanFiring> getFiringHistory();

    /**
     * Gets the timestamp of the last start of the event bean. If the bean is not started
     * <code>null</code> will be returned.
     * 
     * @return timestamp of the last start of the event bean.
     */
    public Date getLastStartTimestamp();

	/**
     * Gets the timestamp of the last process intermediate event firing initiated by this event bean.
     * 
     * @return timestamp of the last process intermediate early firing initiated by this event bean,
     * may be <code>null</code> if this bean has no such firings yet.
     */
	public Date getLastFiringTimestamp();

	/**
     * Gets the last occurred error during the initialization phase of the bean. If no error could
     * have happened or no error has actually happened <code>null</code> will be returned.
     * 
     * @return the last occurred error during the initialization phase of the bean or
     * <code>null</code>.
     */
	public Throwable getLastInitializationError();
	
    /**
     * Gets the last occurred error during the start phase of the bean. If no error could have
     * happened or no error has actually happened <code>null</code> will be returned.
     * 
     * @return the last occurred error during the start phase of the bean or <code>null</code>.
     */
	public ServiceException getLastStartError();
	
    /**
     * Gets the last occurred error during the stop phase of the bean. If no error could have
     * happened or no error has actually happened <code>null</code> will be returned.
     * 
     * @return the last occurred error during the stop phase of the bean or <code>null</code>.
     */
	public ServiceException getLastStopError();
}
