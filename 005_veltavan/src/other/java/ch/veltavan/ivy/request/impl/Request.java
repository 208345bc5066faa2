/*
 * Base for requests that carry a path and their own parameter map, link to the request that was
 * active when they were pushed, and attach themselves to the thread context. On push, the first
 * request on a thread without an id creates the id and takes charge of removing it, and nested
 * requests reuse that top-level id. A tracing span is opened on push and closed on pop. Lifecycle
 * listeners get preDestroy before the span closes and postDestroy after the scope pop and id
 * removal, and are then dropped. Only getParameter and getFirstParameter fall back to the parent
 * chain.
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
  private static final IIvyThreadLocal<String> topLevelRequestId = IvyThreadContext.createNewIvyThreadLocal("requestId", true);
  
  private final String requestPath;
  private final Map<String, Object> parameters;
  private IRequest parentRequest;
  private String displayString;
  private boolean removeTopLevelRequestId;
  private String requestId;
  private Set<IRequestLifecycleListener> lifecycleListeners;
  private final RequestSpan span = new RequestSpan(this);
  
  protected Request(String requestPath, Map<String, Object> parameters)
  {
    this.requestPath = requestPath;
    // The map is copied, so setParameter never changes the caller's map. A null map fails here.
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
    return requestId;
  }

  @Override
  public Object getParameter(String paramName)
  {
    // containsKey is checked rather than the value, so a name mapped to null locally hides the
    // parent's value and returns null.
    if (!parameters.containsKey(paramName))
    {
      return (parentRequest == null) ? null : parentRequest.getParameter(paramName);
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
    // Reads only local parameters, with no parent fallback. A String gives a one-element array,
    // any other non-array object gives its toString(), and a missing name gives null.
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

    return new String[] { value.toString() };
  }

  @Override
  public String getFirstParameter(String paramName)
  {
    Object value = getParameter(paramName);
    if (value == null)
    {
      return null;
    }
    // An empty array counts as absent and gives null.
    if (value instanceof String[])
    {
      if (((String[]) value).length > 0)
      {
        return ((String[]) value)[0];
      }
      return null;
    }
    else if (value instanceof String)
    {
      return (String) value;
    }
    return value.toString();
  }

  @Override
  public String getFirstParameterXssAware(String paramName)
  {
    String rawValue = getFirstParameter(paramName);
    if (rawValue == null)
    {
      return null;
    }
    return CrossSiteScriptingUtil.xssAware(rawValue);
  }

  @Override
  public Iterator<String> getParameterNames()
  {
    // Iterates the live local key set and excludes parent parameters.
    return parameters.keySet().iterator();
  }

  @Override
  public Map<String, Object> getParameters()
  {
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
    return parentRequest;
  }

  public <T> T getParentRequest(Class<T> requestType)
  {
    // The search starts at the parent, never at this request, and returns the nearest ancestor
    // assignable to the type, or null.
    IRequest request = parentRequest;
    while (request != null)
    {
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
    return this;
  }
  
  @Override
  public void pushContext()
  {
    // The active request is read before super.pushContext makes this one current, so the parent is
    // the outer request or null.
    this.parentRequest = current();
    super.pushContext();
    // Only the request that created the thread's id removes it on pop, so nested requests keep the
    // outer id alive.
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
    this.span.open();
  }
  
  @Override
  public void popContext()
  {
    // Pre-destroy listeners still run inside this request's span and scope, before either is
    // closed.
    this.invokePreDestroyListeners();
    this.span.close();
    super.popContext();

    if (removeTopLevelRequestId)
    {
      removeRequestIdFromThreadContext();
    }
    this.invokePostDestroyListeners();
  }
  
  private void invokePreDestroyListeners()
  {
    if (lifecycleListeners == null)
    {
      return;
    }
    for (IRequestLifecycleListener listener : lifecycleListeners)
    {
      try
      {
        listener.preDestroy(this);
      }
      catch (Throwable ex)
      {
        // One failing listener is logged, and the others still run.
        LOGGER.warn("Error during execution of predestroy listener.", ex);
      }
    }
  }

  private void invokePostDestroyListeners()
  {
    if (lifecycleListeners == null)
    {
      return;
    }
    for (IRequestLifecycleListener listener : lifecycleListeners)
    {
      // Unlike preDestroy, an exception here reaches the caller and skips the remaining listeners
      // and the reset below.
      listener.postDestroy(this);
    }
    lifecycleListeners = null;
  }

  public static IRequest current()
  {
    IvyScopeRequest currentIvyScopeRequest = ch.veltavan.ivy.request.di.scope.RequestContext.current();
    // Returns null when no scope is active or the active scope is not an IRequest.
    if (currentIvyScopeRequest instanceof IRequest)
    {
      return (IRequest) currentIvyScopeRequest;
    }
    return null;
  }
  
  public static void pushRequest(IContextRequest request)
  {
    // Calling toString caches the display text before this request becomes the current one.
    request.toString();
    request.pushContext();
  }

  public static void popRequest(IContextRequest request)
  {
    request.popContext();
  }
  
  /**
   * @return request's descriptive text, cached by {@link #toString()}
   */
  protected abstract String getDisplayString();

  @Override
  public final String toString()
  {
    // The text is computed once and then reused. If getDisplayString returns null, it is computed
    // again on the next call.
    if (this.displayString == null)
    {
      this.displayString = getDisplayString();
    }
    return this.displayString;
  }

  public static void setNextRequestIdToThreadContext(Optional<String> propagatedTraceId)
  {
    if (topLevelRequestId.get() != null)
    {
      // Setting the id twice without removing it is rejected, so an id cannot be silently
      // replaced.
      throw new IllegalStateException("Request id was already set to thread context");
    }
    // A propagated trace id is used as given, and otherwise a new id comes from RequestFactory.
    topLevelRequestId.set(propagatedTraceId.orElse(RequestFactory.nextId()));
  }
  
  public static void removeRequestIdFromThreadContext()
  {
    if (topLevelRequestId.get() == null)
    {
      throw new IllegalStateException("Request id was never set to thread context");
    }
    topLevelRequestId.remove();
  }

  @Override
  public void addRequestLifecycleListener(IRequestLifecycleListener listener)
  {
    // The set is created lazily and cleared after postDestroy. Adding the same listener twice
    // keeps only one entry.
    if (lifecycleListeners == null)
    {
      lifecycleListeners = new HashSet<>();
    }
    lifecycleListeners.add(listener);
  }
  
  @Override
  public void error(Exception ex)
  {
    this.span.error(ex);
  }
}
