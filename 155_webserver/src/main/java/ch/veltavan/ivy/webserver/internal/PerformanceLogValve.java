/*
 * Wraps the rest of the Tomcat valve pipeline and sets up and tears down per-request thread
 * context. When debug logging is on, it logs each request's URL, client address, workflow session
 * and HTTP session on entry, and again on exit with the elapsed time.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.log.Logger;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

/**
 * Logs entry and exit of each request, with its duration, when debug logging is enabled.
 */
public class PerformanceLogValve extends ValveBase
{
  private static final Logger LOGGER = Logger.getClassLogger(PerformanceLogValve.class);

  public PerformanceLogValve()
  {
    // Passes true to ValveBase, declaring asynchronous request support.
    super(true);
  }

  @Override
  public void invoke(Request request, Response response) throws IOException, ServletException
  {
    long requestStartTimestamp = 0;
    // A new request id is stored in the thread context before the request runs. The finally block
    // removes it and clears IvyThreadContext, so a pooled thread carries neither into its next
    // request.
    ch.veltavan.ivy.request.impl.Request.setNextRequestIdToThreadContext(java.util.Optional.empty());
    try
    {
      if (LOGGER.isDebugEnabled())
      {
        // getSession(false) only reads an existing session, so logging never creates one.
        HttpSession session = request.getSession(false);
        Object ivySession = null;
        String httpSessionId = null;
        if (session != null)
        {
          ivySession = session.getAttribute(ISession.class.getName());
          httpSessionId = session.getId();
        }
        requestStartTimestamp = System.nanoTime();
        LOGGER.debug("Entry url={0} client={1} session={2} httpsession={3}", new Object[]{request.getRequestURL(), request.getRemoteAddr(), ivySession, httpSessionId});
      }
      getNext().invoke(request, response);
      if (LOGGER.isDebugEnabled())
      {
        HttpSession session = request.getSession(false);
        Object ivySession = null;
        String httpSessionId = null;
        if (session != null)
        {
          ivySession = session.getAttribute(ISession.class.getName());
          httpSessionId = session.getId();
        }
        // Duration is nanoseconds divided by 1000, so 2,500,000 ns is logged as 2500 us.
        LOGGER.debug("Exit url={0} client={1} session={2} httpsession={3} duration={4,number,#} us", new Object[]{request.getRequestURL(), request.getRemoteAddr(), ivySession, httpSessionId, (System.nanoTime() - requestStartTimestamp) / 1000});
      }
    }
    finally
    {
      ch.veltavan.ivy.request.impl.Request.removeRequestIdFromThreadContext();
      IvyThreadContext.remove();
    }
  }

}
