/*
 * Describes one inbound HTTP request as a trace span. The servlet request given at construction
 * supplies the span name and attributes, and the servlet response passed in later decides the
 * result. Only the response status is read at the end, and only a 5xx status marks the span as an
 * error.
 */
package ch.veltavan.ivy.webserver.internal;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

final class HttpSpan implements SpanInstance<HttpServletResponse> {
  private final HttpServletRequest request;

  public HttpSpan(HttpServletRequest request) {
    this.request = request;
  }

  @Override
  public String name() {
    return request.getProtocol() + " " + request.getMethod();
  }

  @Override
  public List<Attribute> attributes() {
    return List.of(
            attribute("http.method", request.getMethod()),
            attribute("http.url", toUrl(request)),
            attribute("http.query", request.getQueryString()),
            attribute("http.protocol", request.getProtocol()),
            attribute("http.port", request.getServerPort()),
            attribute("http.sessionId", request.getRequestedSessionId()),
            attribute("http.remoteAddr", request.getRemoteAddr()),
            attribute("http.remoteUser", request.getRemoteUser())
    );
  }

  private static String toUrl(HttpServletRequest request) {
    var url = request.getRequestURL().toString();
    var query = request.getQueryString();
    if (query == null) {
      return url;
    }
    return url+"?"+query;
  }

  @Override
  public SpanResult result(HttpServletResponse response) {
    var statusCode = response.getStatus();
    var attributes = new Attribute[] {attribute("http.status.code", statusCode)};
    // A status of 503 falls in SERVER_ERROR and yields an error result, while 404 is CLIENT_ERROR
    // and still counts as ok.
    var family = Response.Status.Family.familyOf(statusCode);
    if (family == Response.Status.Family.SERVER_ERROR) {
      return SpanResult.error(attributes);
    }
    return SpanResult.ok(attributes);
  }

  @Override
  public Kind kind() {
    return Kind.INBOUND;
  }

}
