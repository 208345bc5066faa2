/*
 * Acts as the servlet context handed to Tomcat's JSP code. It maps resource paths onto the
 * project's webContent folder and passes most container operations to the outer servlet context,
 * which it fetches from the page engine. Attributes are held locally and lookups fall back to that
 * outer context. Resource lookups drop the query, reject percent escapes and paths that normalize
 * to null, and resolve the rest against the project URI; getResourceAsStream and getResourcePaths
 * are built on getResource. Log calls go to the engine's HTML runtime log, and several unsupported
 * calls just return null.
 */
package ch.veltavan.ivy.page.engine.internal.jsp;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.RuntimeLogCategory;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.util.http.RequestUtil;

/**
 * Servlet context used by the tomcat JSP code. Provides access to the web content of the project.
 */
public class JspWebContentServletContext implements ServletContext {

  private static final Logger LOGGER = Logger.getPackageLogger(JspWebContentServletContext.class);

  private final JspPageEngine jspPageEngine;
  private final JspServletConfig jspServletConfig;
  /**
   * Context-local attributes. They shadow same-named attributes of the outer context, and only
   * these are listed by getAttributeNames or changed by setAttribute and removeAttribute.
   */
  private final Map<String, Object> attributes = new HashMap<>();

  /**
   * Seeds two local attributes, so they win over any same-named outer attribute. The temp dir here
   * is the JVM temp directory, not the scratchdir init parameter of the servlet config.
   */
  JspWebContentServletContext(JspPageEngine jspPageEngine, JspServletConfig jspServletConfig) {
    this.jspPageEngine = jspPageEngine;
    this.jspServletConfig = jspServletConfig;

    //Provide tmpdir to embedded tomcat
    attributes.put(ServletContext.TEMPDIR, new File(System.getProperty("java.io.tmpdir")));
    //class loader for the embedded tomcat
    attributes.put("org.apache.tomcat.classloader", getClass().getClassLoader());
  }

  JspServletConfig getServletConfig() {
    return jspServletConfig;
  }


  @Override
  public Object getAttribute(String name) {
    // A null value counts as absent, so storing null locally does not hide the outer attribute.
    Object attribute = attributes.get(name);
    if (attribute != null) {
      return attribute;
    } else {
      return jspPageEngine.getIvyServletServletContext().getAttribute(name);
    }
  }

  @Override
  public Enumeration<String> getAttributeNames() {
    // Lists local names only, even though getAttribute also resolves names from the outer context.
    return Collections.enumeration(attributes.keySet());
  }

  @Override
  public ServletContext getContext(String uripath) {
    // No cross-context access; this always returns null.
    return null;
  }

  @Override
  public String getInitParameter(String name) {
    // Init parameters come from the JSP servlet config, so the JSP code sees scratchdir and fork
    // here as well.
    return jspServletConfig.getInitParameter(name);
  }

  @Override
  public Enumeration<String> getInitParameterNames() {
    return jspServletConfig.getInitParameterNames();
  }

  @Override
  public int getMajorVersion() {
    // Version numbers are those of the outer container.
    return jspPageEngine.getIvyServletServletContext().getMajorVersion();
  }

  @Override
  public String getMimeType(String filename) {
    return jspPageEngine.getIvyServletServletContext().getMimeType(filename);

  }

  @Override
  public int getMinorVersion() {
    return jspPageEngine.getIvyServletServletContext().getMinorVersion();
  }

  @Override
  public RequestDispatcher getNamedDispatcher(String name) {
    // Named dispatchers are not supported; this always returns null.
    return null;
  }

  @Override
  public String getRealPath(String relativePath) {
    // For example, "/pages/a.jsp?x=1" has its query dropped, and "/pages/a.jsp" is appended to the
    // webContent URI. A file URI becomes a platform path; any other scheme comes back as the URI
    // text.
    URI absoluteUri = getAbsoluteUri(relativePath);
    if ("file".equals(absoluteUri.getScheme())) {
      return new File(absoluteUri).getAbsolutePath();
    }
    return absoluteUri.toString();
  }

  private URI getAbsoluteUri(String relativePath) {
    // Null or empty input appends an empty string to the webContent URI.
    return UriUtil.append(getWebContentUri(), removeQueryPart(relativePath));
  }

  private URI getWebContentUri() {
    // Recomputed on every call from the engine's current process model version; no project URI is
    // cached here.
    return UriUtil.append(jspPageEngine.getProcessModelVersion().getProjectUri(), "webContent/");
  }

