/*
 * Servlet filter that intercepts REST calls made from HTML dialogs and passes every other request
 * down the chain. It asks the view path scanner of the current request whether this is a REST
 * call. If so, it wraps the request and response in dialog-aware objects and pushes them onto the
 * Request and Response stacks. It then dispatches the call to the API handler or the method call
 * handler and pops both objects afterwards. The two handlers are injected in init, so doFilter
 * depends on init having run first.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.rest;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.JsfInstanceViewPathScanner;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.impl.Response;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IvyRestServiceFilter implements Filter
{
  @Inject
  private AjaxApiRequestHandler ajaxApiRequestHandler;
  @Inject
  private AjaxMethodCallRequestHandler ajaxMethodCallRequestHandler;
  
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
          throws IOException, ServletException 
  {
    if (request instanceof HttpServletRequest && response instanceof HttpServletResponse)
    {
      HttpServletRequest httpServletRequest = (HttpServletRequest) request;
      HttpServletResponse httpServletResponse = (HttpServletResponse) response;
      JsfInstanceViewPathScanner viewPathScanner = JsfInstanceViewPathScanner.current(httpServletRequest);
      // With no scanner or a non-REST path, control falls through to the filter chain unchanged.
      if (viewPathScanner!=null && viewPathScanner.isRestRequest())
      {
        String restPath = viewPathScanner.getRestPath();
        // The dialog runtime may be null; it is passed as is to the wrappers and handlers.
        DialogRuntime dialogRuntime = viewPathScanner.getDialogRuntimeOrNull();
        AjaxDialogRequest ajaxDialogRequest = new AjaxDialogRequest(httpServletRequest, dialogRuntime);
        AjaxDialogResponse ajaxDialogResponse = new AjaxDialogResponse(httpServletResponse, dialogRuntime);
        // Pushed before dispatch so the handlers see these wrappers as the current request and
        // response; the finally block pops them in reverse order even when a handler throws.
        Request.pushRequest(ajaxDialogRequest);
        Response.pushResponse(ajaxDialogResponse);
        try
        {
          handleRestCall(httpServletRequest, httpServletResponse, dialogRuntime, restPath);
        }
        finally
        {
          Response.popResponse(ajaxDialogResponse);
          Request.popRequest(ajaxDialogRequest);
        }
        // Returning here skips the rest of the chain, so no later filter or servlet sees a REST
        // call.
        return;
      }
    }
    chain.doFilter(request, response);
  }

  private void handleRestCall(HttpServletRequest httpRequest, HttpServletResponse httpResponse, DialogRuntime dialogRuntime,
          String restPath) throws IOException, ServletException
  {
    // The API handler is checked first, so it wins when both handlers accept the path.
    if (ajaxApiRequestHandler.canHandle(restPath))
    {
      ajaxApiRequestHandler.handleRequest(httpResponse, dialogRuntime);
    }
    else if (ajaxMethodCallRequestHandler.canHandle(restPath))
    {
      ajaxMethodCallRequestHandler.handleRequest(httpRequest, httpResponse, dialogRuntime, restPath);
    }
    else
    {
      // A REST path that neither handler accepts fails the request with a ServletException instead
      // of reaching the chain.
      throw new ServletException("Path \""+restPath+"\" is not a valid Rest Request");
    }
  }
  
  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // Fills the two @Inject handler fields from the global injector, because the servlet container
    // creates this filter itself.
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public void destroy()
  {
  }
}
