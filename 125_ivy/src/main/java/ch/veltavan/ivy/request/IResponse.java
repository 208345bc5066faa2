package ch.veltavan.ivy.request;

import ch.veltavan.ivy.request.impl.ResponseContext;

import java.util.Iterator;
import java.util.Map;

/**
 * The response to an {@link IRequest}; it carries result parameters and a content type.
 */
public interface IResponse
{
  /**
   * @param paramName name of the parameter
   * @return the value of the parameter, or null
   */
  Object getParameter(String paramName);

  /**
   * @param paramName name of the parameter
   * @param paramValue the new value
   */
  void setParameter(String paramName, Object paramValue);

  /**
   * @return the names of the parameters of this response
   */
  Iterator<String> getParameterNames();

  /**
   * @return the parameters of this response
   */
  Map<String, Object> getParameters();

  /**
   * @return the response this response was created for, or null
   */
  IResponse getParentResponse();

  /**
   * @return the content type of this response
   */
  String getContentType();

  /**
   * @return a new response for a nested request
   */
  IResponse createChildResponse();

  /**
   * @return the response the current thread writes, or null if there is none
   */
  static IResponse current()
  {
    return ResponseContext.get();
  }
}
