package ch.veltavan.ivy.request;

import ch.veltavan.ivy.request.impl.Request;

import java.util.Iterator;
import java.util.Map;

/**
 * A request to the engine. Its parameters fall back to those of its parent request; all nested
 * requests of one thread share the request id of the outermost request.
 */
public interface IRequest
{
  /**
   * @return the path of this request
   */
  String getRequestPath();

  /**
   * @return the id of the outermost request on the thread, shared by all nested requests
   */
  String getRequestId();

  /**
   * @param paramName name of the parameter
   * @return the value of the parameter, or the parent request's value if this request does not hold
   *         the parameter
   */
  Object getParameter(String paramName);

  /**
   * @param paramName name of the parameter
   * @return the value of the parameter held by this request itself, without the parent's fallback
   */
  Object getLocalParameter(String paramName);

  /**
   * @param paramName name of the parameter
   * @return all values of the parameter held by this request, or null if there is none
   */
  Object[] getParameterValues(String paramName);

  /**
   * @param paramName name of the parameter
   * @return the first value of the parameter as string, or null if there is none
   */
  String getFirstParameter(String paramName);

  /**
   * @param paramName name of the parameter
   * @return the first value of the parameter as string, or null if there is none
   * @throws RuntimeException if the value could inject markup or script into a page
   */
  String getFirstParameterXssAware(String paramName);

  /**
   * @return the names of the parameters held by this request
   */
  Iterator<String> getParameterNames();

  /**
   * @return the parameters held by this request
   */
  Map<String, Object> getParameters();

  /**
   * @param name name of the parameter
   * @param value the new value
   */
  void setParameter(String name, Object value);

  /**
   * @return the request that was current when this request was started, or null
   */
  IRequest getParentRequest();

  /**
   * @return the outermost request of the chain of parent requests, this request if it has no parent
   */
  IRequest getRootRequest();

  /**
   * @return the request the current thread works on, or null if there is none
   */
  static IRequest current()
  {
    return Request.current();
  }
}