  private static String removeQueryPart(String uri) {
    if (StringUtils.isEmpty(uri)) {
      return "";
    }
    // Keeps the text before the first '?'. "a.jsp?x=1" gives "a.jsp", "a.jsp?" gives "a.jsp", and
    // "?x" gives the empty string.
    return uri.split("\\?")[0];
  }

  @Override
  public RequestDispatcher getRequestDispatcher(String path) {
    // Creates a new dispatcher on each call, bound to the raw path. The path is not checked here,
    // so a bad path only shows up when include runs.
    return new JspRequestDispatcher(jspPageEngine, path);
  }

  @Override
  public URL getResource(String relativePath) throws MalformedURLException {
    // Checks run in order: the two fixed WEB-INF descriptors, then percent escapes, then
    // normalization. Each rejection returns null, which getResourceAsStream and getResourcePaths
    // treat as not found.
    if ("/WEB-INF/web.xml".equals(relativePath)) {
      //Never return a file for the /WEB-INF/web.xml resource
      return null;
    } else if ("/WEB-INF/tagPlugins.xml".equals(relativePath)) {
      return  null;
    }
    if (hasEscape(relativePath)) {
      //Prevent encoded "../" (or others) come to the server
      return null;
    }
    
    // Tomcat's normalize collapses ".", ".." and doubled slashes, so "/a/../b.jsp" becomes
    // "/b.jsp". It returns null when the path would climb above its root, as with "/../x".
    String normalizedPath = RequestUtil.normalize(relativePath);
    if (null == normalizedPath) {
      LOGGER.warn("Unsafe path {0}", relativePath);
      return null;
    }
    
    // A MalformedURLException from the conversion propagates to the caller.
    return getAbsoluteUri(normalizedPath).toURL();
  }

  @Override
  public InputStream getResourceAsStream(String path) {
    // Null has to be handled here because hasEscape dereferences its argument.
    if (path == null) {
      return null;
    }
    if (hasEscape(path)) {
      //This is used to prevent using the encoded "../" in the path to get to server root.
      return null;
    }

    // Stays null when getResource rejects the path or opening fails, so callers get null instead
    // of an exception.
    InputStream is = null;
    try {
      URL url = getResource(path);
      if (url != null) {
        URLConnection con = url.openConnection();
        // Opens the connection before the stream is read. For a file URL, a missing file surfaces
        // as an IOException and is logged below.
        con.connect();
        is = con.getInputStream();
      }
    } catch (IOException e) {
      LOGGER.warn("Failed open stream for resource '"+path+"'", e);
    }

    return is;

  }

  @Override
  public String getServerInfo() {
    // Reports the application name followed by version text from the Advisor singleton.
    return Advisor.instance().getApplicationName() + " " + Advisor.instance().getVersion().getVersionString(3, 3);
  }

  @Override
  @SuppressWarnings("deprecation")
  public Servlet getServlet(String name) {
    // Deprecated servlet lookups log a warning and return null instead of a servlet.
    LOGGER.warn("JspServletContext", "getServlet", "Method is deprecated and will not be supported");
    return null;
  }

  @Override
  @SuppressWarnings("deprecation")
  public Enumeration<String> getServletNames() {
    // Same treatment as getServlet: a warning, then null.
    LOGGER.warn("JspServletContext", "getServletNames", "Method is deprecated and will not be supported");
    return null;
  }

