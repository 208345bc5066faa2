package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.HttpResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * A {@link IResponse} to issue a redirect through the dialog's view handle.
 */
public class DialogResponse extends HttpResponse implements IResponse
{

  private final DialogRuntime dialogRuntime;
  private boolean redirectAlreadySent = false;

  /**
   * Creates a new response
   * 
   * @param httpResponse the actual http servlet response to hold (wrap) 
   * @param dialogRuntime the {@link DialogRuntime} whose view handle sends redirects
   */
  public DialogResponse(HttpServletResponse httpResponse, DialogRuntime dialogRuntime)
  {
    super(httpResponse);
    this.dialogRuntime = dialogRuntime;
  }

  @Override
  public void sendRedirect(String redirectUri) throws IOException
  {
    IResponse parentResponse = getParentResponse();
    // Redirects are handed up to the nearest non-dialog ancestor, so that response's flag governs
    // the whole chain.
    if (parentResponse instanceof DialogResponse)
    {
      ((DialogResponse)parentResponse).sendRedirect(redirectUri);
    }
    else
    {
      // send only one redirect per response
      if (!redirectAlreadySent)
      {
        dialogRuntime.getViewHandle().sendRedirect(redirectUri, getHttpServletResponse());
        // Set only after sending. If sendRedirect throws, a later call tries again.
        redirectAlreadySent = true;
      }
    }
  }

  @Override
  public IResponse createChildResponse()
  {
    // The child shares the servlet response and runtime but starts with its own redirect flag.
    return new DialogResponse(getHttpServletResponse(), dialogRuntime);
  }

}
