/*
 * Base of all requests. It holds a request path and a private copy of the parameters, links each
 * request to the one that was current when it was pushed, and ties request scope to the thread.
 * Pushing records the parent, pushes the scope, assigns a thread-wide request id and opens a
 * tracing span. Popping runs lifecycle listeners around closing the span and popping the scope.
 * The first request pushed on a thread creates the thread's request id and removes it when popped,
 * while nested requests reuse it.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.CrossSiteScriptingUtil;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestLifecycleListener;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.di.scope.IvyScopeRequest;
import ch.veltavan.ivy.request.internal.RequestSpan;
import ch.veltavan.log.Logger;
import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public abstract class Request extends IvyScopeRequest implements IRequest, IContextRequest
{
  private static final Logger LOGGER = Logger.getPackageLogger(Request.class);

  /**
   * Holds one id per thread; set by the outermost push and read by every nested push.
   */
  private static final IIvyThreadLocal<String> topLevelRequestId = IvyThreadContext.<String> createNewIvyThreadLocal("requestId", true);
  private final String requestPath;
  private final Map<String, Object> parameters;
  private IRequest parentRequest;
  private String displayString;
  /**
   * True only for the request whose push created the thread's id, so only that request removes it
   * on pop.
   */
  private boolean removeTopLevelRequestId;
  /**
   * Copied from the thread at push time; null until the request is pushed.
   */
  private String requestId;

  /**
   * Created on the first added listener. Being a set, a listener added twice is called once, in no
   * guaranteed order; it is reset to null after post-destroy listeners run.
   */
  private Set<IRequestLifecycleListener> lifecycleListeners;
  private final RequestSpan span = new RequestSpan(this);

  protected Request(String requestPath, Map<String, Object> parameters)
  {
    this.requestPath = requestPath;
    // Copied so later changes to the caller's map do not reach this request, and setParameter does
    // not write into it.
    this.parameters = new HashMap<>(parameters);
  }

  @Override
  public String getRequestPath()
  {
    return requestPath;
  }

  @Override
  public String getRequestId()
  {
    return this.requestId;
  }

  @Override
  public Object getParameter(String paramName)
  {
    // The parent is consulted only when the key is absent. A key mapped to null returns null
    // without asking the parent.
    if (!parameters.containsKey(paramName))
    {
      return parentRequest == null ? null : parentRequest.getParameter(paramName);
    }
    return parameters.get(paramName);
  }

  @Override
  public Object getLocalParameter(String paramName)
  {
    return parameters.get(paramName);
  }

  @Override
  public String[] getParameterValues(String paramName)
  {
    // Unlike getParameter, this reads only this request's own parameters. A non-string value is
    // wrapped through toString, for example Integer 5 gives a one-element array holding "5".
    Object value = parameters.get(paramName);
    if (value == null)
    {
      return null;
    }

    if (value instanceof String[])
    {
      return (String[]) value;
    }
    else if (value instanceof String)
    {
      return new String[] { (String) value };
    }
    else
    {
      return new String[] { value.toString() };
    }
  }

  @Override
  public String getFirstParameter(String paramName)
  {
    // Uses getParameter, so parents are searched too. An empty array gives null, and an array of
    // "a" and "b" gives "a".
    Object value = getParameter(paramName);
    if (value == null)
    {
      return null;
    }

    if (value instanceof String[])
    {
      if (((String[]) value).length > 0)
      {
        return ((String[]) value)[0];
      }
      else
      {
        return null;
      }
    }
    else if (value instanceof String)
    {
      return (String) value;
    }
    else
    {
      return value.toString();
    }
  }

  @Override
  public String getFirstParameterXssAware(String paramName)
  {
    String rawParameter = getFirstParameter(paramName);
    if (rawParameter == null)
    {
      return null;
    }
    else
    {
      return CrossSiteScriptingUtil.xssAware(rawParameter);
    }
  }

  @Override
  public Iterator<String> getParameterNames()
  {
    return parameters.keySet().iterator();
  }

  @Override
  public Map<String, Object> getParameters()
  {
    // Returns the live local map, so changes through it are seen by getParameter.
    return parameters;
  }

  @Override
  public void setParameter(String name, Object value)
  {
    if (name == null)
    {
      throw new IllegalArgumentException("Parameter name must not be null");
    }
    parameters.put(name, value);
  }

  @Override
  public IRequest getParentRequest()
  {
    return this.parentRequest;
  }

  public <T> T getParentRequest(Class<T> requestType)
  {
    IRequest request = parentRequest;
    while (request != null)
    {
      // Checks ancestors only, beginning with the direct parent, and returns the first one whose
      // class is the given type or a subtype of it.
      if (requestType.isAssignableFrom(request.getClass()))
      {
        return (T) request;
      }
      request = request.getParentRequest();
    }
    return null;
  }

  @Override
  public IRequest getRootRequest()
  {
    if (parentRequest != null)
    {
      return parentRequest.getRootRequest();
    }
    else
    {
      return this;
    }
  }

  @Override
  public void pushContext()
  {
    // Read before super.pushContext, so the request current at that moment, the enclosing one,
    // becomes the parent.
    this.parentRequest = current();
    super.pushContext();

    // No id on this thread yet means this is the outermost request: it creates the id and takes
    // responsibility for removing it.
    if (topLevelRequestId.get() == null)
    {
      setNextRequestIdToThreadContext(Optional.empty());
      removeTopLevelRequestId = true;
    }
    else
    {
      removeTopLevelRequestId = false;
    }

    this.requestId = topLevelRequestId.get();
    // Opened after the id is known, so the span can see this request's id.
    span.open();
  }

  @Override
  public void popContext()
  {
    // Pre-destroy listeners run while the request is still pushed and before the span closes.
    invokePreDestroyListeners();
    span.close();
    super.popContext();
    if (removeTopLevelRequestId)
    {
      removeRequestIdFromThreadContext();
    }
    invokePostDestroyListeners();
  }

  private void invokePreDestroyListeners()
  {
    if (lifecycleListeners != null)
    {
      for (IRequestLifecycleListener listener : lifecycleListeners)
      {
        try
        {
          listener.preDestroy(this);
        }
        catch (Throwable ex)
        {
          // A failing pre-destroy listener is logged and the rest still run.
          LOGGER.warn("Error during execution of predestroy listener.", ex);
        }
      }
    }
  }

  private void invokePostDestroyListeners()
  {
    if (lifecycleListeners != null)
    {
      for (IRequestLifecycleListener listener : lifecycleListeners)
      {
        // Exceptions here propagate out of popContext. By then the scope is popped, but the
        // listener set is left in place.
        listener.postDestroy(this);
      }
      this.lifecycleListeners = null;
    }
  }

  /**
   * @return the current request, or null if the current scope request is no {@link IRequest}
   */
  public static IRequest current()
  {
    var currentIvyScopeRequest = ch.veltavan.ivy.request.di.scope.RequestContext.current();
    if (currentIvyScopeRequest instanceof IRequest)
    {
      return (IRequest) currentIvyScopeRequest;
    }
    return null;
  }

  public static void pushRequest(IContextRequest request)
  {
    request.toString(); // label the request context earlier with a display
                        // string
    request.pushContext();
  }

  public static void popRequest(IContextRequest request)
  {
    request.popContext();
  }

  @Override
  public final String toString()
  {
    // Computed once and cached, so later changes to case, task or path do not alter the logged
    // label.
    if (this.displayString == null)
    {
      this.displayString = getDisplayString();
    }
    return this.displayString;
  }

  /**
   * called once by {@link #toString()} for the logging displaystring of this request
   * 
   * @return the logging display string of this request
   */
  protected abstract String getDisplayString();

  /**
   * Sets the next request ID to the current thread context. Such request ID is accepted only once in top-level
   * request's context.
   * 
   * @param propagatedTraceId trace ID that was possibly propagated from a parent process. If it's not present, the
   *        method creates a new one
   * @throws IllegalStateException when the method is called for the second time without removing any already set
   *         request ID
   */
  public static void setNextRequestIdToThreadContext(Optional<String> propagatedTraceId)
  {
    // Prevents overwriting an id that an outer request still owns.
    if (topLevelRequestId.get() != null)
    {
      throw new IllegalStateException("Request id was already set to thread context");
    }

    // The propagated id is used when present, otherwise a fresh id from RequestFactory.
    topLevelRequestId.set(propagatedTraceId.orElse(RequestFactory.nextId()));
  }

  public static void removeRequestIdFromThreadContext()
  {
    // Removing twice, or without a prior set, fails the same way.
    if (topLevelRequestId.get() == null)
    {
      throw new IllegalStateException("Request id was never set to thread context");
    }

    topLevelRequestId.remove();
  }

  @Override
  public void addRequestLifecycleListener(IRequestLifecycleListener listener)
  {
    // Lazy creation keeps requests without listeners free of a set.
    if (lifecycleListeners == null)
    {
      lifecycleListeners = new HashSet<>();
    }
    lifecycleListeners.add(listener);
  }

  @Override
  public void error(Exception ex)
  {
    // The error is recorded only on this request's tracing span.
    span.error(ex);
  }
}
