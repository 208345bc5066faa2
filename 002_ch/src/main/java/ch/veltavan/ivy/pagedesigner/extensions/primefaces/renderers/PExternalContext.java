/*
 * Provides an external context for rendering a page at design time, with no request, session,
 * response or user behind it. The application, request and session maps belong to the instance and
 * keep what is put into them. Other request data is empty or null, URLs come back unchanged,
 * resources are read from the class path, and dispatch and redirect do nothing.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.context.ExternalContext;

/**
 * External context of the design-time faces context: there is no request, session or response.
 * The scope maps are empty maps of this instance, URLs are returned as given, resources are looked
 * up on the class path, and navigation does nothing.
 */
public final class PExternalContext extends ExternalContext
{
  private static final Logger LOGGER = Logger.getLogger(PExternalContext.class);

  /**
   * These three maps start empty and live as long as the context; the scope maps are never cleared
   * here.
   */
  private final Map<String, Object> fApplicationMap = new HashMap<>();
  private final Map<String, Object> fRequestMap = new HashMap<>();
  private final Map<String, Object> fSessionMap = new HashMap<>();

  /**
   * No request exists to forward, so dispatch returns without doing anything.
   */
  @Override
  public void dispatch(String path) throws IOException
  {
  }

  /**
   * The encode methods return their input unchanged, e.g. "/page.xhtml" stays "/page.xhtml".
   */
  @Override
  public String encodeActionURL(String url)
  {
    return url;
  }

  @Override
  public String encodeNamespace(String name)
  {
    return name;
  }

  @Override
  public String encodeResourceURL(String url)
  {
    return url;
  }

  @Override
  public String encodeWebsocketURL(String url)
  {
    return url;
  }

  @Override
  public Map<String, Object> getApplicationMap()
  {
    return fApplicationMap;
  }

  @Override
  public String getAuthType()
  {
    // Authentication, request and session data are null, since there is no request.
    return null;
  }

  @Override
  public Object getContext()
  {
    return null;
  }

  @Override
  public String getInitParameter(String name)
  {
    return null;
  }

  @Override
  public Map<String, String> getInitParameterMap()
  {
    return Collections.emptyMap();
  }

  @Override
  public String getRemoteUser()
  {
    return null;
  }

  @Override
  public Object getRequest()
  {
    return null;
  }

  @Override
  public String getRequestContextPath()
  {
    // An empty path rather than null keeps built URLs working, e.g. "" + "/img/a.png" gives
    // "/img/a.png".
    return "";
  }

  @Override
  public Map<String, Object> getRequestCookieMap()
  {
    return Collections.emptyMap();
  }

  @Override
  public Map<String, String> getRequestHeaderMap()
  {
    return Collections.emptyMap();
  }

  @Override
  public Map<String, String[]> getRequestHeaderValuesMap()
  {
    return Collections.emptyMap();
  }

  @Override
  public Locale getRequestLocale()
  {
    // The request locale is the default locale of the JVM at the time of the call.
    return Locale.getDefault();
  }

  @Override
  public Iterator<Locale> getRequestLocales()
  {
    // Returns a one-element iterator holding the same locale that getRequestLocale gives.
    return Collections.singletonList(Locale.getDefault()).iterator();
  }

  @Override
  public Map<String, Object> getRequestMap()
  {
    return fRequestMap;
  }

  @Override
  public Map<String, String> getRequestParameterMap()
  {
    return Collections.emptyMap();
  }

  @Override
  public Iterator<String> getRequestParameterNames()
  {
    return Collections.emptyIterator();
  }

  @Override
  public Map<String, String[]> getRequestParameterValuesMap()
  {
    return Collections.emptyMap();
  }

  @Override
  public String getRequestPathInfo()
  {
    return null;
  }

  @Override
  public String getRequestServletPath()
  {
    return "";
  }

  @Override
  public URL getResource(String path)
  {
    // Class.getResource reads a path without a leading "/" relative to this class's package, and
    // returns null when nothing is found.
    return PExternalContext.class.getResource(path);
  }

  @Override
  public InputStream getResourceAsStream(String path)
  {
    // Uses the same lookup as getResource, and returns null when nothing is found.
    return PExternalContext.class.getResourceAsStream(path);
  }

  @Override
  public Set<String> getResourcePaths(String path)
  {
    // No web application exists, so no resource paths are listed.
    return Collections.emptySet();
  }

  @Override
  public Object getResponse()
  {
    return null;
  }

  @Override
  public Object getSession(boolean create)
  {
    return null;
  }

  @Override
  public Map<String, Object> getSessionMap()
  {
    return fSessionMap;
  }

  @Override
  public Principal getUserPrincipal()
  {
    return null;
  }

  @Override
  public boolean isUserInRole(String role)
  {
    return false;
  }

  @Override
  public void log(String message)
  {
    // Plain messages go to debug, while messages with an exception go to error.
    LOGGER.debug(message);
  }

  @Override
  public void log(String message, Throwable exception)
  {
    LOGGER.error(message, exception);
  }

  /**
   * Redirects do nothing, so rendering continues where it is.
   */
  @Override
  public void redirect(String url) throws IOException
  {
  }
}
