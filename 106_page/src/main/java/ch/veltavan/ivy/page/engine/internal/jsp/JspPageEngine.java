package ch.veltavan.ivy.page.engine.internal.jsp;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.cm.CMConstants;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.page.engine.internal.IPageEngineManagerInternal;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestHandler;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.jasper.servlet.JspServlet;

/**
 * Runs the JSP pages of the web content of one process model version on the tomcat JSP servlet.
 * The servlet sees the web content folder of the project as its servlet context and writes its
 * generated sources and classes to the temporary directory of this engine.
 */
public class JspPageEngine implements IRequestHandler {

  private final IPageEngineManagerInternal pageEngineManager;
  private final IProcessModelVersion pmv;
  private final Path temporaryDirectory;
  private final String name;
  private JspWebContentServletContext jspServletContext;
  private JspServlet jspServlet;

  public JspPageEngine(IPageEngineManagerInternal pageEngineManager, IProcessModelVersion pmv, Path temporaryDirectory) {
    this.pageEngineManager = pageEngineManager;
    this.pmv = pmv;
    this.temporaryDirectory = temporaryDirectory;
    this.name = "JSP Page Engine " + pmv.getApplication().getName() + "/" + pmv.getVersionName();
  }

  @Override
  public void handleRequest(IRequest request, IResponse response) throws RequestException {
    // Requires an IHttpRequest and an IHttpResponse; the page requests of the page engine are both.
    HttpServletRequest httpRequest = ((IHttpRequest) request).getHttpServletRequest();
    HttpServletResponse httpResponse = ((IHttpResponse) response).getHttpServletResponse();
    var jspRequest = new JspRequest(httpRequest, toJspPath(request.getRequestPath()));
    try {
      runInProjectClassLoader(() -> getJspServlet().service(jspRequest, httpResponse));
    } catch (ServletException | IOException ex) {
      throw RequestExceptionBuilder.internalServerError(ex, request, response).build();
    }
  }

  /**
   * Carries out an include of a JSP page (e.g. jsp:include) or of another resource of the web
   * content. Parameters in the query of the path are added to those of the request.
   * @param path the context relative path of the included resource, with an optional query
   */
  void processIncludeRequest(String path, ServletRequest request, ServletResponse response) throws ServletException, IOException {
    String includePath = StringUtils.substringBefore(path, "?");
    String queryString = path.contains("?") ? StringUtils.substringAfter(path, "?") : null;
    if (RequestExtension.JSP_EXTENSION.hasExtension(includePath)) {
      var includeRequest = new IncludeRequest((HttpServletRequest) request, includePath, queryString);
      runInProjectClassLoader(() -> getJspServlet().service(includeRequest, (HttpServletResponse) response));
    } else {
      includeResource(includePath, response);
    }
  }

  public ServletContext getIvyServletServletContext() {
    return pageEngineManager.getIvyServletServletContext();
  }

  public Logger getRuntimeLog(RuntimeLogCategory category) {
    return pmv.getRuntimeLog(category);
  }

  public String getName() {
    return name;
  }

  public IProcessModelVersion getProcessModelVersion() {
    return pmv;
  }

  /**
   * Created on the first request, so the ivy servlet context, which the page servlet hands to the
   * manager on its init, is known, and the JSP servlet gets the project class loader as parent of
   * the loaders of the compiled pages.
   */
  private synchronized JspServlet getJspServlet() throws ServletException {
    if (jspServlet == null) {
      var servletConfig = new JspServletConfig(temporaryDirectory, name);
      var servletContext = new JspWebContentServletContext(this, servletConfig);
      servletConfig.init(servletContext);
      var servlet = new JspServlet();
      servlet.init(servletConfig);
      jspServletContext = servletContext;
      jspServlet = servlet;
    }
    return jspServlet;
  }

  private void includeResource(String path, ServletResponse response) throws ServletException, IOException {
    getJspServlet();
    try (InputStream resource = jspServletContext.getResourceAsStream(path)) {
      if (resource == null) {
        throw new FileNotFoundException("The included resource '" + path + "' was not found");
      }
      // The writer is used because the response of an include may not hand out its stream.
      response.getWriter().write(new String(resource.readAllBytes(), CMConstants.CHARSET));
    }
  }

