/*
 * Simple response holding its own parameter map and a link to a parent response. Parameters are
 * never inherited from the parent. The content type is: it is looked up along the parent chain and
 * is "text/plain" at the root.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Response implements IResponse
{
  private final Map<String, Object> parameters = new HashMap<>();
  private IResponse parentResponse = null;

  @Override
  public Object getParameter(String paramName)
  {
    return parameters.get(paramName);
  }

  @Override
  public void setParameter(String paramName, Object paramValue)
  {
    parameters.put(paramName, paramValue);
  }

  @Override
  public Iterator<String> getParameterNames()
  {
    return parameters.keySet().iterator();
  }
  
  public static void pushResponse(IResponse response)
  {
    ResponseContext.push(response);
  }

  protected void popContext()
  {
    ResponseContext.pop();
  }

  public void setParentResponse(IResponse parent)
  {
    this.parentResponse = parent;
  }
  
  /**
   * Only Response instances may be passed; any other IResponse fails the cast.
   */
  public static void popResponse(IResponse response)
  {
    ((Response) response).popContext();
  }  
  
  @Override
  public IResponse getParentResponse()
  {
    return this.parentResponse;
  }
  
  @Override
  public String getContentType()
  {
    return parentResponse != null ? parentResponse.getContentType() : "text/plain";
  }
  
  @Override
  public Map<String, Object> getParameters()
  {
    // A read-only snapshot, so later setParameter calls do not show up in a map already returned.
    return Collections.unmodifiableMap(new HashMap<>(parameters));
  }
  
  @Override
  public IResponse createChildResponse()
  {
    // The child has no parent until it is pushed through ResponseContext, which sets it.
    return new Response();
  }

}
