/*
 * Prepares each request for the servlets behind it. init reads the server object from the servlet
 * context attribute "ivyServer" and, as the system user, gives that context to every registered
 * servlet holder. For each HTTP request, doFilter pushes a remote-client description and the
 * request onto thread-local stacks, then builds an IvyRequest holding the parsed parameters and
 * the path info without its leading slash. It stores that IvyRequest as a request attribute and
 * continues the chain, popping both stacks in finally so they stay balanced on each thread.
 * Non-HTTP requests pass straight through, and requests arriving before init or after destroy are
 * rejected with a ServletException.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.request.IServletHolder;
import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.webserver.internal.request.ParameterHandler;
import ch.veltavan.log.Logger;
import ch.veltavan.util.threadcontext.IIvyThreadLocalFormatter;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>The Filter creates the {@linkplain IvyRequest} and delivers it to the
 * HttpServletRequest, so the Servlet responding to the Request finds the {@linkplain IvyRequest} under the attribute named
 * <code>ch.veltavan.ivy.webserver.IvyRequest</code>.
 * </p>
 */
@SuppressWarnings("restriction")
public class IvyFilter implements Filter
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyFilter.class);

  /**
   * Set by init and cleared by destroy; doFilter treats a null value as "not in service" and
   * rejects the request.
   */
  private FilterConfig fFilterConfig = null;

  private IServerLimited server;

  /**
   * Thread-local stack of the requests being filtered; the formatter renders HTTP requests as, for
   * example, "HTTP GET /app/page" and anything else through append(Object).
   */
  private static final IIvyThreadLocalStack<ServletRequest> servletRequestStack = IvyThreadContext.createNewIvyThreadLocalStack
          ("servletRequest", false, new IIvyThreadLocalFormatter()
  {
    @Override
    public void format(Object value, StringBuilder builder)
    {
      if(value instanceof HttpServletRequest)
      {
        builder.append("HTTP ");
        builder.append(((HttpServletRequest)value).getMethod());
        builder.append(" ");
        builder.append(((HttpServletRequest)value).getRequestURI());
      }
      else
      {
        builder.append(value);
      }
    }

  });
  
  private static final IIvyThreadLocalStack<String> currentRemoteClients = IvyThreadContext.createNewIvyThreadLocalStack
          ("client", true, null);

  @Override
  public void init(final FilterConfig filterConfig)
          throws ServletException
  {
    fFilterConfig = filterConfig;
    LOGGER.debug("Filter is set up for ivyFilter {0}", filterConfig);

    final ServletContext context = fFilterConfig.getServletContext();
    // If the attribute is missing, the null server fails at the call below, and that exception is
    // logged and wrapped like any other init error.
    this.server = (IServerLimited) context.getAttribute("ivyServer");
    try
    {
      // Any exception from the holder loop other than a ServletException is logged and wrapped in
      // a ServletException, so the container sees the filter's init fail.
      this.server.getSecurityManager().executeAsSystem(new Callable<Object>()
      {
 
        @Override
        public Object call()
                throws Exception
        {
          for (IServletHolder holder : server.getServletHolders())
          {
            holder.setServletContext(context);
          }
          return null;
        }
      });
    }
    catch (ServletException ex)
    {
      LOGGER.error("Error at ivyFilter init!", ex);
      throw ex;
    }
    catch (Exception ex)
    {
      LOGGER.error("Error at ivyFilter init!", ex);
      throw new ServletException(ex);
    }
  }

  @Override
  public void destroy()
  {
    LOGGER.debug("Ivy Filter is destroyed.");
    fFilterConfig = null;
  }

  @Override
  public void doFilter(ServletRequest request,
                       ServletResponse response,
                       FilterChain chain)
          throws IOException, ServletException
  {
    long requestStartTime = 0L;
    // The start time is taken only when debug logging is on, and the exit log uses the same guard.
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Enter IvyFilter request={0}", toString(request));
       requestStartTime = System.nanoTime();
     }
    if (fFilterConfig == null)
    {
      String errMsg = "Filter configuration is not set!";
      LOGGER.error(errMsg + " (SKIPPING request: {0})", request);
      throw new ServletException(errMsg);
    }

    // A non-HTTP request is forwarded without touching the thread-local stacks and without an
    // IvyRequest.
    if (!(request instanceof HttpServletRequest))
    {
      LOGGER.warn("Request is not an HttpServletRequest. (SKIPPING)");
      chain.doFilter(request, response);
      return;
    }
    // The client is pushed before the request and popped after it in finally, so the two stacks
    // unwind in reverse order.
    currentRemoteClients.push(getRemoteClient(request));

    servletRequestStack.push(request);
    try {
      this.doFilterInternal((HttpServletRequest)request, (HttpServletResponse)response, chain);
    }
    finally {
      if(LOGGER.isDebugEnabled())
      {
      // The duration in nanoseconds is divided by 1000 to give microseconds; for example,
      // 2,500,000 ns is logged as 2500 us.
      LOGGER.debug("Exit IvyFilter request={0} duration={1,number,#} us", toString(request), (System.nanoTime() - requestStartTime) / 1000);
      }
      servletRequestStack.pop();
      currentRemoteClients.pop();
    }
  }

  private String getRemoteClient(ServletRequest request)
  {
    String remoteClient = request.getRemoteAddr();
    String host = request.getRemoteHost();
    if (host != null && !host.equals(remoteClient)) {
      remoteClient = host+" ("+remoteClient+")";
    }
    return remoteClient;
  }
  
  /**
   * Short log form such as "GET /app/page"; getRequestURI leaves out the query string, so
   * parameter values do not appear in the log.
   */
  private String toString(ServletRequest request)
  {
    StringBuilder builder = new StringBuilder(200);
    if(request instanceof HttpServletRequest)
    {
      HttpServletRequest httpRequest = (HttpServletRequest)request;
      builder.append(httpRequest.getMethod());
      builder.append(' ');
      builder.append(httpRequest.getRequestURI());
    }
    else
    {
      builder.append(request);
    }
    return builder.toString();
  }


  /**
   * Creates the IvyRequest with the provided HTTP request, attaches it to the
   * HTTP request and passes the request on to the filter chain.
   *
   * @param httpRequest
   * @param response
   * @param chain
   * @return always <code>null</code>
   * @throws IOException
   * @throws ServletException
   */
  private IvyRequest doFilterInternal(
		  HttpServletRequest httpRequest,
		  HttpServletResponse response,
		  FilterChain chain)
          throws IOException, ServletException
  {
    ((ServerPortResolver)server.getWebServer().getServerPortResolver()).addServerPort(httpRequest);
    IvyRequest request = new IvyRequest(httpRequest);
    LOGGER.debug("preparing request {0}", httpRequest.getRequestURI());

    // These parameters become the IvyRequest's parameter map, which servlets such as the content
    // servlet read later.
    request.setParameters(ParameterHandler.getHttpGetParameters(httpRequest));

    String reqPath = request.getHttpRequest().getPathInfo();
    // A path info of "/app/file.png" becomes "app/file.png"; when the path info is null or empty,
    // the unparsed path is not set.
    if ((reqPath != null) && (reqPath.length() > 0))
    {
      reqPath = reqPath.substring(1); // delete leading "/"
      request.setUnparsedRequestPath(reqPath);
    }

    // Attach the request object so that the responding Servlet finds it
    httpRequest.setAttribute("ch.veltavan.ivy.webserver.IvyRequest", request);

    // The attribute is set before the chain continues, so the responding servlet can find the
    // IvyRequest.
    chain.doFilter(httpRequest, response);

    return null;
  }
}
