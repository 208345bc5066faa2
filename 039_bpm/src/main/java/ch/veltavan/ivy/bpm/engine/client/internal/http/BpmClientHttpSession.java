/*
 * Holds in memory the session state shared by the client requests of one ivy session, identified
 * by a random UUID. BpmClientHttpRequest calls access() from its constructor, which refreshes the
 * last access time and clears the new flag. invalidate sets the valid flag to false and drops all
 * attributes. After that, the calls guarded by checkValid throw IllegalStateException, while the
 * id, the max inactive interval and the servlet context can still be read. Every session returns
 * the one static ClientServletContext, so its attributes and init parameters are shared by all
 * sessions.
 */
package ch.veltavan.ivy.bpm.engine.client.internal.http;

import ch.veltavan.log.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * The HTTP session of the requests that a BPM client runs in one ivy session. It lives in memory
 * only; no client holds a cookie of it.
 */
public class BpmClientHttpSession implements HttpSession
{
  /**
   * The servlet context of all BPM client sessions: a context of its own, with attributes, but
   * without servlets, filters or resources.
   */
  public static final ServletContext SERVLET_CONTEXT = new ClientServletContext();

  /**
   * Random per session and never changed; BpmClientHttpRequest reports it as the requested session
   * id.
   */
  private final String id = UUID.randomUUID().toString();
  private final long creationTime = System.currentTimeMillis();
  private final Map<String, Object> attributes = new ConcurrentHashMap<>();
  /**
   * Starts equal to the creation time and moves forward on each access() call.
   */
  private volatile long lastAccessedTime = creationTime;
  /**
   * Negative means the session never times out, in servlet terms. The value is only stored and
   * returned; this class does not expire a session by it.
   */
  private volatile int maxInactiveInterval = -1;
  /**
   * Volatile because requests on other threads must see an invalidation at once.
   */
  private volatile boolean valid = true;
  /**
   * Stays true until the first request is built on this session.
   */
  private volatile boolean isNew = true;

  @Override
  public long getCreationTime()
  {
    checkValid();
    return creationTime;
  }

  @Override
  public String getId()
  {
    // Not guarded, so the id still reads after invalidation, as checkValid's message and toString
    // need.
    return id;
  }

  @Override
  public long getLastAccessedTime()
  {
    checkValid();
    return lastAccessedTime;
  }

  /**
   * Marks the session as used by a request: it is no longer new.
   */
  void access()
  {
    // Not guarded by checkValid, so building a request on an invalidated session does not throw
    // here; the request's later calls do.
    lastAccessedTime = System.currentTimeMillis();
    isNew = false;
  }

  @Override
  public ServletContext getServletContext()
  {
    return SERVLET_CONTEXT;
  }

  @Override
  public void setMaxInactiveInterval(int interval)
  {
    // Any int is accepted without a check.
    this.maxInactiveInterval = interval;
  }

  @Override
  public int getMaxInactiveInterval()
  {
    return maxInactiveInterval;
  }

  @Override
  @Deprecated
  public HttpSessionContext getSessionContext()
  {
    return null;
  }

  @Override
  public Object getAttribute(String name)
  {
    checkValid();
    return attributes.get(name);
  }

  @Override
  @Deprecated
  public Object getValue(String name)
  {
    // Delegates, so the validity check and null handling match getAttribute.
    return getAttribute(name);
  }

  @Override
  public Enumeration<String> getAttributeNames()
  {
    checkValid();
    // A snapshot of the keys, so the enumeration does not follow later changes.
    return Collections.enumeration(Set.copyOf(attributes.keySet()));
  }

  @Override
  @Deprecated
  public String[] getValueNames()
  {
    checkValid();
    // A snapshot array of the keys in the map's iteration order.
    return attributes.keySet().toArray(String[]::new);
  }

  /**
   * A null value removes the attribute.
   */
  @Override
  public void setAttribute(String name, Object value)
  {
    // The check comes first, so a write to an invalidated session fails rather than adding to the
    // cleared map.
    checkValid();
    if (value == null)
    {
      attributes.remove(name);
      return;
    }
    attributes.put(name, value);
  }

  @Override
  @Deprecated
  public void putValue(String name, Object value)
  {
    setAttribute(name, value);
  }

