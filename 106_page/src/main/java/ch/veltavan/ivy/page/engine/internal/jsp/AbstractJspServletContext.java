/*
 * Serves as the ServletContext for JSP compilation and execution. It keeps its own attribute map,
 * resolves resource paths against a base URI that each subclass supplies, and passes versions,
 * MIME types, registrations, listeners, session settings and the class loader to the hosting
 * servlet context held by the page engine. Attribute reads check the local map first and then fall
 * back to the host context. Resource access runs getResource, then getAbsoluteUri, then
 * getServletBaseUri. Because getResourceAsStream and getResourcePaths both go through getResource,
 * its filtering of reserved, escaped and climbing paths applies to them as well. Log calls go to
 * the engine's HTML runtime log.
 */
package ch.veltavan.ivy.page.engine.internal.jsp;

import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.log.Logger;
import ch.veltavan.util.net.UriUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

import org.apache.tomcat.util.http.RequestUtil;

public abstract class AbstractJspServletContext implements ServletContext
{

  private static final Logger LOGGER = Logger.getPackageLogger(AbstractJspServletContext.class);

  /**
   * Protected so that subclasses can take their base URI from the engine.
   */
  protected JspPageEngine jspPageEngine;
  private JspServletConfig jspServletConfig;
  /**
   * Holds only this context's own attributes. setAttribute and removeAttribute change this map
   * alone and never touch the host context.
   */
  private Map<String, Object> attributes;

  AbstractJspServletContext(JspPageEngine pageEngine,
          JspServletConfig servletConfig)
  {
    this.attributes = new HashMap<>();
    this.jspPageEngine = pageEngine;
    this.jspServletConfig = servletConfig;
    // Seeds the servlet-standard temp directory attribute with the JVM temp directory, and
    // Tomcat's class loader attribute with the loader of this class, before any caller can read
    // them.
    this.attributes.put("javax.servlet.context.tempdir", new File(System.getProperty("java.io.tmpdir")));
    this.attributes.put("org.apache.tomcat.classloader", this.getClass().getClassLoader());
  }

  JspServletConfig getServletConfig()
  {
    return this.jspServletConfig;
  }

  /**
   * @see javax.servlet.ServletContext#getAttribute(java.lang.String)
   */
  @Override
  public Object getAttribute(String name)
  {
    // A local entry shadows the host attribute of the same name. A missing key, or a key stored
    // with a null value, falls through to the host context.
    Object attribute = this.attributes.get(name);
    if (attribute != null)
    {
      return attribute;
    }
    else
    {
      return this.jspPageEngine.getIvyServletServletContext().getAttribute(name);
    }
  }

  /**
   * @see javax.servlet.ServletContext#getAttributeNames()
   */
  @Override
  public Enumeration<String> getAttributeNames()
  {
    // Lists only local names, so attributes that getAttribute finds through the host fallback do
    // not appear here.
    return Collections.enumeration(this.attributes.keySet());
  }

  /**
   * @see javax.servlet.ServletContext#getContext(java.lang.String)
   */
  @Override
  public ServletContext getContext(String uripath)
  {
    // Not supported
    return null;
  }

  /**
   * @see javax.servlet.ServletContext#getInitParameter(java.lang.String)
   */
  @Override
  public String getInitParameter(String name)
  {
    // Init parameters come from the JSP servlet config, not the host context.
    return this.jspServletConfig.getInitParameter(name);
  }

  /**
   * @see javax.servlet.ServletContext#getInitParameterNames()
   */
  @Override
  public Enumeration<String> getInitParameterNames()
  {
    return this.jspServletConfig.getInitParameterNames();
  }

  /**
   * @see javax.servlet.ServletContext#getMajorVersion()
   */
  @Override
  public int getMajorVersion()
  {
    return this.jspPageEngine.getIvyServletServletContext().getMajorVersion();
  }

  /**
   * @see javax.servlet.ServletContext#getMimeType(java.lang.String)
   */
  @Override
  public String getMimeType(String filename)
  {
    return this.jspPageEngine.getIvyServletServletContext().getMimeType(filename);
  }

  /**
   * @see javax.servlet.ServletContext#getMinorVersion()
   */
  @Override
  public int getMinorVersion()
  {
    return this.jspPageEngine.getIvyServletServletContext().getMinorVersion();
  }

  /**
   * @see javax.servlet.ServletContext#getNamedDispatcher(java.lang.String)
   */
  @Override
  public RequestDispatcher getNamedDispatcher(String name)
  {
    //Not supported
    return null;
  }

