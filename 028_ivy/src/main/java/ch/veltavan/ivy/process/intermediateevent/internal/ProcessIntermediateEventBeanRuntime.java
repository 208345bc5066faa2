package ch.veltavan.ivy.process.intermediateevent.internal;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanRuntime;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventFiringResult;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Callable;

class ProcessIntermediateEventBeanRuntime implements IProcessIntermediateEventBeanRuntime
{

  private ProcessIntermediateEventBeanInfo info;


  /**
   * Counts only failed firings. The firings counter is raised in finally for every attempt, so it
   * is never below this one.
   */
  @MInclude private EventCounter firingErrors = new EventCounter("firingErrors",
          "Number of errors while firing an intermediate event.");
  @MInclude private EventCounter firings = new EventCounter("firings", "Number of fired intemediate events.");

  ProcessIntermediateEventBeanRuntime(ProcessIntermediateEventBeanInfo _info)
  {
    this.info = _info;
  }

  @Override
  public Logger getRuntimeLogLogger()
  {
    return info.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT);
  }

  @Override
  public void setPollTimeInterval(long timeInterval)
  {
    info.setPollTimeInterval(timeInterval);
  }

  @Override
  public IntermediateEventFiringResult fireProcessIntermediateEvent(String eventId, Object resultObject, @SuppressWarnings("hiding") String additionalInformation)
  {
    // Discards the intermediate event and keeps only the mapped result.
    return fireProcessIntermediateEventEx(eventId, resultObject, additionalInformation).getFiringResult();
  }

  @Override
  public IProcessIntermediateEventFiringResult fireProcessIntermediateEventEx(String eventId, Object resultObject, @SuppressWarnings("hiding") String additionalInformation)
  {
    IntermediateEventFiringResult result = null;
    // Taken before firing, so history and holder get the request time, not the completion time.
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

      // Maps the workflow state to a firing result. WAITING, or TIMEOUTED with timeout action
      // NOTHING, throws AssertionError. The Throwable handler below catches it and rethrows it as
      // PersistencyException.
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
      // Checked only when assertions are enabled. Otherwise a state not handled above leaves
      // result null and it is still logged and returned.
      assert result != null : "Variable result must not be null";

      info.logFiring(intermediateEvent, result, eventId, resultObject, additionalInformation, firingTimestamp);

      return new ProcessIntermediateEventFiringResult(result, intermediateEvent);
    }
    catch (PersistencyException ex)
    {
      firingErrors.increase();
      // log error
      String processElementId;
      // Reading the id can fail for other persistence reasons. "?" keeps the error log from
      // failing as well.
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
      throw new PersistencyException(ex);
    }
    finally
    {
      firings.increase();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T executeAsSystem(Callable<T> callable) throws Exception
  {
    // The security manager's result is cast unchecked to the callable's type.
    return (T) info.getEngine().getManager().getSecurityManager().executeAsSystem(callable);
  }

  @SuppressWarnings("unchecked")
  @Override
  public IServerExtension getServerExtension(String serverExtensionIdentifier)
  {
    // Returns the first extension whose identifier equals the argument. Any failure during lookup,
    // including a null identifier on an extension, yields null just like no match.
    try
    {
      // get server extension from the extension point manager
      Iterator<IServerExtension> iter = info.getEngine().getManager().getExtensionPointManager().getExtensions(IServerExtension.class).iterator();
      IServerExtension serverExtension;
      while (iter.hasNext())
      {
        serverExtension = iter.next();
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