  @Override
  @SuppressWarnings("deprecation")
  public Enumeration<Servlet> getServlets() {
    // Same treatment as getServlet: a warning, then null.
    LOGGER.warn("JspServletContext", "getServlets", "Method is deprecated and will not be supported");
    return null;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void log(Exception exception, String message) {
    // This deprecated exception-first overload logs at warning level, while log(String, Throwable)
    // below logs at error level.
    jspPageEngine.getRuntimeLog(RuntimeLogCategory.HTML).warn(message, exception);
  }

  @Override
  public void log(String message) {
    // Plain messages go to the HTML runtime log at info level.
    jspPageEngine.getRuntimeLog(RuntimeLogCategory.HTML).info(message);
  }

  @Override
  public void log(String message, Throwable error) {
    jspPageEngine.getRuntimeLog(RuntimeLogCategory.HTML).error(message, error);
  }

  @Override
  public void removeAttribute(String name) {
    attributes.remove(name);
  }

  @Override
  public void setAttribute(String name, Object value) {
    // Writes only the local map. A value stored here shadows the outer attribute of the same name,
    // and removeAttribute exposes the outer one again.
    attributes.put(name, value);
  }

  @Override
  public Set<String> getResourcePaths(String rpath) {
    // Always returns a set, never null. Any exception, such as from a null path or an unreadable
    // directory, ends the scan and returns whatever has been collected so far.
    final Set<String> set = new HashSet<String>();
    try {
      // Goes through getResource, so listings follow the same escape and normalization rules.
      URL resourceUrl = getResource(rpath);
      if (resourceUrl == null) {
        return set;
      }
      // File URLs are decoded through URI.getPath, so %20 becomes a space; other protocols use the
      // raw file part of the URL.
      String filePath = "file".equals(resourceUrl.getProtocol()) ? resourceUrl.toURI().getPath() : resourceUrl.getFile();
      File cmsDir = new File(filePath);
      if (cmsDir.isDirectory()) {
        // Children are listed relative to the requested path. For example, rpath "/WEB-INF/tags"
        // with entries a.tag and a.tag.meta yields {"/WEB-INF/tags/a.tag"}.
        String baseDir = rpath;
        if (!baseDir.endsWith("/")) {
          baseDir += "/";
        }
        for (String oneFile : cmsDir.list()) {
          // Entries ending in .meta are left out of the listing.
          if (oneFile.endsWith(".meta")) {
            continue;
          }
          set.add(baseDir + oneFile);
        }
        return set;
      }
      // For a non-directory, the set holds the file's own resolved path with slashes normalized,
      // not a path relative to rpath.
      String fileName = convertFileNameToUniversalFormat(filePath);
      set.add(fileName);
    } catch (Exception e) {
      // nothing to do
    }

    return set;
  }

  private static String convertFileNameToUniversalFormat(String fileName) {
    if (fileName == null) {
      return null;
    }
    // Trims whitespace and turns backslashes into slashes, so " C:\a\b.tag " becomes "C:/a/b.tag".
    String result = fileName.trim().replace('\\', '/');
    if (result.length() < 3) {
      return result;
    }
    return result;
  }

  @Override
  public String getServletContextName() {
    // The context name is the page engine's name.
    return jspPageEngine.getName();
  }

  /**
   * This method checks the escape pattern within a path
   *
   * @param url path to be checked.
   * @return true if it contains a percent escape sequence, false other wise.
   */
  private static boolean hasEscape(String url) {
    boolean hasEscape = false;
    int pctindex = -1;

    // Visits each '%' in turn. Two hex digits after it count as an escape and stop the scan with
    // true. Non-hex characters move on to the next '%'. A '%' without two following characters
    // stops the scan with false. Examples: "%zz%2e" gives true at the second '%', while "50%" and
    // "a%4" give false.
    while ((pctindex = url.indexOf('%', pctindex + 1)) >= 0) {
      try {
        String escape = url.substring(pctindex + 1, pctindex + 3);
        Integer.parseInt(escape, 16);
        hasEscape = true;
      } catch (IndexOutOfBoundsException oide) {
        break;
      } catch (NumberFormatException nfe) {
        continue;
      }
      // Reached only after a valid escape, so the scan ends here.
      break;
    }

    return hasEscape;
  }

  //Wrapped servlet context methods

  @Override
  public String getContextPath() {
    // From here on, each call is passed unchanged to the outer servlet context, which is fetched
    // from the engine again on every call.
    return jspPageEngine.getIvyServletServletContext().getContextPath();
  }

  @Override
  public int getEffectiveMajorVersion() {
    return jspPageEngine.getIvyServletServletContext().getEffectiveMajorVersion();
  }

  @Override
  public int getEffectiveMinorVersion() {
    return jspPageEngine.getIvyServletServletContext().getEffectiveMinorVersion();
  }

  @Override
  public boolean setInitParameter(String name, String value) {
    return jspPageEngine.getIvyServletServletContext().setInitParameter(name, value);
  }

  @Override
  public ServletRegistration.Dynamic addServlet(String servletName, String className) {
    return jspPageEngine.getIvyServletServletContext().addServlet(servletName, className);
  }

  @Override
  public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) {
    return jspPageEngine.getIvyServletServletContext().addServlet(servletName, servlet);
  }