  /**
   * @see javax.servlet.ServletContext#getRealPath(java.lang.String)
   */
  @Override
  public String getRealPath(String relativePath)
  {
    // A file: URI becomes a platform path through File. Any other scheme is returned as URI text,
    // so the result is not always a filesystem path.
    URI absoluteUri = this.getAbsoluteUri(relativePath);
    if ("file".equals(absoluteUri.getScheme()))
    {
      return new File(absoluteUri).getAbsolutePath();
    }
    else
    {
      return absoluteUri.toString();
    }
  }

  public URI getAbsoluteUri(String relativePath)
  {
    // Every resource lookup in this class funnels through here, appending the prepared relative
    // path to the subclass base URI.
    return UriUtil.append(this.getServletBaseUri(), RequestUriFactory.proneRequestUri(relativePath));
  }

  /**
   * @see javax.servlet.ServletContext#getRequestDispatcher(java.lang.String)
   */
  @Override
  public RequestDispatcher getRequestDispatcher(String path)
  {
    // Builds a new dispatcher on each call; the path is not checked here.
    return new JspRequestDispatcher(this.jspPageEngine, path);
  }

  @Override
  public URL getResource(String relativePath) throws MalformedURLException
  {
    // Reports these two WEB-INF descriptors as absent, so no deployment descriptor or tag-plugin
    // configuration is read, whatever lies under the base URI.
    if (relativePath.equals("/WEB-INF/web.xml"))
    {
      return null;
    }
    if (relativePath.equals("/WEB-INF/tagPlugins.xml"))
    {
      return null;
    }
    // Rejects any path containing a percent sign followed by two hex digits. For example,
    // "/a%2e%2e/b" returns null, while "/50%" passes because no two characters follow the percent
    // sign.
    if (hasEscape(relativePath))
    {
      return null;
    }
    // Tomcat's normalize collapses "." and ".." segments and yields null when ".." would climb
    // above the root, for example "/../x".
    String normalizedPath = RequestUtil.normalize(relativePath);
    if (normalizedPath == null)
    {
      LOGGER.warn("Unsafe path {0}", relativePath);
      return null;
    }
    // toURL throws MalformedURLException when no URL handler exists for the resolved scheme, and
    // the exception reaches the caller.
    return this.getAbsoluteUri(normalizedPath).toURL();
  }

  /**
   * Supplies the root against which every relative resource path is resolved.
   */
  protected abstract URI getServletBaseUri();

  /**
   * @see javax.servlet.ServletContext#getResourceAsStream(java.lang.String)
   */
  @Override
  public InputStream getResourceAsStream(String path)
  {
    // Needed because getResource calls equals on its argument and would throw on null.
    if (path == null)
    {
      return null;
    }
    if (hasEscape(path))
    {
      return null;
    }
    // Any failure while resolving or opening the resource yields null, the same result as a
    // missing resource. The caller owns the returned stream and must close it.
    InputStream is = null;
    try
    {
      URL url = this.getResource(path);
      if (url != null)
      {
        URLConnection con = url.openConnection();
        con.connect();
        is = con.getInputStream();
      }
    }
    catch (MalformedURLException ex)
    {
    }
    catch (IOException ioe)
    {
    }
    return is;
  }

  /**
   * @see javax.servlet.ServletContext#getServerInfo()
   */
  @Override
  public String getServerInfo()
  {
    // Reports the application name followed by the formatted advisor version.
    return Advisor.getAdvisor().getApplicationName() + " "
            + Advisor.getAdvisor().getVersion().getVersionString(3, 3);
  }

  /**
   * @see javax.servlet.ServletContext#getServlet(java.lang.String)
   */
  @Override
  public Servlet getServlet(String name)
  {
    // The three deprecated lookup methods only log a warning and return null.
    LOGGER.warn("JspServletContext", "getServlet", "Method is deprecated and will not be supported");
    return null;
  }

  /**
   * @see javax.servlet.ServletContext#getServletNames()
   */
  @Override
  public Enumeration<String> getServletNames()
  {
    LOGGER.warn("JspServletContext", "getServletNames", "Method is deprecated and will not be supported");
    return null;
  }

  /**
   * @see javax.servlet.ServletContext#getServlets()
   */
  @Override
  public Enumeration<Servlet> getServlets()
  {
    LOGGER.warn("JspServletContext", "getServlets", "Method is deprecated and will not be supported");
    return null;
  }

