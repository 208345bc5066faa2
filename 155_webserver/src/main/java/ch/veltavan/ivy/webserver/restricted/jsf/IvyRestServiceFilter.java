/*
 * Handles REST calls made by a JSF dialog instance, using the JsfInstanceViewPathScanner stored in
 * the request context. Non-REST requests go on down the chain; REST requests are answered here and
 * never reach the rest of the chain. For each call it pushes an Ajax request and response bound to
 * the dialog runtime onto the current request and response stacks. It then dispatches the REST
 * path to one of two injected handlers.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.rest.AjaxApiRequestHandler;
import ch.veltavan.ivy.dialog.execution.jsf.controller.rest.AjaxDialogRequest;
import ch.veltavan.ivy.dialog.execution.jsf.controller.rest.AjaxDialogResponse;
import ch.veltavan.ivy.dialog.execution.jsf.controller.rest.AjaxMethodCallRequestHandler;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.impl.Response;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;

public class IvyRestServiceFilter extends AbstractFilter
{
  @Inject private AjaxApiRequestHandler ajaxApiRequestHandler;
  @Inject private AjaxMethodCallRequestHandler ajaxMethodCallRequestHandler;
  
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var viewPathScanner = requestContext.getOrThrow(JsfInstanceViewPathScanner.class);

    if (viewPathScanner == null || !viewPathScanner.isRestRequest())
    {
      chain.next();
      return;
    }

    String restPath = viewPathScanner.getRestPath();
    DialogRuntime dialogRuntime = viewPathScanner.getDialogRuntimeOrNull();
    
    var ajaxDialogRequest = new AjaxDialogRequest(requestContext.request(), dialogRuntime);
    var ajaxDialogResponse = new AjaxDialogResponse(requestContext.response(), dialogRuntime);
    Request.pushRequest(ajaxDialogRequest);
    Response.pushResponse(ajaxDialogResponse);
    // A failure is first reported to the Ajax request and then rethrown. The finally block pops
    // the response and the request in the reverse order of pushing, whether or not the call fails.
    try
    {
      handleRestCall(requestContext, dialogRuntime, restPath);
    }
    catch(Exception ex)
    {
      ajaxDialogRequest.error(ex);
      throw ex;
    }
    finally
    {
      Response.popResponse(ajaxDialogResponse);
      Request.popRequest(ajaxDialogRequest);
    }
  }

  private void handleRestCall(HttpRequestContext requestContext, DialogRuntime dialogRuntime, String restPath)
          throws IOException, ServletException
  {
    // The API handler is asked first, so a path that both handlers accept goes to it. A path that
    // neither handler accepts becomes a ServletException.
    if (ajaxApiRequestHandler.canHandle(restPath))
    {
      ajaxApiRequestHandler.handleRequest(requestContext.response(), dialogRuntime);
    }
    else if (ajaxMethodCallRequestHandler.canHandle(restPath))
    {
      ajaxMethodCallRequestHandler.handleRequest(requestContext.request(), requestContext.response(), dialogRuntime, restPath);
    }
    else
    {
      throw new ServletException("Path \"" + restPath + "\" is not a valid Rest Request");
    }
  }
}
