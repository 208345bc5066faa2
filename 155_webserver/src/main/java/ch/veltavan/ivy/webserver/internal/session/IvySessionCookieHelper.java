/*
 * Reads and issues the IVYSESSIONID cookie for one request. get collects every cookie with that
 * name. create draws a new value from the session id generator for the security context's path and
 * adds the cookie to the response. Path, HttpOnly, max age and Secure come from the servlet
 * SessionCookieConfig, the request and a servlet context attribute. addListener mirrors the Tomcat
 * context's useHttpOnly property into that attribute, both at registration and on each change, so
 * create can read it from the request's servlet context.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.security.restricted.MapperContext;
import ch.veltavan.ivy.webserver.IWebServer;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;

import javax.servlet.SessionCookieConfig;
import javax.servlet.http.Cookie;

import org.apache.catalina.Context;
import org.apache.catalina.SessionIdGenerator;
import org.apache.commons.lang3.StringUtils;

public class IvySessionCookieHelper
{
  private static final String NAME = "IVYSESSIONID";
  private static final String USE_HTTP_ONLY = "useHttpOnly";
  /**
   * Attribute key made of the class name plus ".useHttpOnly"; written by the listener and read by
   * isHttpOnlyOnContext.
   */
  static final String HTTP_ONLY = IvySessionCookieHelper.class.getName() +'.'+ USE_HTTP_ONLY;
  
  private final MapperContext context;
  private final SessionIdGenerator sessionIdGenerator;
  
  public IvySessionCookieHelper(MapperContext context)
  {
    this(context, IWebServer.instance().getSessionIdGenerator(context.securityContext().contextPath()));
  }
  
  /**
   * Lets callers supply their own id generator instead of the web server's.
   */
  IvySessionCookieHelper(MapperContext context, SessionIdGenerator sessionIdGenerator)
  {
    this.context = context;
    this.sessionIdGenerator = sessionIdGenerator;
  }
  
  public List<Cookie> get()
  {
    // Returns an empty list when the request has no cookies; several cookies with the name are all
    // returned.
    return Arrays.stream(cookies())
      .filter(c -> NAME.equals(c.getName()))
      .toList();
  }

  private Cookie[] cookies()
  {
    var cookies = context.httpRequest().getCookies();
    if (cookies == null)
    {
      return new Cookie[0];
    }
    return cookies;
  }
  
  public Cookie create()
  {
    String value = sessionIdGenerator.generateSessionId();
    var cookie = new Cookie(NAME, value);
    // An empty or null context path becomes "/"; e.g. the root context gets "/" while "/app" keeps
    // "/app".
    cookie.setPath(StringUtils.defaultIfEmpty(context.securityContext().contextPath(), "/"));
    cookie.setHttpOnly(isHttpOnly());
    cookie.setMaxAge(maxAge());
    if (isSecure()) // https request or secure session cookie config
    {
      cookie.setSecure(true);
    }
    context.httpResponse().addCookie(cookie);
    return cookie;
  }

  private boolean isHttpOnly()
  {
    if (sessionCookieConfig().isHttpOnly() || isHttpOnlyOnContext())
    {
      return true;
    }
    return false;
  }
  
  /**
   * Reads the `httpOnly` setting that the Tomcat context publishes as servlet context attribute.
   * 
   * @return `true` if the context demands HTTP only cookies
   */
  private boolean isHttpOnlyOnContext()
  {
    var value = context.httpRequest().getServletContext()
            .getAttribute(HTTP_ONLY);
    // Anything other than a Boolean, including a missing attribute, counts as false.
    if (value instanceof Boolean httpOnly)
    {
      return httpOnly;
    }
    return false;
  }
  
  private int maxAge()
  {
    return sessionCookieConfig().getMaxAge();
  }
  
  private boolean isSecure()
  {
    if (context.httpRequest().isSecure() || sessionCookieConfig().isSecure())
    {
      return true;
    }
    return false;
  }
  
  private SessionCookieConfig sessionCookieConfig()
  {
    return context.httpRequest().getServletContext().getSessionCookieConfig();
  }
  
  public static void addListener(Context context)
  {
    context.addPropertyChangeListener(IvySessionCookieHelper::propertyChanged);
    // Publishes the current value right away, because the listener only reacts to later property
    // changes.
    setUseHttpOnly(context, context.getUseHttpOnly());
  }
  
  private static void propertyChanged(PropertyChangeEvent event)
  {
    if (USE_HTTP_ONLY.equals(event.getPropertyName()))
    {
      ((Context)event.getSource()).getServletContext().setAttribute(HTTP_ONLY, event.getNewValue());
      setUseHttpOnly((Context)event.getSource(), event.getNewValue());
    }
  }
  
  private static void setUseHttpOnly(Context context, Object value)
  {
    context.getServletContext().setAttribute(HTTP_ONLY, value);
  }
  
}
