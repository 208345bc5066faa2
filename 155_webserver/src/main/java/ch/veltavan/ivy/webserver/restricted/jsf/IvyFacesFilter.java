/*
 * Base for filters that bind a JSF request to a dialog runtime. doFilter wraps the servlet request
 * in XssAttackPreventingHttpRequest and continues with a context and chain built on that wrapper.
 * Subclasses supply the runtime through getDialogRuntime. With a runtime, the rest of the chain
 * runs inside a dialog request/response context, with the include path info pointing at the
 * dialog's internal view. With null, the chain runs in a plain process model version context,
 * using a JsfInstanceViewPathScanner that must already be in the request context, and is flagged
 * with status 500.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.dialog.execution.DialogRequest;
import ch.veltavan.ivy.dialog.execution.DialogResponse;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.IvyJsfViewPathHelper;
import ch.veltavan.ivy.dialog.execution.jsf.controller.XssAttackPreventingHttpRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.impl.HttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.RequestResponseContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.location.ServletGeoPositionUpdater;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import jakarta.inject.Inject;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public abstract class IvyFacesFilter extends AbstractFilter
{
  private static final String JAVAX_SERVLET_INCLUDE_PATH_INFO = "javax.servlet.include.path_info";

  @Inject
  protected IApplicationConfigurationManager applicationConfigurationManager;
  
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    HttpServletRequest wrappedHttpRequest = new XssAttackPreventingHttpRequest(requestContext.request());
    // Rebuilding the context and chain is what makes later filters and the servlet see the wrapped
    // request instead of the original.
    requestContext = HttpRequestContext.forRequestResponse(wrappedHttpRequest, requestContext.response());
    chain = new FilterChain(requestContext, chain);
    
    DialogRuntime dialogRuntime = getDialogRuntime(requestContext);
    if (dialogRuntime != null)
    {
      chainDialogRequest(requestContext, chain, dialogRuntime);
    }
    else
    {
      chainViewExpiredExceptionHandlerRequest(requestContext, chain);
    }
  }
  
  public abstract DialogRuntime getDialogRuntime(HttpRequestContext requestContext) throws Exception;

  /**
   * The runtime is exposed as a request attribute only for the duration of the chain; the finally
   * block removes it even if the chain throws.
   */
  private void chainDialogRequest(HttpRequestContext requestContext, FilterChain chain, DialogRuntime dialogRuntime)
          throws Exception
  {
    requestContext.request().setAttribute("ch.veltavan.dialog_runtime", dialogRuntime);
    DialogRequest iRequest = new DialogRequest(requestContext.request(), dialogRuntime);
    IResponse iResponse = new DialogResponse(requestContext.response(), dialogRuntime);
    updateGeoPosition(iRequest);
    
    try
    {
      new RequestResponseContext(iRequest, iResponse).executeInContext(() -> {
        setInternalViewPath(requestContext, dialogRuntime);
        chain.next();
      });
    }
    finally
    {
      requestContext.request().removeAttribute("ch.veltavan.dialog_runtime");
    }
  }

  /**
   * Uses the last path part as the file name, e.g. a path ending in form.xhtml. It runs inside the
   * dialog context, just before chain.next.
   */
  private static void setInternalViewPath(HttpRequestContext requestContext, DialogRuntime dialogRuntime)
  {
    String fileName = requestContext.path().getLastPart();
    String internalViewPath = IvyJsfViewPathHelper.getInternalViewPath(dialogRuntime, fileName);
    requestContext.request().setAttribute(JAVAX_SERVLET_INCLUDE_PATH_INFO, internalViewPath);
  }

  /**
   * Fallback when no runtime exists. The scanner, process model version and session must already
   * be in the context, otherwise getOrThrow fails. The error status attribute is set before the
   * chain runs.
   */
  private void chainViewExpiredExceptionHandlerRequest(HttpRequestContext requestContext, FilterChain chain)
          throws Exception
  {
    JsfInstanceViewPathScanner scanner = requestContext.getOrThrow(JsfInstanceViewPathScanner.class);
    requestContext.request().setAttribute(JAVAX_SERVLET_INCLUDE_PATH_INFO, scanner.getInternalViewPath());
    requestContext.request().setAttribute("javax.servlet.error.status_code", 500); 
    HttpProcessModelVersionRequest request = new HttpProcessModelVersionRequest(
            requestContext.request(), requestContext.getOrThrow(IWorkflowProcessModelVersion.class), scanner.getInternalViewPath(), requestContext.getOrThrow(ISession.class), Collections.emptyMap());
    IResponse response = ResponseFactory.createRootHttpResponse(requestContext.response());
    new RequestResponseContext(request, response).executeInContext(chain::next);
  }

  private static void updateGeoPosition(DialogRequest request) {
    new ServletGeoPositionUpdater(request.getTask(), request.getSession(), request.getHttpServletRequest()).update();
  }

}