  /**
   * @see javax.servlet.ServletContext#log(java.lang.Exception, java.lang.String)
   */
  @Override
  public void log(Exception exception, String message)
  {
    // The three log overloads map to different levels of the HTML runtime log: an Exception logs
    // as warn, a plain message as info, and a Throwable as error.
    this.jspPageEngine.getRuntimeLog(RuntimeLogCategory.HTML).warn(message, exception);
  }

  /**
   * @see javax.servlet.ServletContext#log(java.lang.String)
   */
  @Override
  public void log(String message)
  {
    this.jspPageEngine.getRuntimeLog(RuntimeLogCategory.HTML).info(message);
  }

  /**
   * @see javax.servlet.ServletContext#log(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void log(String message, Throwable error)
  {
    this.jspPageEngine.getRuntimeLog(RuntimeLogCategory.HTML).error(message, error);
  }

  /**
   * @see javax.servlet.ServletContext#removeAttribute(java.lang.String)
   */
  @Override
  public void removeAttribute(String name)
  {
    this.attributes.remove(name);
  }

  /**
   * @see javax.servlet.ServletContext#setAttribute(java.lang.String, java.lang.Object)
   */
  @Override
  public void setAttribute(String name, Object value)
  {
    this.attributes.put(name, value);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<String> getResourcePaths(String rpath)
  {
    // The set is returned even on failure, so an empty set means either no resource or an error.
    Set<String> set = new HashSet<>();
    try
    {
      URL resourceUrl = getResource(rpath);
      if (resourceUrl == null)
      {
        return set;
      }
      // For file URLs, toURI().getPath() decodes percent-encoded characters such as spaces into
      // literal ones. Other protocols use the raw file part of the URL.
      String filePath = "file".equals(resourceUrl.getProtocol()) ? resourceUrl.toURI().getPath() : resourceUrl.getFile();
      File cmsDir = new File(filePath);
      if (cmsDir.isDirectory())
      {
        // Children are reported under the requested path, with a slash added when missing. For
        // example, rpath "/pages" with child "a.jsp" gives "/pages/a.jsp", and names ending in
        // ".meta" are skipped.
        String baseDir = rpath;
        if (!baseDir.endsWith("/"))
        {
          baseDir = baseDir + "/";
        }
        // If listing fails, list() returns null. The resulting exception is caught below and an
        // empty set is returned.
        for (String oneFile : cmsDir.list())
        {
          if (!oneFile.endsWith(".meta"))
          {
            set.add(baseDir + oneFile);
          }
        }
        return set;
      }
      // For anything that is not a directory, including a path where nothing exists, the set holds
      // the file's own filesystem path in universal format rather than rpath.
      String fileName = FileUtil.convertFileNameToUniversalFormat(filePath);
      set.add(fileName);
    }
    catch (Exception ex)
    {
      // Simply return always a set of resourcePaths
    }
    return set;
  }

  /**
   * @see javax.servlet.ServletContext#getServletContextName()
   */
  @Override
  public String getServletContextName()
  {
    // The context name is the page engine's name.
    return this.jspPageEngine.getName();
  }

  /**
   * @param url
   * @return <code>true</code> if and only if the url contains one or more percent
   *         followed by two hexadecimal digits.
   * 
   */
  private static boolean hasEscape(String url)
  {
    // Checks each percent sign in turn and returns true at the first one followed by two
    // characters that parse as hex. For "a%zz%41", the first sign fails to parse and scanning
    // continues to "41". A sign with fewer than two characters after it ends the scan, since any
    // later sign would sit even nearer the end.
    boolean hasEscape = false;
    int pctindex = -1;
    while ((pctindex = url.indexOf('%', pctindex + 1)) >= 0)
    {
      try
      {
        String escape = url.substring(pctindex + 1, pctindex + 3);
        Integer.parseInt(escape, 16);
        hasEscape = true;
        break;
      }
      catch (IndexOutOfBoundsException ex)
      {
        break;
      }
      catch (NumberFormatException ex)
      {
        continue;
      }
    }
    return hasEscape;
  }

  @Override
  public String getContextPath()
  {
    // This and every method below delegate unchanged to the host servlet context.
    return this.jspPageEngine.getIvyServletServletContext().getContextPath();
  }

  @Override
  public int getEffectiveMajorVersion()
  {
    return this.jspPageEngine.getIvyServletServletContext().getEffectiveMajorVersion();
  }

  @Override
  public int getEffectiveMinorVersion()
  {
    return this.jspPageEngine.getIvyServletServletContext().getEffectiveMinorVersion();
  }

  @Override
  public boolean setInitParameter(String name, String value)
  {
    // Writes go to the host context, while getInitParameter reads from the JSP servlet config.
    return this.jspPageEngine.getIvyServletServletContext().setInitParameter(name, value);
  }

  @Override
  public ServletRegistration.Dynamic addServlet(String servletName, String className)
  {
    return this.jspPageEngine.getIvyServletServletContext().addServlet(servletName, className);
  }

  @Override
  public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet)
  {
    return this.jspPageEngine.getIvyServletServletContext().addServlet(servletName, servlet);
  }

