/*
 * Looks up the security context this web application serves, by a name read from the servlet
 * context at init. It stores that context in the request context and runs the rest of the chain
 * inside a SecurityContextContext.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.di.SecurityContextContext;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import jakarta.inject.Inject;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public class SecurityContextFilter extends AbstractFilter
{
  @Inject
  private ISecurityContextRepository securityContexts;
  private String securityContextName;
  
  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // The attribute key is the ISecurityContext class name plus '.Name'; a missing attribute
    // leaves the name null, which fails each request later rather than failing init.
    securityContextName = (String) filterConfig.getServletContext().getAttribute(ISecurityContext.class.getName()+".Name");
    super.init(filterConfig);
  }

  @Override
  protected final void doFilter(HttpRequestContext context, FilterChain chain) throws Exception
  {
    var securityContext = getSecurityContext();
    context.set(ISecurityContext.class, securityContext);

    new SecurityContextContext(securityContext).executeInContext(chain::next);
  }
  
  /**
   * These checks run on every request: no name gives 400, and a name unknown to the injected
   * repository gives 404.
   */
  private ISecurityContext getSecurityContext() throws RequestException
  {
    if (securityContextName == null)
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Security context name missing")
              .build();
    }
    
    var securityContext = this.securityContexts.get(securityContextName);
    if (securityContext == null)
    {
      throw RequestExceptionBuilder.notFound()
              .message("The requested security context was not found")
              .build();
    }
    return securityContext;
  }
}
