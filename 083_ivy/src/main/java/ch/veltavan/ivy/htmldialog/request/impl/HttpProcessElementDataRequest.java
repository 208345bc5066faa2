/*
 * Pairs an existing HTTP process request with a process data object. It copies the servlet
 * request, version, path, parameters, task, session and identifier through the constructor taking
 * a request id, so it stands for the same request and is never a new start.
 */
package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.htmldialog.request.IHttpProcessElementDataRequest;

public class HttpProcessElementDataRequest extends HttpProcessRequest implements IHttpProcessElementDataRequest
{
  private Object processData;

  /**
   * For internal use only.
   */
  HttpProcessElementDataRequest(HttpProcessRequest httpProcessRequest, Object processData)
  {
    // Passing the identifier instead of a caller keeps the same request id rather than creating a
    // child request.
    super(httpProcessRequest.getHttpServletRequest(), httpProcessRequest.getProcessModelVersion(), httpProcessRequest.getRequestPath(),
    	  httpProcessRequest.getParameters(), httpProcessRequest.getTask(), httpProcessRequest.getSession(), httpProcessRequest.getIdentifier());

    this.processData = processData;
  }

  @Override
  public Object getProcessData()
  {
    return processData;
  }
}
