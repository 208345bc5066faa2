/*
 * Sends an HTTP redirect to the auto-dialog page, passing the process element id and the task UUID
 * of the request as query parameters. Request and response must both be the HTTP variants;
 * otherwise openAutoDialog throws IllegalStateException before anything is sent.
 */
package ch.veltavan.ivy.dialog.execution.processhook;

import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;

import java.io.IOException;

public class AutoDialogCreator
{
  private final String processElementId;
  private final IProcessRequest request;
  private final IResponse response;

  public AutoDialogCreator(String processElementId, IProcessRequest request, IResponse response)
  {
    this.processElementId = processElementId;
    this.request = request;
    this.response = response;
  }

  public void openAutoDialog() throws IOException
  {
    if (!(response instanceof IHttpResponse))
    {
      throw new IllegalStateException("Response must be an IHttpResponse but was "+response.getClass());
    }
    if (!(request instanceof IHttpRequest))
    {
      throw new IllegalStateException("Request must be an IHttpProcessModelVersionRequest but was "+request.getClass());
    }

    // Example: context path "/app" and element id "E1" give
    // "/app/faces/default/auto-dialog.xhtml?elementId=E1&taskId=" followed by the task UUID.
    String contextPath = request.getApplication().getContextPath();
    ((IHttpResponse)response).sendRedirect(contextPath+"/faces/default/auto-dialog.xhtml?elementId="+processElementId+"&taskId="+request.getTask().uuid());
  }

}
