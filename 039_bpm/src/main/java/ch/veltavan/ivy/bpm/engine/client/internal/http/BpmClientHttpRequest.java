/*
 * Serves as the servlet request for a process request that runs inside the engine, so that
 * servlet-based code finds a request, a session and a context without any network call. The
 * constructor marks a BpmClientHttpSession as accessed, so creating a request is what ends the
 * session's new state and moves its last access time. Context path, request dispatcher and real
 * path are all looked up in the session's servlet context. Addresses, ports, scheme and protocol
 * are fixed local values. Attributes belong to this request alone. Login, upgrade, session id
 * change and asynchronous processing throw.
 */
package ch.veltavan.ivy.bpm.engine.client.internal.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * The HTTP request of a process request that a BPM client runs in the engine itself: no client
 * sent it, so it has no body, headers, cookies, parameters or authenticated user; it only carries
 * the method, the HTTP session of the ivy session and request attributes. The engine takes the
 * process parameters from the process request.
 */
public class BpmClientHttpRequest implements HttpServletRequest
{
  /**
   * Host name returned by getServerName, getRemoteHost and getLocalName.
   */
  private static final String LOCALHOST = "localhost";
  /**
   * Loopback address returned by both getRemoteAddr and getLocalAddr.
   */
  private static final String LOOPBACK = "127.0.0.1";

  private final HttpSession session;
  private final String method;
  /**
   * A ConcurrentHashMap takes no null keys or values, which is why setAttribute turns a null value
   * into a removal; a null name throws NullPointerException in get, put and remove.
   */
  private final Map<String, Object> attributes = new ConcurrentHashMap<>();
  /**
   * Stays null until setCharacterEncoding accepts a charset name.
   */
  private String characterEncoding;

  public BpmClientHttpRequest(HttpSession session, String method)
  {
    this.session = session;
    this.method = method;
    // Only the engine's own session type is marked as accessed; any other HttpSession is used
    // without touching it.
    if (session instanceof BpmClientHttpSession clientSession)
    {
      clientSession.access();
    }
  }

  @Override
  public String getAuthType()
  {
    return null;
  }

  @Override
  public Cookie[] getCookies()
  {
    return null;
  }

  @Override
  public long getDateHeader(String name)
  {
    return -1;
  }

  @Override
  public String getHeader(String name)
  {
    return null;
  }

  @Override
  public Enumeration<String> getHeaders(String name)
  {
    return Collections.emptyEnumeration();
  }

  @Override
  public Enumeration<String> getHeaderNames()
  {
    return Collections.emptyEnumeration();
  }

  @Override
  public int getIntHeader(String name)
  {
    return -1;
  }

  @Override
  public String getMethod()
  {
    return method;
  }

  @Override
  public String getPathInfo()
  {
    return null;
  }

  @Override
  public String getPathTranslated()
  {
    return null;
  }

  @Override
  public String getContextPath()
  {
    // With a BpmClientHttpSession this is the shared client context, whose context path is "".
    return getServletContext().getContextPath();
  }

  @Override
  public String getQueryString()
  {
    return null;
  }

  @Override
  public String getRemoteUser()
  {
    return null;
  }

  @Override
  public boolean isUserInRole(String role)
  {
    return false;
  }

  @Override
  public Principal getUserPrincipal()
  {
    return null;
  }

  /**
   * Always the id of the session given to the constructor, which is why isRequestedSessionIdValid
   * can answer true.
   */
  @Override
  public String getRequestedSessionId()
  {
    return session.getId();
  }

  @Override
  public String getRequestURI()
  {
    // For the client context, "" becomes "/".
    return getContextPath() + "/";
  }

  @Override
  public StringBuffer getRequestURL()
  {
    return new StringBuffer(getScheme()).append("://").append(getServerName()).append(':')
            .append(getServerPort()).append(getRequestURI());
  }

  @Override
  public String getServletPath()
  {
    return "";
  }

  @Override
  public HttpSession getSession(boolean create)
  {
    // The create flag is ignored: each call returns the one session given to the constructor.
    return session;
  }

  @Override
  public HttpSession getSession()
  {
    return session;
  }

  @Override
  public String changeSessionId()
  {
    // Changing the id is refused because the session id is fixed for the session's whole lifetime.
    throw new IllegalStateException("The session id of a BPM client request can not be changed");
  }

  @Override
  public boolean isRequestedSessionIdValid()
  {
    return true;
  }

  @Override
  public boolean isRequestedSessionIdFromCookie()
  {
    return false;
  }

  @Override
  public boolean isRequestedSessionIdFromURL()
  {
    return false;
  }

  @Override
  @Deprecated
  public boolean isRequestedSessionIdFromUrl()
  {
    return false;
  }

  @Override
  public boolean authenticate(HttpServletResponse response)
  {
    return false;
  }

  @Override
  public void login(String username, String password) throws ServletException
  {
    throw new ServletException("A BPM client request has no login; run it as a user of the ivy session instead");
  }

  @Override
  public void logout()
  {
    // no authenticated user
  }

  @Override
  public Collection<Part> getParts()
  {
    return List.of();
  }

  @Override
  public Part getPart(String name)
  {
    return null;
  }

  @Override
  public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws ServletException
  {
    throw new ServletException("A BPM client request can not be upgraded");
  }

