package ch.veltavan.ivy.request;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.security.ISession;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.http.NameValuePair;

/**
 * Helpers for HTTP requests and responses.
 */
public final class HttpUtil
{
  private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

  private HttpUtil()
  {
  }

  /**
   * @param requestUri the URI or path of a request
   * @return the MIME type that the extension of the request's file name stands for, e.g.
   *         <code>text/html</code> for <code>/a/b.html</code>; <code>application/octet-stream</code>
   *         if the extension is unknown
   */
  public static String getMimeTypeByRequestExtension(String requestUri)
  {
    String mimeType = requestUri == null ? null : URLConnection.getFileNameMap().getContentTypeFor(fileName(requestUri));
    return mimeType == null ? DEFAULT_MIME_TYPE : mimeType;
  }

  /**
   * Sets the content type of the response to the MIME type that the extension of the request's file
   * name stands for.
   * @param requestUri the URI or path of a request
   * @param response the response
   */
  public static void setMimeTypeByRequestExtension(String requestUri, HttpServletResponse response)
  {
    response.setContentType(getMimeTypeByRequestExtension(requestUri));
  }

  /**
   * @param contentType the content type of a response, may be null
   * @param requestPath the path of the request, whose extension is used if no content type is given
   * @return true if the content is text, e.g. <code>text/*</code>, XML, JSON or JavaScript
   */
  public static boolean isTextBasedFileType(String contentType, String requestPath)
  {
    String mimeType = contentType == null ? getMimeTypeByRequestExtension(requestPath) : contentType;
    // Parameters like "; charset=UTF-8" do not count.
    int parameterStart = mimeType.indexOf(';');
    if (parameterStart >= 0)
    {
      mimeType = mimeType.substring(0, parameterStart);
    }
    mimeType = mimeType.trim().toLowerCase();
    return mimeType.startsWith("text/")
            || mimeType.endsWith("/xml") || mimeType.endsWith("+xml")
            || mimeType.endsWith("/json") || mimeType.endsWith("+json")
            || mimeType.endsWith("/javascript");
  }

  /**
   * @param request an HTTP request
   * @param path a path on the server, e.g. the context path
   * @return the absolute URI of the path on the server that the request was sent to, e.g.
   *         <code>http://host:8080/path</code>
   */
  public static String getAbsoluteBaseUri(HttpServletRequest request, String path)
  {
    StringBuilder uri = new StringBuilder()
            .append(request.getScheme())
            .append("://")
            .append(request.getServerName());
    int port = request.getServerPort();
    boolean defaultPort = ("http".equals(request.getScheme()) && port == 80)
            || ("https".equals(request.getScheme()) && port == 443);
    if (!defaultPort && port > 0)
    {
      uri.append(':').append(port);
    }
    if (path != null)
    {
      uri.append(path);
    }
    return uri.toString();
  }

  /**
   * Sets the cookie of the request's HTTP session on the response, so that a session the URL named
   * (<code>;jsessionid=...</code>) is kept by the client for its next requests.
   * @param response the response to add the cookie to
   * @param request the request whose session is meant
   */
  public static void setSessionCookie(HttpServletResponse response, HttpServletRequest request)
  {
    HttpSession session = request.getSession(false);
    if (session == null)
    {
      return;
    }
    String name = request.getServletContext().getSessionCookieConfig().getName();
    Cookie cookie = new Cookie(name == null ? "JSESSIONID" : name, session.getId());
    cookie.setPath(request.getContextPath().isEmpty() ? "/" : request.getContextPath());
    cookie.setHttpOnly(true);
    cookie.setSecure(request.isSecure());
    response.addCookie(cookie);
  }

  /**
   * @param processModel the process model whose rich dialogs the client shows
   * @param absoluteBaseUri absolute URI of the server's context, e.g. <code>http://host:8080/ctx</code>
   * @return the URI that a rich dialog client of the process model sends its requests to:
   *         <code>&lt;base&gt;/rd/&lt;application&gt;/&lt;process model&gt;</code> (the path that the rich
   *         dialog servlet reads the application and the process model from)
   */
  public static String createTargetRequestUri(IProcessModel processModel, String absoluteBaseUri)
  {
    return absoluteBaseUri + "/" + RequestPrefixPath.RICH_DIALOG.getPrefixPath() + "/"
            + encode(processModel.getApplication().getName()) + "/" + encode(processModel.getName());
  }

  /**
   * @param application the application of the process model
   * @param processModel the process model that serves the request
   * @param session the session to go on with (its HTTP session id is put into the path) or null
   * @param servletBaseUri URI of the servlet that serves the request, e.g. <code>/ctx/pro</code>
   * @param requestId id of the request, e.g. of a rich application initializer
   * @param extension request extension, e.g. <code>.jws.jnlp</code>
   * @param queryParameter a parameter for the query or null
   * @return <code>&lt;servlet&gt;/&lt;application&gt;/&lt;process model&gt;/&lt;requestId&gt;&lt;extension&gt;[;jsessionid=..][?name=value]</code>
   */
  public static String createProcessRedirectUri(IApplication application, IProcessModel processModel,
          ISession session, String servletBaseUri, String requestId, String extension, NameValuePair queryParameter)
  {
    StringBuilder uri = new StringBuilder(servletBaseUri)
            .append('/').append(encode(application.getName()))
            .append('/').append(encode(processModel.getName()))
            .append('/').append(requestId).append(extension);
    if (session != null && session.getHttpSessionIdentifier() != null)
    {
      uri.append(';').append(ReservedRequestParameter.SESSION_ID.getParameter()).append('=')
              .append(session.getHttpSessionIdentifier());
    }
    if (queryParameter != null)
    {
      uri.append('?').append(encode(queryParameter.getName())).append('=')
              .append(encode(queryParameter.getValue()));
    }
    return uri.toString();
  }

  private static String encode(String text)
  {
    return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8).replace("+", "%20");
  }

  private static String fileName(String requestUri)
  {
    String path = requestUri;
    int queryStart = path.indexOf('?');
    if (queryStart >= 0)
    {
      path = path.substring(0, queryStart);
    }
    return path.substring(path.lastIndexOf('/') + 1);
  }
}