  @Override
  public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass)
  {
    return this.jspPageEngine.getIvyServletServletContext().addServlet(servletName, servletClass);
  }

  @Override
  public <T extends Servlet> T createServlet(Class<T> c) throws ServletException
  {
    return this.jspPageEngine.getIvyServletServletContext().createServlet(c);
  }

  @Override
  public ServletRegistration getServletRegistration(String servletName)
  {
    return this.jspPageEngine.getIvyServletServletContext().getServletRegistration(servletName);
  }

  @Override
  public Map<String, ? extends ServletRegistration> getServletRegistrations()
  {
    return this.jspPageEngine.getIvyServletServletContext().getServletRegistrations();
  }

  @Override
  public FilterRegistration.Dynamic addFilter(String filterName, String className)
  {
    return this.jspPageEngine.getIvyServletServletContext().addFilter(filterName, className);
  }

  @Override
  public FilterRegistration.Dynamic addFilter(String filterName, Filter filter)
  {
    return this.jspPageEngine.getIvyServletServletContext().addFilter(filterName, filter);
  }

  @Override
  public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass)
  {
    return this.jspPageEngine.getIvyServletServletContext().addFilter(filterName, filterClass);
  }

  @Override
  public <T extends Filter> T createFilter(Class<T> c) throws ServletException
  {
    return this.jspPageEngine.getIvyServletServletContext().createFilter(c);
  }

  @Override
  public FilterRegistration getFilterRegistration(String filterName)
  {
    return this.jspPageEngine.getIvyServletServletContext().getFilterRegistration(filterName);
  }

  @Override
  public Map<String, ? extends FilterRegistration> getFilterRegistrations()
  {
    return this.jspPageEngine.getIvyServletServletContext().getFilterRegistrations();
  }

  @Override
  public SessionCookieConfig getSessionCookieConfig()
  {
    return this.jspPageEngine.getIvyServletServletContext().getSessionCookieConfig();
  }

  @Override
  public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes)
          throws IllegalStateException, IllegalArgumentException
  {
    this.jspPageEngine.getIvyServletServletContext().setSessionTrackingModes(sessionTrackingModes);
  }

  @Override
  public Set<SessionTrackingMode> getDefaultSessionTrackingModes()
  {
    return this.jspPageEngine.getIvyServletServletContext().getDefaultSessionTrackingModes();
  }

  @Override
  public Set<SessionTrackingMode> getEffectiveSessionTrackingModes()
  {
    return this.jspPageEngine.getIvyServletServletContext().getEffectiveSessionTrackingModes();
  }

  @Override
  public void addListener(Class<? extends EventListener> listenerClass)
  {
    this.jspPageEngine.getIvyServletServletContext().addListener(listenerClass);
  }

  @Override
  public void addListener(String className)
  {
    this.jspPageEngine.getIvyServletServletContext().addListener(className);
  }

  @Override
  public <T extends EventListener> void addListener(T t)
  {
    this.jspPageEngine.getIvyServletServletContext().addListener(t);
  }

  @Override
  public <T extends EventListener> T createListener(Class<T> c) throws ServletException
  {
    return this.jspPageEngine.getIvyServletServletContext().createListener(c);
  }

  @Override
  public void declareRoles(String... roleNames)
  {
    this.jspPageEngine.getIvyServletServletContext().declareRoles(roleNames);
  }

  @Override
  public ClassLoader getClassLoader()
  {
    return this.jspPageEngine.getIvyServletServletContext().getClassLoader();
  }

  @Override
  public JspConfigDescriptor getJspConfigDescriptor()
  {
    return this.jspPageEngine.getIvyServletServletContext().getJspConfigDescriptor();
  }

  @Override
  public String getVirtualServerName()
  {
    return this.jspPageEngine.getIvyServletServletContext().getVirtualServerName();
  }

}
