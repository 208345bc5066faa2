/*
 * Provides one intermediate event bean with its runtime services: a runtime log, control of its
 * poller and threads, running code as system, looking up server extensions and, above all, firing
 * an intermediate event. A firing passes the event to the workflow context got from the shared
 * info object and maps the event's resulting state to a firing result. The info object then
 * records that result, and JMX counters count the attempt and any failure. Apart from the counters
 * and the threads, every value is read through the info object given at construction, so its
 * holder must exist before poll() or a firing is called.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.beans.IPoller;
import ch.veltavan.ivy.process.beans.impl.EventBeanThreads;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanRuntime;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventFiringResult;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

class ProcessIntermediateEventBeanRuntime implements IProcessIntermediateEventBeanRuntime
{

  private ProcessIntermediateEventBeanInfo info;


  /**
   * Raised once per failed firing, in both catch branches, so it counts failures whatever
   * exception type caused them.
   */
  @MInclude private EventCounter firingErrors = new EventCounter("firingErrors",
          "Number of errors while firing an intermediate event.");
  /**
   * Raised in the finally block, so it counts every attempt: successful, pending and failed ones
   * alike.
   */
  @MInclude private EventCounter firings = new EventCounter("firings", "Number of fired intemediate events.");

  /**
   * Built once from the info at construction and returned as the same instance by threads(); it is
   * also shown in the JMX view.
   */
  @MInclude private final EventBeanThreads threads;

  ProcessIntermediateEventBeanRuntime(ProcessIntermediateEventBeanInfo _info)
  {
    this.info = _info;
    this.threads = new EventBeanThreads(_info);
  }

  @Override
  public Logger getRuntimeLogLogger()
  {
    return info.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT);
  }

  @Override
  public void setPollTimeInterval(long timeInterval)
  {
    // The interval is in milliseconds. Zero or a negative value disables polling.
    if (timeInterval > 0)
    {
      // For example, 60000 schedules the bean's poll every minute on the holder's poller.
      poll().every(Duration.ofMillis(timeInterval));
    }
    else
    {
      poll().disable();
    }
  }

  @Override
  public IPoller poll()
  {
    return info.getEventBeanHolder().getPoller();
  }

  @Override
  public EventBeanThreads threads()
  {
    return threads;
  }

  public IntermediateEventFiringResult fireProcessIntermediateEvent(String eventId, Object resultObject, @SuppressWarnings("hiding") String additionalInformation)
  {
    // Keeps only the enum result and drops the event object; exceptions from the extended variant
    // pass through unchanged.
    return fireProcessIntermediateEventEx(eventId, resultObject, additionalInformation).getFiringResult();
  }

  @Override
  public IProcessIntermediateEventFiringResult fireProcessIntermediateEventEx(String eventId, Object resultObject, @SuppressWarnings("hiding") String additionalInformation)
  {
    IntermediateEventFiringResult result = null;
    // Taken before the firing, so both the success record and the error record carry the moment
    // the attempt began, not when it ended.
    Date firingTimestamp = new Date();
    try
    {
      IIntermediateEvent intermediateEvent =
              info
                      .getWorkflowContext()
                      .fireIntermediateEvent(info.getIntermediateEventElement(),
                              eventId,
                              resultObject,
                              additionalInformation);

      // Maps the event's state after firing to a result. WAITING counts as impossible here, and
      // its AssertionError is logged and wrapped as a PersistencyException by the Throwable branch
      // below.
      switch (intermediateEvent.getState())
      {
      case WAITING:
        throw new AssertionError("Illegal state"); //$NON-NLS-1$
      case PROCESSED:
        result = IntermediateEventFiringResult.PROCESSED;
        break;
      case PENDING:
        result = IntermediateEventFiringResult.PENDING;
        break;
      case TIMEOUTED:
        // A timed-out event is classified by its configured timeout action: DESTROY_TASK means not
        // processed, CONTINUE_WITHOUT_EVENT means processed without the event, and NOTHING is
        // rejected like WAITING.
        switch (intermediateEvent.getTimeoutAction())
        {
        case DESTROY_TASK:
          result = IntermediateEventFiringResult.TIMEOUTED_NOT_PROCESSED;
          break;
        case CONTINUE_WITHOUT_EVENT:
          result = IntermediateEventFiringResult.TIMEOUTED_PROCESSED_WITHOUT_EVENT;
          break;
        case NOTHING:
          throw new AssertionError("Illegal state"); //$NON-NLS-1$
        }
        break;
      case TIMEOUTED_AND_PROCESSED:
        result = IntermediateEventFiringResult.TIMEOUTED_PROCESSED;
        break;
      case CANCELED:
        result = IntermediateEventFiringResult.CANCELED_NOT_PROCESSED;
        break;

      }
      assert result != null : "Variable result must not be null";

      // Reached only on success; it updates the firing history, the last-firing timestamp and the
      // holder's log before the result is wrapped with the event.
      info.logFiring(intermediateEvent, result, eventId, resultObject, additionalInformation, firingTimestamp);

      return new ProcessIntermediateEventFiringResult(result, intermediateEvent);
    }
    catch (PersistencyException ex)
    {
      firingErrors.increase();
      // log error
      String processElementId;
      // The element id lookup can itself fail; the "?" placeholder lets the error still be logged
      // and rethrown instead of being hidden by a second exception.
      try
      {
        processElementId = info.getProcessElementId();
      }
      catch (PersistencyException ex2)
      {
        processElementId = "?";
      }
      info.logFiringError(eventId, resultObject, additionalInformation, firingTimestamp, ex);
      getRuntimeLogLogger().error(
              "Could not process intermediate event [eventId={0} additionalInfo={1} resultObject={2}] fired by intermediate event bean [name={3}, class={4} processElementId={5}]",
              ex,
              eventId,
              additionalInformation,
              resultObject,
              info.getEventBeanHolder().getName(),
              info.getEventBeanHolder().getEventBean().getClass(),
              processElementId);
      // Rethrown as is, so callers see the original persistence error; every other throwable is
      // wrapped below.
      throw ex;
    }
    catch (Throwable ex)
    {
      firingErrors.increase();
      // log error
      String processElementId;
      try
      {
        processElementId = info.getProcessElementId();
      }
      catch (PersistencyException ex2)
      {
        processElementId = "?";
      }
      info.logFiringError(eventId, resultObject, additionalInformation, firingTimestamp, ex);
      getRuntimeLogLogger().error(
              "Could not process intermediate event [eventId={0} additionalInfo={1} resultObject={2}] fired by intermediate event bean [name={3}, class={4} processElementId={5}]",
              ex,
              eventId,
              additionalInformation,
              resultObject,
              info.getEventBeanHolder().getName(),
              info.getEventBeanHolder().getEventBean().getClass(),
              processElementId);
      // Wraps any other failure from the try block, including the AssertionErrors above, so those
      // failures reach callers as a PersistencyException with the original as cause.
      throw new PersistencyException(ex);
    }
    finally
    {
      firings.increase();
    }
  }

  @Override
  public <T> T executeAsSystem(Callable<T> callable) throws Exception
  {
    return Sudo.call(callable);
  }

  @Override
  public IServerExtension getServerExtension(String serverExtensionIdentifier)
  {
    // Searches the registered server extensions in order and returns the first with an equal
    // identifier; any error during lookup is swallowed, so a failure looks the same as "not found"
    // and yields null.
    try
    {
      for (IServerExtension serverExtension : info.getEngine().getManager().getExtensionPointManager().getExtensions(IServerExtension.class))
      {
        if (serverExtension.getIdentifier().equals(serverExtensionIdentifier))
        {
          return serverExtension;
        }
      }
    }
    catch (Throwable ex)
    {
      // no extension available
    }
    return null;
  }

  @Override
  public IIntermediateEventElement getIntermediateEventElement()
  {
    return info.getIntermediateEventElement();
  }

}