  @Override
  public void removeAttribute(String name)
  {
    checkValid();
    attributes.remove(name);
  }

  @Override
  @Deprecated
  public void removeValue(String name)
  {
    removeAttribute(name);
  }

  @Override
  public void invalidate()
  {
    // A second invalidate throws, because the check runs before the flag is cleared.
    checkValid();
    valid = false;
    // The flag is set before clearing, so a concurrent writer that checks afterwards fails instead
    // of repopulating the map.
    attributes.clear();
  }

  @Override
  public boolean isNew()
  {
    checkValid();
    return isNew;
  }

  private void checkValid()
  {
    if (!valid)
    {
      throw new IllegalStateException("Session " + id + " has been invalidated");
    }
  }

  @Override
  public String toString()
  {
    return "BpmClientHttpSession " + id;
  }

  /**
   * The single context shared by all client sessions. Read-only queries answer null, empty or
   * fixed values, and registration calls throw. Only attributes, init parameters, session timeout
   * and character encodings can be set.
   */
  private static final class ClientServletContext implements ServletContext
  {
    /**
     * Logs under the outer class, so messages appear under BpmClientHttpSession.
     */
    private static final Logger LOGGER = Logger.getClassLogger(BpmClientHttpSession.class);
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    private final Map<String, String> initParameters = new ConcurrentHashMap<>();
    /**
     * 0 until setSessionTimeout is called.
     */
    private volatile int sessionTimeout;
    private volatile String requestCharacterEncoding;
    private volatile String responseCharacterEncoding;

    @Override
    public String getContextPath()
    {
      return "";
    }

    @Override
    public ServletContext getContext(String uripath)
    {
      return null;
    }

    @Override
    public int getMajorVersion()
    {
      // Reports servlet API 4.0 as both the supported and the effective version.
      return 4;
    }

    @Override
    public int getMinorVersion()
    {
      return 0;
    }

    @Override
    public int getEffectiveMajorVersion()
    {
      return 4;
    }

    @Override
    public int getEffectiveMinorVersion()
    {
      return 0;
    }

    @Override
    public String getMimeType(String file)
    {
      return null;
    }

    @Override
    public Set<String> getResourcePaths(String path)
    {
      return null;
    }

    @Override
    public URL getResource(String path)
    {
      return null;
    }

    @Override
    public InputStream getResourceAsStream(String path)
    {
      return null;
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path)
    {
      // A null dispatcher means forward and include are not possible through this context.
      return null;
    }

    @Override
    public RequestDispatcher getNamedDispatcher(String name)
    {
      return null;
    }

    @Override
    @Deprecated
    public Servlet getServlet(String name)
    {
      return null;
    }

    @Override
    @Deprecated
    public Enumeration<Servlet> getServlets()
    {
      return Collections.emptyEnumeration();
    }

    @Override
    @Deprecated
    public Enumeration<String> getServletNames()
    {
      return Collections.emptyEnumeration();
    }

    @Override
    public void log(String msg)
    {
      // The cast to Throwable selects the logger overload that takes an exception; null means none
      // is logged.
      LOGGER.info(msg, (Throwable) null);
    }

    @Override
    @Deprecated
    public void log(Exception exception, String msg)
    {
      LOGGER.error(msg, exception);
    }

    @Override
    public void log(String message, Throwable throwable)
    {
      LOGGER.error(message, throwable);
    }

    @Override
    public String getRealPath(String path)
    {
      return null;
    }

    @Override
    public String getServerInfo()
    {
      return "BpmClient";
    }

    @Override
    public String getInitParameter(String name)
    {
      // Init parameters exist only if they were set through setInitParameter, since nothing else
      // fills the map.
      return initParameters.get(name);
    }

    @Override
    public Enumeration<String> getInitParameterNames()
    {
      return Collections.enumeration(Set.copyOf(initParameters.keySet()));
    }

    @Override
    public boolean setInitParameter(String name, String value)
    {
      // putIfAbsent keeps the first value, so a second set of the same name returns false and
      // changes nothing; a null name or value throws NullPointerException.
      return initParameters.putIfAbsent(name, value) == null;
    }