  @Override
  public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass) {
    return jspPageEngine.getIvyServletServletContext().addServlet(servletName, servletClass);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends Servlet> T createServlet(Class<T> c) throws ServletException {
    return (T) jspPageEngine.getIvyServletServletContext().createServlet(c);
  }

  @Override
  public ServletRegistration getServletRegistration(String servletName) {
    return jspPageEngine.getIvyServletServletContext().getServletRegistration(servletName);
  }

  @Override
  public Map<String, ? extends ServletRegistration> getServletRegistrations() {
    return jspPageEngine.getIvyServletServletContext().getServletRegistrations();
  }

  @Override
  public javax.servlet.FilterRegistration.Dynamic addFilter(String filterName,
          String className) {
    return jspPageEngine.getIvyServletServletContext().addFilter(filterName, className);
  }

  @Override
  public javax.servlet.FilterRegistration.Dynamic addFilter(String filterName, Filter filter) {
    return jspPageEngine.getIvyServletServletContext().addFilter(filterName, filter);
  }

  @Override
  public javax.servlet.FilterRegistration.Dynamic addFilter(String filterName,
          Class<? extends Filter> filterClass) {
    return jspPageEngine.getIvyServletServletContext().addFilter(filterName, filterClass);
  }

  @Override
  public <T extends Filter> T createFilter(Class<T> c) throws ServletException {
    return jspPageEngine.getIvyServletServletContext().createFilter(c);
  }

  @Override
  public FilterRegistration getFilterRegistration(String filterName) {
    return jspPageEngine.getIvyServletServletContext().getFilterRegistration(filterName);
  }

  @Override
  public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
    return jspPageEngine.getIvyServletServletContext().getFilterRegistrations();
  }

  @Override
  public SessionCookieConfig getSessionCookieConfig() {
    return jspPageEngine.getIvyServletServletContext().getSessionCookieConfig();
  }

  @Override
  public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes)
          throws IllegalStateException, IllegalArgumentException {
    jspPageEngine.getIvyServletServletContext().setSessionTrackingModes(sessionTrackingModes);
  }

  @Override
  public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
    return jspPageEngine.getIvyServletServletContext().getDefaultSessionTrackingModes();
  }

  @Override
  public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
    return jspPageEngine.getIvyServletServletContext().getEffectiveSessionTrackingModes();
  }

  @Override
  public void addListener(Class<? extends EventListener> listenerClass) {
    jspPageEngine.getIvyServletServletContext().addListener(listenerClass);
  }

  @Override
  public void addListener(String className) {
    jspPageEngine.getIvyServletServletContext().addListener(className);
  }

  @Override
  public <T extends EventListener> void addListener(T t) {
    jspPageEngine.getIvyServletServletContext().addListener(t);
  }

  @Override
  public <T extends EventListener> T createListener(Class<T> c) throws ServletException {
    return jspPageEngine.getIvyServletServletContext().createListener(c);
  }

  @Override
  public void declareRoles(String... roleNames) {
    jspPageEngine.getIvyServletServletContext().declareRoles(roleNames);
  }

  @Override
  public ClassLoader getClassLoader() {
    return jspPageEngine.getIvyServletServletContext().getClassLoader();
  }

  @Override
  public JspConfigDescriptor getJspConfigDescriptor() {
    return jspPageEngine.getIvyServletServletContext().getJspConfigDescriptor();
  }

  @Override
  public String getVirtualServerName() {
    return jspPageEngine.getIvyServletServletContext().getVirtualServerName();
  }

  @Override
  public ServletRegistration.Dynamic addJspFile(String jspName, String jspFile) {
    return jspPageEngine.getIvyServletServletContext().addJspFile(jspName, jspFile);
  }

  @Override
  public int getSessionTimeout() {
    return jspPageEngine.getIvyServletServletContext().getSessionTimeout();
  }

  @Override
  public void setSessionTimeout(int sessionTimeout) {
    jspPageEngine.getIvyServletServletContext().setSessionTimeout(sessionTimeout);
  }

  @Override
  public String getRequestCharacterEncoding() {
    return jspPageEngine.getIvyServletServletContext().getRequestCharacterEncoding();
  }

  @Override
  public void setRequestCharacterEncoding(String encoding) {
    jspPageEngine.getIvyServletServletContext().setRequestCharacterEncoding(encoding);
  }

  @Override
  public String getResponseCharacterEncoding() {
    return jspPageEngine.getIvyServletServletContext().getResponseCharacterEncoding();
  }

  @Override
  public void setResponseCharacterEncoding(String encoding) {
    jspPageEngine.getIvyServletServletContext().setResponseCharacterEncoding(encoding);
  }

}
