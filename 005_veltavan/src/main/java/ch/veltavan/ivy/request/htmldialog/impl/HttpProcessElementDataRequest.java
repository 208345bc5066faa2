/*
 * Wraps an existing HTTP process request together with one extra data object that process elements
 * can read through getProcessData.
 */
package ch.veltavan.ivy.request.htmldialog.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.htmldialog.request.IHttpProcessElementDataRequest;

public class HttpProcessElementDataRequest extends HttpProcessRequest implements IHttpProcessElementDataRequest
{
  private final Object processData;

  HttpProcessElementDataRequest(HttpProcessRequest request, Object processData)
  {
    // Copies the servlet request, project, path, parameters, task, session and identifier from the
    // given request, so the wrapper reports the same request id as the request it was made from.
    super(request.getHttpServletRequest(), Project.of(request.project()), request.getRequestPath(), request.getParameters(), request.getTask(), request.getSession(), request.getIdentifier());

    this.processData = processData;
  }

  @Override
  public Object getProcessData()
  {
    return processData;
  }

}