    @Override
    public Object getAttribute(String name)
    {
      return attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames()
    {
      return Collections.enumeration(Set.copyOf(attributes.keySet()));
    }

    @Override
    public void setAttribute(String name, Object object)
    {
      // Null removes, as in the session, because the concurrent map rejects null values.
      if (object == null)
      {
        attributes.remove(name);
        return;
      }
      attributes.put(name, object);
    }

    @Override
    public void removeAttribute(String name)
    {
      attributes.remove(name);
    }

    @Override
    public String getServletContextName()
    {
      return "BpmClient";
    }

    @Override
    public ServletRegistration.Dynamic addServlet(String servletName, String className)
    {
      throw notInitializing();
    }

    @Override
    public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet)
    {
      throw notInitializing();
    }

    @Override
    public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass)
    {
      throw notInitializing();
    }

    @Override
    public ServletRegistration.Dynamic addJspFile(String servletName, String jspFile)
    {
      throw notInitializing();
    }

    @Override
    public <T extends Servlet> T createServlet(Class<T> clazz)
    {
      throw notInitializing();
    }

    @Override
    public ServletRegistration getServletRegistration(String servletName)
    {
      return null;
    }

    @Override
    public Map<String, ? extends ServletRegistration> getServletRegistrations()
    {
      return Map.of();
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String filterName, String className)
    {
      throw notInitializing();
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String filterName, Filter filter)
    {
      throw notInitializing();
    }

    @Override
    public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass)
    {
      throw notInitializing();
    }

    @Override
    public <T extends Filter> T createFilter(Class<T> clazz)
    {
      throw notInitializing();
    }

    @Override
    public FilterRegistration getFilterRegistration(String filterName)
    {
      return null;
    }

    @Override
    public Map<String, ? extends FilterRegistration> getFilterRegistrations()
    {
      return Map.of();
    }

    @Override
    public SessionCookieConfig getSessionCookieConfig()
    {
      return null;
    }

    @Override
    public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes)
    {
      throw notInitializing();
    }

    @Override
    public Set<SessionTrackingMode> getDefaultSessionTrackingModes()
    {
      return Set.of();
    }

    @Override
    public Set<SessionTrackingMode> getEffectiveSessionTrackingModes()
    {
      return Set.of();
    }

    @Override
    public void addListener(String className)
    {
      throw notInitializing();
    }

    @Override
    public <T extends EventListener> void addListener(T listener)
    {
      throw notInitializing();
    }

    @Override
    public void addListener(Class<? extends EventListener> listenerClass)
    {
      throw notInitializing();
    }

    @Override
    public <T extends EventListener> T createListener(Class<T> clazz)
    {
      throw notInitializing();
    }

    @Override
    public JspConfigDescriptor getJspConfigDescriptor()
    {
      return null;
    }

    @Override
    public ClassLoader getClassLoader()
    {
      // Code loading classes through this context gets the loader of the session class.
      return BpmClientHttpSession.class.getClassLoader();
    }

    @Override
    public void declareRoles(String... roleNames)
    {
      throw notInitializing();
    }

    @Override
    public String getVirtualServerName()
    {
      return "BpmClient";
    }

    @Override
    public int getSessionTimeout()
    {
      // 0 until setSessionTimeout is called; no value is checked.
      return sessionTimeout;
    }

    @Override
    public void setSessionTimeout(int sessionTimeout)
    {
      this.sessionTimeout = sessionTimeout;
    }

    @Override
    public String getRequestCharacterEncoding()
    {
      return requestCharacterEncoding;
    }

    @Override
    public void setRequestCharacterEncoding(String encoding)
    {
      this.requestCharacterEncoding = encoding;
    }

    @Override
    public String getResponseCharacterEncoding()
    {
      return responseCharacterEncoding;
    }

    @Override
    public void setResponseCharacterEncoding(String encoding)
    {
      this.responseCharacterEncoding = encoding;
    }

    /**
     * As the servlet specification demands of a context that is initialized already.
     */
    private static IllegalStateException notInitializing()
    {
      // Only builds the exception, so each caller writes "throw notInitializing()" and the
      // compiler sees the method end.
      return new IllegalStateException("The BPM client servlet context takes no servlets, filters or listeners");
    }

    @Override
    public String toString()
    {
      return "BpmClient servlet context";
    }
  }
}
