/*
 * Servlet filter that prepares ivy state before the JSF resource request reaches the faces
 * servlet. It first restores the dialog runtime named by a request parameter into a request
 * attribute, then, when the resource library name parses as valid, pushes a JsfResourceRequest and
 * JsfResourceResponse for the duration of the chain. Process model version and session come from
 * the parsed library and the application's security context; init must run first so the
 * configuration manager is injected.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser.ResourceLibraryParser;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.impl.Response;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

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

/**
 * Creates a specialized faces resource request for a filtered resource request
 * and this before jsf faces servlet.
 */
public class IvyFacesResourceFilter implements Filter
{
  @Inject
  private IApplicationConfigurationManager applicationConfigurationManager;

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    // Non-HTTP traffic passes through untouched.
    if(request instanceof HttpServletRequest && response instanceof HttpServletResponse)
    {
      filter((HttpServletRequest)request, (HttpServletResponse)response, chain);
    }
    else
    {
      chain.doFilter(request, response);
    }
  }

  private void filter(HttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain) throws IOException, ServletException
  {
    // Runs for every HTTP request, including ones whose library name is not valid.
    restoreDialogRuntime(httpRequest);
    
    ResourceLibraryParser libraryNameParser = ResourceLibraryParser.getInstanceFor(httpRequest);

    if (libraryNameParser.isValid())
    {
      JsfResourceRequest request = createJsfResourceRequest(httpRequest, libraryNameParser);
      JsfResourceResponse response = new JsfResourceResponse(httpResponse);
      // Pushing before the chain makes the request current for loaders such as CmsResourceLoader;
      // popping in finally in reverse order keeps the stacks balanced even when the chain throws.
      Request.pushRequest(request);
      Response.pushResponse(response);
      try
      {
        chain.doFilter(httpRequest, httpResponse);
      }
      finally
      {
        Response.popResponse(response);
        Request.popRequest(request);
      }
    }
    else
    {
      chain.doFilter(httpRequest, httpResponse);
    }
  }

  private void restoreDialogRuntime(HttpServletRequest httpRequest)
  {
    String dialogInstanceId = httpRequest.getParameter("ch.veltavan.dialog_instance_id");
    if (dialogInstanceId != null)
    {
      // May be null when no runtime matches the id; the attribute is set to that null as well.
      DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getDialogRuntime(dialogInstanceId);
      
      httpRequest.setAttribute("ch.veltavan.dialog_runtime", dialogRuntime);
    }
  }

  private JsfResourceRequest createJsfResourceRequest(HttpServletRequest httpRequest, ResourceLibraryParser parser) throws ServletException
  {
    IProcessModelVersion pmv = getProcessModelVersion(parser);
    ISession session = getSession(pmv, httpRequest);
    return new JsfResourceRequest(httpRequest, pmv, session, parser);
  }

  private IProcessModelVersion getProcessModelVersion(ResourceLibraryParser parser) throws ServletException
  {
    IProcessModelVersion pmv = applicationConfigurationManager.getProcessModelVersion(parser.getPmvId());
    if(pmv != null)
    {
      return pmv;
    }
    // A missing pmv aborts the request with a ServletException before anything is pushed.
    throw new ServletException("Pmv with identifier '"+parser.getPmvId() + " not found ");
  }

  private ISession getSession(IProcessModelVersion pmv, HttpServletRequest httpRequest)
  {
    ISecurityContext securityContext = pmv.getApplication().getSecurityContext();
    return securityContext.getSessionFor(httpRequest);
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // Fills the @Inject field from the global injector; until this runs the configuration manager
    // is null and pmv lookups would fail.
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public void destroy()
  {
  }
}