  private void runInProjectClassLoader(ServletAction action) throws ServletException, IOException {
    Thread thread = Thread.currentThread();
    ClassLoader previous = thread.getContextClassLoader();
    thread.setContextClassLoader(IJavaConfiguration.of(pmv.project()).getClassLoader());
    try {
      action.run();
    } finally {
      thread.setContextClassLoader(previous);
    }
  }

  /**
   * e.g. "sub/page.jsp?a=1" gives "/sub/page.jsp".
   */
  private static String toJspPath(String requestPath) {
    String path = StringUtils.substringBefore(StringUtils.defaultString(requestPath), "?");
    return path.startsWith("/") ? path : "/" + path;
  }

  @FunctionalInterface
  private interface ServletAction {
    void run() throws ServletException, IOException;
  }

  /**
   * The request as the JSP servlet sees it: the servlet path is the path of the page in the web
   * content, and dispatchers resolve against the web content of this engine.
   */
  private class JspRequest extends HttpServletRequestWrapper {
    private final String jspPath;

    JspRequest(HttpServletRequest request, String jspPath) {
      super(request);
      this.jspPath = jspPath;
    }

    @Override
    public String getServletPath() {
      return jspPath;
    }

    @Override
    public String getPathInfo() {
      return null;
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
      // A relative path resolves against the folder of the current page, e.g. "b.jsp" from
      // "/sub/a.jsp" gives "/sub/b.jsp".
      if (path.startsWith("/")) {
        return new JspRequestDispatcher(JspPageEngine.this, path);
      }
      String current = jspPath;
      return new JspRequestDispatcher(JspPageEngine.this, current.substring(0, current.lastIndexOf('/') + 1) + path);
    }
  }

  /**
   * The request of an included page: it carries the include attributes of the servlet
   * specification, which the JSP servlet reads to find the included page, and the parameters of
   * the include query in front of those of the including request.
   */
  private final class IncludeRequest extends JspRequest {
    private final String includePath;
    private final String queryString;
    private final Map<String, String[]> parameters;

    IncludeRequest(HttpServletRequest request, String includePath, String queryString) {
      super(request, includePath);
      this.includePath = includePath;
      this.queryString = queryString;
      this.parameters = mergeParameters(request, queryString);
    }

    @Override
    public Object getAttribute(String attributeName) {
      switch (attributeName) {
        case RequestDispatcher.INCLUDE_SERVLET_PATH:
          return includePath;
        case RequestDispatcher.INCLUDE_PATH_INFO:
          return null;
        case RequestDispatcher.INCLUDE_QUERY_STRING:
          return queryString;
        case RequestDispatcher.INCLUDE_CONTEXT_PATH:
          return getContextPath();
        case RequestDispatcher.INCLUDE_REQUEST_URI:
          return getContextPath() + includePath;
        default:
          return super.getAttribute(attributeName);
      }
    }

    @Override
    public String getParameter(String parameterName) {
      String[] values = parameters.get(parameterName);
      return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public Map<String, String[]> getParameterMap() {
      return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
      return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String parameterName) {
      return parameters.get(parameterName);
    }

    private static Map<String, String[]> mergeParameters(HttpServletRequest request, String queryString) {
      Map<String, List<String>> merged = new LinkedHashMap<>();
      if (queryString != null) {
        String encoding = StringUtils.defaultIfEmpty(request.getCharacterEncoding(), CMConstants.CHARSET.name());
        for (String pair : queryString.split("&")) {
          if (pair.isEmpty()) {
            continue;
          }
          String key = decode(StringUtils.substringBefore(pair, "="), encoding);
          String value = pair.contains("=") ? decode(StringUtils.substringAfter(pair, "="), encoding) : "";
          merged.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
      }
      // The values of the include come first, then those of the including request.
      request.getParameterMap().forEach((key, values) -> {
        var list = merged.computeIfAbsent(key, k -> new ArrayList<>());
        Collections.addAll(list, values);
      });
      Map<String, String[]> result = new LinkedHashMap<>();
      merged.forEach((key, values) -> result.put(key, values.toArray(String[]::new)));
      return result;
    }

    private static String decode(String value, String encoding) {
      try {
        return URLDecoder.decode(value, encoding);
      } catch (UnsupportedEncodingException ex) {
        throw new IllegalArgumentException(ex);
      }
    }
  }
}
