/*
 * Base for servlet filters that work on a per-request HttpRequestContext. The constructor injects
 * the subclass's @Inject fields from the global injector. doFilter wraps the servlet request and
 * response into that context plus a FilterChain, then delegates to the abstract doFilter. Checked
 * exceptions other than IOException and ServletException are wrapped into a ServletException.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFilter implements Filter
{
  protected AbstractFilter()
  {
    // Runs inside the base constructor, so a subclass field initializer runs afterwards and
    // replaces whatever was injected into that field.
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // nop
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, javax.servlet.FilterChain chain)
          throws IOException, ServletException
  {
    try
    {
      if (!(request instanceof HttpServletRequest))
      {
        throw new ServletException("Request is not an HttpServletRequest. This is not supported");
      }

      var requestContext = HttpRequestContext.forRequestResponse((HttpServletRequest)request,
              (HttpServletResponse)response);
      var ivyChain = new FilterChain(requestContext, chain);
      doFilter(requestContext, ivyChain);
    }
    catch (IOException | ServletException | RuntimeException ex)
    {
      // Rethrown unchanged so these keep their type; only the remaining checked exceptions are
      // wrapped below.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new ServletException(ex);
    }
  }

  @Override
  public void destroy()
  {
    // nop
  }

  protected abstract void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception;
}
