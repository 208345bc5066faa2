package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import javax.faces.application.ViewExpiredException;
import javax.servlet.http.HttpServletRequest;

/**
 * Resolves a dialog runtime for instance URLs by scanning the request path. When no runtime is
 * found, AJAX requests return null, so the base class takes its fallback branch, and every other
 * request raises ViewExpiredException.
 */
public class IvyFacesInstanceFilter extends IvyFacesFilter
{

  private static final String PARTIAL_AJAX = "partial/ajax";
  private static final String PARTIAL_AJAX_REQ = "javax.faces.partial.ajax";

  @Override
  public DialogRuntime getDialogRuntime(HttpRequestContext requestContext) throws Exception
  {
    JsfInstanceViewPathScanner scanner = JsfInstanceViewPathScanner.scan(requestContext);
    DialogRuntime dialogRuntime = scanner.getDialogRuntimeOrNull();
    if(dialogRuntime != null)
    {
      return dialogRuntime;
    }
    
    if(isAjaxRequest(requestContext.request()))
    {
      return null;
    }
    // The message carries the internal view path the scanner derived, not a separate id.
    throw new ViewExpiredException("Dialog instance with id " 
          + scanner.getInternalViewPath() + " is not available any more", null);
  }

  /**
   * Either parameter being present counts, whatever its value, including an empty one.
   */
  private static boolean isAjaxRequest(HttpServletRequest request)
  {
    if (request.getParameter(PARTIAL_AJAX) != null
            || request.getParameter(PARTIAL_AJAX_REQ) != null)
    {
      return true;
    }
    return false;
  }

}