  @Override
  public Object getAttribute(String name)
  {
    return attributes.get(name);
  }

  @Override
  public Enumeration<String> getAttributeNames()
  {
    // The keys are copied into a snapshot so the enumeration does not follow later changes; its
    // order is unspecified.
    return Collections.enumeration(Set.copyOf(attributes.keySet()));
  }

  @Override
  public String getCharacterEncoding()
  {
    return characterEncoding;
  }

  @Override
  public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException
  {
    try
    {
      // Charset.forName throws an IllegalArgumentException subtype for a null, illegal or
      // unsupported name; each is turned into the UnsupportedEncodingException the servlet API
      // declares. The field changes only after the check passes.
      Charset.forName(encoding);
    }
    catch (IllegalArgumentException ex)
    {
      throw new UnsupportedEncodingException(encoding);
    }
    this.characterEncoding = encoding;
  }

  @Override
  public int getContentLength()
  {
    return -1;
  }

  @Override
  public long getContentLengthLong()
  {
    return -1;
  }

  @Override
  public String getContentType()
  {
    return null;
  }

  @Override
  public ServletInputStream getInputStream()
  {
    // A fresh empty stream is built on each call, so read returns -1 at once and isFinished is
    // true from the start.
    ByteArrayInputStream empty = new ByteArrayInputStream(new byte[0]);
    return new ServletInputStream()
      {
        @Override
        public int read()
        {
          return empty.read();
        }

        @Override
        public boolean isFinished()
        {
          return true;
        }

        @Override
        public boolean isReady()
        {
          return true;
        }

        @Override
        public void setReadListener(ReadListener readListener)
        {
          // Non-blocking reads are refused, matching isAsyncSupported returning false.
          throw new IllegalStateException("A BPM client request is not asynchronous");
        }
      };
  }

  @Override
  public String getParameter(String name)
  {
    return null;
  }

  @Override
  public Enumeration<String> getParameterNames()
  {
    return Collections.emptyEnumeration();
  }

  @Override
  public String[] getParameterValues(String name)
  {
    return null;
  }

  @Override
  public Map<String, String[]> getParameterMap()
  {
    return Map.of();
  }

  @Override
  public String getProtocol()
  {
    return "HTTP/1.1";
  }

  @Override
  public String getScheme()
  {
    return "http";
  }

  @Override
  public String getServerName()
  {
    return LOCALHOST;
  }

  @Override
  public int getServerPort()
  {
    return 80;
  }

  @Override
  public BufferedReader getReader()
  {
    // An empty reader, whose first readLine returns null.
    return new BufferedReader(new StringReader(""));
  }

  @Override
  public String getRemoteAddr()
  {
    return LOOPBACK;
  }

  @Override
  public String getRemoteHost()
  {
    return LOCALHOST;
  }

  /**
   * A null value removes the attribute.
   */
  @Override
  public void setAttribute(String name, Object value)
  {
    // This keeps null values out of the concurrent map, which would reject them.
    if (value == null)
    {
      attributes.remove(name);
      return;
    }
    attributes.put(name, value);
  }

  @Override
  public void removeAttribute(String name)
  {
    attributes.remove(name);
  }

  @Override
  public Locale getLocale()
  {
    // The JVM default locale; getLocales returns a one-element enumeration of it.
    return Locale.getDefault();
  }

  @Override
  public Enumeration<Locale> getLocales()
  {
    return Collections.enumeration(List.of(getLocale()));
  }

  @Override
  public boolean isSecure()
  {
    return false;
  }

  @Override
  public RequestDispatcher getRequestDispatcher(String path)
  {
    // The client context returns null for every path, so with a BpmClientHttpSession no forward or
    // include is possible.
    return getServletContext().getRequestDispatcher(path);
  }

  @Override
  @Deprecated
  public String getRealPath(String path)
  {
    return getServletContext().getRealPath(path);
  }

  @Override
  public int getRemotePort()
  {
    return 0;
  }

  @Override
  public String getLocalName()
  {
    return LOCALHOST;
  }

  @Override
  public String getLocalAddr()
  {
    return LOOPBACK;
  }

  @Override
  public int getLocalPort()
  {
    // Always equal to the fixed server port, 80.
    return getServerPort();
  }

  @Override
  public ServletContext getServletContext()
  {
    // Every context-based call in this class passes through here, so the session must not be null.
    return session.getServletContext();
  }

  @Override
  public AsyncContext startAsync()
  {
    throw new IllegalStateException("A BPM client request does not support asynchronous processing");
  }

  @Override
  public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse)
  {
    throw new IllegalStateException("A BPM client request does not support asynchronous processing");
  }

  @Override
  public boolean isAsyncStarted()
  {
    return false;
  }

  @Override
  public boolean isAsyncSupported()
  {
    return false;
  }

  @Override
  public AsyncContext getAsyncContext()
  {
    throw new IllegalStateException("A BPM client request does not support asynchronous processing");
  }

  @Override
  public DispatcherType getDispatcherType()
  {
    // Always REQUEST, since this request is never forwarded, included or dispatched
    // asynchronously.
    return DispatcherType.REQUEST;
  }

  @Override
  public String toString()
  {
    return "BpmClientHttpRequest " + method + " in " + session;
  }
}
