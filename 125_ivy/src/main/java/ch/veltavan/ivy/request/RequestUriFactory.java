/*
 * Static helpers that build URIs and context names for task starts, process starts, the engine
 * base address and plain path/query pairs, each logging a deprecation notice through
 * DeprecationLogger before doing its work. The many overloads funnel into a few end points: task
 * starts end at ITask#getStartLink, process starts at IProcessStart#getLink, server addresses at
 * EngineUriResolver or DefaultEngineUriResolver, and raw paths at the java.net.URI constructor.
 * Request, context path and configuration manager arguments are mostly ignored or used only for a
 * null check. Because overloads delegate to other logging overloads, one call can emit several
 * notices. The class holds no state.
 */
package ch.veltavan.ivy.request;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.request.internal.DefaultEngineUriResolver;
import ch.veltavan.ivy.security.context.BaseUrlPath;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWebServiceProcess;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.Pair;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

@Deprecated(forRemoval = true, since = "9.1")
public class RequestUriFactory
{
  /**
   * Returns the WSDL URI of the given ivy WebService process.
   * @param request the current http request (not used)
   * @param wsProcess the web service process
   * @return the WSDL URI of the web service process
   */
  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createWebServiceUri(HttpServletRequest request, IWebServiceProcess wsProcess)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createWebServiceUri(HttpServletRequest, IWebServiceProcess)").forRemoval().log();
    return wsProcess.getWsdlUri();
  }

  /**
   * Returns the ivy context name: the base context followed by the name of the
   * current application, if there is one.
   *
   * @return context name
   */
  @Deprecated(forRemoval = true, since = "9.1")
  public static String getIvyContextName()
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "getIvyContextName()").forRemoval().log();
    // The base context may be empty; the later check then avoids a leading slash, so base "ivy"
    // with application "demo" gives "ivy/demo", an empty base gives "demo".
    String baseContext = BaseUrlPath.BASE_CONTEXT_NAME;
    IApplication app = IApplication.current();
    // Outside an application only the base context is returned.
    if (app == null)
    {
      return baseContext;
    }
    if (baseContext.isEmpty())
    {
      return app.getName();
    }
    return baseContext + "/" + app.getName();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static String getIvyContextName(HttpServletRequest request)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "getIvyContextName(HttpServletRequest)").forRemoval().log();
    // A null request falls back to the application-based name; otherwise the servlet context path
    // is returned as is, without any application name appended.
    if (request == null)
    {
      return getIvyContextName();
    }
    return request.getContextPath();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static String getIvyContextName(IApplicationConfigurationManager appConfigManager)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "getIvyContextName(IApplicationConfigurationManager)").forRemoval().log();
    // The manager argument is not read.
    return getIvyContextName();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createTaskStartUri(ITask task)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createTaskStartUri(ITask)").insteadUseMethod("ITask#getStartLink()").forRemoval().log();
    return task.getStartLink().toUri();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createTaskStartUri(IHttpRequest request, ITask task)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createTaskStartUri(IHttpRequest, ITask)").insteadUseMethod("ITask#getStartLink()").forRemoval().log();
    // Passes through two more overloads, each logging its own notice, before reaching
    // createTaskStartUri(ITask).
    return createTaskStartUri(request.getHttpServletRequest(), task);
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createTaskStartUri(HttpServletRequest request, ITask task)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createTaskStartUri(HttpServletRequest, ITask)").insteadUseMethod("ITask#getStartLink()").forRemoval().log();
    // The context path is handed on, but the String overload discards it, so the result is always
    // the task's start link.
    return createTaskStartUri(request.getContextPath(), task);
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createTaskStartUri(IApplicationConfigurationManager appConfigManger, ITask task)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createTaskStartUri(IApplicationConfigurationManager, ITask)").insteadUseMethod("ITask#getStartLink()").forRemoval().log();
    return createTaskStartUri(task);
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createTaskStartUri(String contextPath, ITask task)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createTaskStartUri(String, ITask)").insteadUseMethod("ITask#getStartLink()").forRemoval().log();
    return createTaskStartUri(task);
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createServerUri(IHttpRequest request)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createServerUri(IHttpRequest)").forRemoval().log();
    return createServerUri(request.getHttpServletRequest());
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createServerUri(HttpServletRequest servletRequest)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createServerUri(HttpServletRequest)").forRemoval().log();
    // Without a request the engine's configured base URL is used; with one, the base URI is
    // derived from that request.
    if (servletRequest == null)
    {
      return EngineUriResolver.instance().baseUrl();
    }
    return DefaultEngineUriResolver.baseUriFromRequest(servletRequest);
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createExternalServerUri()
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createExternalServerUri(IApplicationConfigurationManager)").forRemoval().log();
    // Takes no request or manager, so the result depends only on the engine URI resolver.
    return EngineUriResolver.instance().baseUrl();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createExternalServerUri(IApplicationConfigurationManager appConfigManager)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createExternalServerUri(IApplicationConfigurationManager)").forRemoval().log();
    return createExternalServerUri();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createProcessStartUri(IProcessStart start)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createRequestUri(IProcessStart)").insteadUseMethod("IProcessStart#getLink").forRemoval().log();
    return start.getLink().toUri();
  }

  @SafeVarargs
  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createProcessStartUri(IProcessStart processStart, Pair<String, String>... parameters)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createRequestUri(IProcessStart, Pair<String,String>...)").insteadUseMethod("IProcessStart#getLink").forRemoval().log();
    // LinkedHashMap keeps the caller's parameter order; a repeated key keeps its first position
    // but takes the last value given.
    var params = new LinkedHashMap<String, String>();
    for (Pair<String, String> parameter : parameters)
    {
      params.put(parameter.getLeft(), parameter.getRight());
    }
    return processStart.getLink().queryParams(params).toUri();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createProcessStartUri(IHttpRequest httpRequest, IProcessStart startElement)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createRequestUri(IHttpRequest, IProcessStart)").insteadUseMethod("IProcessStart#getLink").forRemoval().log();
    // Routes through createRequestUri, which ignores the context path, so only the start element's
    // link matters.
    return createRequestUri(httpRequest.getHttpServletRequest(), startElement);
  }

  @SafeVarargs
  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createProcessStartUri(IApplicationConfigurationManager appConfigManager, IProcessStart start, Pair<String, String>... parameters)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createRequestUri(IApplicationConfigurationManager, IProcessStart, Pair<String, String>...)").insteadUseMethod("IProcessStart#getLink").forRemoval().log();
    // The configuration manager is ignored; parameters are handled exactly as in the two-argument
    // overload.
    return createProcessStartUri(start, parameters);
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createRequestUri(HttpServletRequest request, IProcessStart startElement)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createRequestUri(String, IProcessStart)").insteadUseMethod("IProcessStart#getLink").forRemoval().log();
    return createRequestUri(request.getContextPath(), startElement);
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createRequestUri(String contextPath, IProcessStart startElement)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createRequestUri(String, IProcessStart)").insteadUseMethod("IProcessStart#getLink").forRemoval().log();
    return startElement.getLink().toUri();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createUri(String path)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createUri(String)").forRemoval().log();
    // The cast selects the (String, String) overload rather than the array one; a null query
    // yields a URI holding just the path.
    return createUri(path, (String) null);
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createUri(String path, Pair<String, String>[] queryParameters)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createUri(String, Pair<String, String>[])").forRemoval().log();
    // Builds "key=value" pairs joined by '&', skipping pairs whose value is null; values pass
    // through CrossSiteScriptingUtil.encode while keys are appended unchanged. Example: ("a","1"),
    // ("b",null), ("c","2") gives "a=1&c=2".
    StringBuilder query = new StringBuilder();
    if (queryParameters != null)
    {
      for (int i = 0; i < queryParameters.length; i++)
      {
        Pair<String, String> queryParameter = queryParameters[i];
        if (queryParameter.getRight() != null)
        {
          // The separator goes only between pairs actually appended, so a skipped first pair does
          // not leave a leading '&'.
          if (query.length() > 0)
          {
            query.append("&");
          }
          query.append(queryParameter.getLeft()).append("=").append(CrossSiteScriptingUtil.encode(queryParameter.getRight()));
        }
      }
    }
    // A null array or all-null values leave the query empty, which the next overload turns into no
    // query at all.
    return createUri(path, query.toString());
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createUri(String path, String query)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createUri(String, String)").forRemoval().log();
    // Mapping an empty query to null keeps the URI from ending in a bare '?'.
    if (StringUtils.isEmpty(query))
    {
      query = null;
    }
    try
    {
      // With no scheme, authority or fragment this yields a relative URI; the multi-argument
      // constructor quotes characters that are illegal in the path or query.
      return new URI(null, null, path, query, null);
    }
    catch (URISyntaxException ex)
    {
      // The checked syntax exception is rethrown unchecked, so callers need no try block.
      throw new IvyRuntimeException(ex);
    }
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createLocalHostServerUri(IApplicationConfigurationManager appConfigManager)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createLocalHostServerUri(IApplicationConfigurationManager)").forRemoval().log();
    // The configuration manager is ignored; the local address comes from the engine URI resolver
    // alone.
    return createLocalHostServerUri();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static URI createLocalHostServerUri()
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "createLocalHostServerUri()").forRemoval().log();
    return EngineUriResolver.instance().local();
  }

  @Deprecated(forRemoval = true, since = "9.1")
  public static String proneRequestUri(String rawUri)
  {
    DeprecationLogger.deprecatedMethod(RequestUriFactory.class, "proneRequestUri(String)").forRemoval().log();
    // Null and empty input both yield an empty string rather than null.
    if (StringUtils.isEmpty(rawUri))
    {
      return "";
    }
    // Cuts at the first '?', so "/app/start?x=1&y=2" becomes "/app/start"; input without '?' is
    // returned unchanged, including any '#' fragment.
    int paramStart = rawUri.indexOf('?');
    if (paramStart > -1)
    {
      return rawUri.substring(0, paramStart);
    }
    return rawUri;
  }
}
