/*
 * Sends redirects for dialog responses through the dialog's view handle instead of the plain
 * servlet response. Child responses share the servlet response and runtime, and a redirect climbs
 * the parent chain so it is sent by the outermost dialog response.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.HttpResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class DialogResponse extends HttpResponse implements IResponse
{
  private DialogRuntime dialogRuntime;

  public DialogResponse(HttpServletResponse httpResponse, DialogRuntime dialogRuntime)
  {
    super(httpResponse);
    this.dialogRuntime = dialogRuntime;
  }

  @Override
  public void sendRedirect(String redirectUri) throws IOException
  {
    IResponse parentResponse = getParentResponse();
    // Recursion stops at the first ancestor whose parent is not a DialogResponse; that response's
    // runtime view handle performs the redirect.
    if (parentResponse instanceof DialogResponse)
    {
      ((DialogResponse) parentResponse).sendRedirect(redirectUri);
      return;
    }
    dialogRuntime.getViewHandle().sendRedirect(redirectUri, getHttpServletResponse());
  }

  @Override
  public IResponse createChildResponse()
  {
    // The child shares the same servlet response and runtime, so a redirect on it can be handed up
    // to this response.
    return new DialogResponse(getHttpServletResponse(), dialogRuntime);
  }

}
