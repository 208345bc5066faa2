/*
 * Finds rich dialog method-call events stored in the parameters of process requests and walks up
 * the request chain with them. With these lookups callers check whether a method process is
 * unfinished or suspended, mark every enclosing method event with a suspension signal, and clear
 * the NOT_SUSPENDED marker from a whole chain.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.ProcessRequest;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent.RdRegularMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.scripting.restricted.resume.SuspendedMethodCallSignal;
import ch.veltavan.log.Logger;

import java.util.Map;

public final class SuspensionUtil
{
  private static final Logger LOGGER = Logger.getClassLogger(SuspensionUtil.class);
  
  public static boolean isInsideUnfinishedMethodProcess(IProcessRequest request)
  {
    // True only when the nearest request in the chain that carries a method event has that event
    // in a state other than FINISHED.
    EventObjects eo = getMethodEventObjects(request);
    if (eo != null && eo.methodEvent.getState() != RdMethodCallEvent.MethodState.FINISHED)
    {
      return true;
    }
    return false;
  }
  
  /**
   * 
   * @param request - The request to obtain the event objects of.
   * @return The event objects, or null if the process was no method invocation.
   */
  public static EventObjects getMethodEventObjects(IProcessRequest request)
  {
    IProcessRequest nextRequest = request;
    // Go up the request chain
    while (nextRequest != null)
    {
      EventObjects eo = getMethodEventObjects(nextRequest.getParameters());
      if (eo != null)
      {
        // The request is filled in here, so the map-based overload returns it as null.
        eo.request = nextRequest;
        return eo;
      }
      IRequest requestParent = nextRequest.getParentRequest();
      // The walk goes on only while the parent is a ProcessRequest; any other parent, or none,
      // ends the search with null.
      if(requestParent instanceof ProcessRequest)
      {
        nextRequest = (IProcessRequest) requestParent;
      }
      else
      {
        break;
      }
    }

    return null;
  }
  
  public static EventObjects getMethodEventObjects(Map<String, Object> params)
  {
    // Only a UlcRuntimeEvent whose source is an RdRegularMethodCallEvent counts; an absent value
    // or any other type gives null.
    return expandParam(params.get("ch.veltavan.ivy.richdialog.UlcWidgetEvent"));
  }

  private static EventObjects expandParam(Object param)
  {
    if (param instanceof UlcRuntimeEvent)
    {
      UlcRuntimeEvent runtimeEvent = (UlcRuntimeEvent) param;
      if (runtimeEvent.getSourceEvent() instanceof RdRegularMethodCallEvent)
      {
        RdRegularMethodCallEvent methodEvent = (RdRegularMethodCallEvent) runtimeEvent.getSourceEvent();

        return new EventObjects(runtimeEvent, methodEvent);
      }
    }
    return null;
  }
  
  private SuspensionUtil()
  {
  }

  public static boolean wasSuspended(IProcessRequest nextRequest)
  {
    // The first check guarantees that the lookup in the second returns non-null, so the
    // dereference cannot fail.
    if (SuspensionUtil.isInsideUnfinishedMethodProcess(nextRequest)
            && SuspensionUtil.getMethodEventObjects(nextRequest).methodEvent.wasSuspended())
    {
      return true;
    }
    return false;
  }

  /**
   * A mutable holder; request stays null unless the request-chain overload filled it in.
   */
  public static class EventObjects
  {
    public UlcRuntimeEvent widgetEvent;
    public RdRegularMethodCallEvent methodEvent;
    public IProcessRequest request;
    
    public EventObjects(UlcRuntimeEvent we, RdRegularMethodCallEvent me)
    {
      widgetEvent = we;
      methodEvent = me;
    }
  }

  public static void markSuspendedMethod(IProcessRequest nextRequest, SuspendedMethodCallSignal signal)
  {
    // Walks up from the nearest method event and marks each unsuspended one by setting the signal
    // as its error. Events that are already suspended are only logged, and a FINISHED event
    // throws, leaving the events marked before it marked.
    assert SuspensionUtil.isInsideUnfinishedMethodProcess(nextRequest) : "Can only mark method processes as suspended";
    IProcessRequest request = nextRequest;
    EventObjects eo = getMethodEventObjects(request);
    assert eo.methodEvent != null : "At least one method event must exist for a method process request";
    
    while (eo != null)
    {
      if (eo.methodEvent.getState() == RdMethodCallEvent.MethodState.FINISHED)
      {
        throw new IllegalStateException("Methods must not have unconsumed results at time of suspension.");
      }
      
      if (!eo.methodEvent.wasSuspended())
      {
        eo.methodEvent.setError(signal);
        LOGGER.debug("Marked method event [{0}] with suspension signal.", new Object[]{eo.methodEvent});
      }
      else if (LOGGER.isDebugEnabled())
      {
        LOGGER.debug("Method event [{0}] is already marked. Resume data is: {1}", new Object[]{eo.methodEvent, eo.methodEvent
                .peekResumeData()});
      }
      
      IRequest requestParent = eo.request.getParentRequest();
      if (requestParent instanceof IProcessRequest)
      {
        // This lookup itself climbs further, so ancestor requests without a method event are
        // skipped, and the walk ends when none is left.
        eo = getMethodEventObjects((IProcessRequest) requestParent);
      }
      else
      {
        break;
      }
    }
  }

  public static void removeSuspensionMarkers(IRequest request)
  {
    IRequest r = request;
    while (r != null)
    {
      // Removes the marker from every request up to the root of the chain; a null request does
      // nothing.
      r.getParameters().remove("ch.veltavan.ivy.process.suspension.NOT_SUSPENDED");
      r = r.getParentRequest();
    }
  }
}
