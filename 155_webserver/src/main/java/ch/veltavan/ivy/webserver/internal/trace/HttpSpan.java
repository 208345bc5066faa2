/*
 * Describes an inbound HTTP request as a trace span: the request supplies the span name and
 * attributes, and the response, once handled, supplies the result. A response status in the 5xx
 * range marks the span as failed.
 */
package ch.veltavan.ivy.webserver.internal.trace;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

final class HttpSpan implements SpanInstance<HttpServletResponse>
{
  private final HttpServletRequest request;

  public HttpSpan(HttpServletRequest request)
  {
    this.request = request;
  }

  
  @Override
  public String name()
  {
    // Combines protocol and method, for example HTTP/1.1 GET.
    return request.getProtocol()+" "+request.getMethod();
  }

  @Override
  public List<Attribute> attributes()
  {
    // Values such as the query, session id or remote user can be null when the request lacks them.
    return List.of(
            Attribute.attribute("http.method", request.getMethod()),
            Attribute.attribute("http.url", toUrl(request)),
            Attribute.attribute("http.query", request.getQueryString()), 
            Attribute.attribute("http.protocol", request.getProtocol()),
             Attribute.attribute("http.port", request.getServerPort()),
            Attribute.attribute("http.sessionId", request.getRequestedSessionId()),
            Attribute.attribute("http.remoteAddr", request.getRemoteAddr()),
            Attribute.attribute("http.remoteUser", request.getRemoteUser()));
  }

  private static String toUrl(HttpServletRequest request)
  {
    String url = request.getRequestURL().toString();
    String query = request.getQueryString();
    // Re-appends the query because getRequestURL excludes it; a URL ending in /a with query x=1
    // gives /a?x=1.
    if (query == null)
    {
      return url;
    }
    return url + "?" + query;
  }

  @Override
  public SpanResult result(HttpServletResponse response)
  {
    int statusCode = response.getStatus();
    var attributes = new Attribute[]{Attribute.attribute("http.status.code", statusCode)};
    var statusFamily = Response.Status.Family.familyOf(statusCode);
    // Only 5xx counts as an error; a 404 maps to CLIENT_ERROR and still yields ok.
    if (statusFamily == Response.Status.Family.SERVER_ERROR)
    {
      return SpanResult.error(attributes);
    }
    return SpanResult.ok(attributes);
  }

  @Override
  public Kind kind()
  {
    return Kind.INBOUND;
  }

}
