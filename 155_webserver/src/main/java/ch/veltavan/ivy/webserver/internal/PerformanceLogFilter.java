/*
 * Wraps the rest of the filter chain with request tracing and performance logging. A trace ID is
 * first taken from the current tracer or from an incoming tracing header and passed on as the next
 * request ID. A span is then opened, and entry and exit lines are logged around the chain.
 * Thread-context state is cleared when the chain finishes, whether or not it threw, and the span
 * records either the response status or the exception.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.performance.restricted.PerformanceLogger;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.Tracer;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class PerformanceLogFilter extends AbstractFilter
{
  private static final PerformanceLogger PERFORMANCE_LOGGER = PerformanceLogger.create("request");
  /**
   * Each propagator returns an ID or empty. IvyTracer ignores the request and reads the tracer's
   * current trace, while each of the others parses one header format.
   */
  private static final List<TraceIdPropagater> PROPAGATORS = List.of(
      new IvyTracer(),
      new W3C(),
      new Jaeger(), 
      new B3Single(), 
      new B3Multi(),
      new AwsXRay(),
      new OpenTracing()); 

  /**
   * Shared suffix for the entry and exit lines; args fills its four placeholders in the order URL,
   * remote address, ivy session ID, HTTP session ID.
   */
  private static final String MSG = " url={0} client={1} session={2} httpsession={3}";

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    // Must run before doLog, whose finally block removes the request ID again. When no propagator
    // found an ID, an empty Optional is passed on.
    Request.setNextRequestIdToThreadContext(propagateTraceId(requestContext));
    try (var span = Span.openNoAgent(() -> new HttpSpan(requestContext.request()))) {
      try {
        doLog(requestContext, chain);
        // Reached only when the chain returned normally; on failure the exception is recorded on
        // the span and rethrown unchanged.
        span.result(requestContext.response());
      } catch (Exception ex) {
        span.error(ex);
        throw ex;
      }
    }
  }

  private void doLog(HttpRequestContext requestContext, FilterChain chain) throws IOException, ServletException
  {
    try
    {
      PerformanceLogger.Handle handle = PERFORMANCE_LOGGER.start();
      // The exit line is logged only if chain.next returns, so a throwing chain leaves just the
      // entry line.
      handle.start("Entry" + MSG, args(requestContext));
      chain.next();
      handle.finish("Exit" + MSG, args(requestContext));
    }
    finally
    {
      // Runs even when the chain throws, so no request ID or thread context stays on this thread
      // for the next request.
      Request.removeRequestIdFromThreadContext();
      IvyThreadContext.remove();
    }
  }

  /**
   * Any one propagator that yields an ID supplies the result, and the result is empty if none
   * does.
   */
  private Optional<String> propagateTraceId(HttpRequestContext requestContext) {
    var request = requestContext.request();
    return PROPAGATORS.stream()
        .map(propagator -> propagator.propagate(request))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .findAny();
  }

  private static Object[] args(HttpRequestContext requestContext)
  {
    var request = requestContext.request();
    // Passing false keeps logging from creating a session; without one, both session IDs stay
    // empty strings.
    var session = request.getSession(false);
    String ivySessionId = "";
    String httpSessionId = "";
    if (session != null)
    {
      // The ivy session may be missing from the HTTP session, in which case only the HTTP session
      // ID is logged.
      ISession ivySession = (ISession)session.getAttribute(IHttpToSecuritySessionMapper.HTTP_SESSION_ATTRIBUTE_NAME);
      if (ivySession != null)
      {
        ivySessionId = String.valueOf(ivySession.getIdentifier());
      }
      httpSessionId = session.getId();
    }
    
    Object[] args = new Object[]
    {
      request.getRequestURL(), request.getRemoteAddr(), ivySessionId, httpSessionId
    };
    return args;
  }
  
  private interface TraceIdPropagater {
    Optional<String> propagate(HttpServletRequest request);
  }

  private static class IvyTracer implements TraceIdPropagater {
    @Override
    public Optional<String> propagate(HttpServletRequest request) {
      return Tracer.instance().currentTraceId();
    }
  }

  private static class Jaeger implements TraceIdPropagater {

    @Override
    public Optional<String> propagate(HttpServletRequest request) {
      var traceId = request.getHeader("uber-trace-id");
      if (traceId == null) {
        return Optional.empty();
      }
      // For example, a header value T:S:P:F gives T, and a value without a colon is kept whole.
      traceId = StringUtils.substringBefore(traceId, ":"); // cut spanId
      return Optional.of(traceId);
    }
  }

  private static class W3C implements TraceIdPropagater {
    @Override
    public Optional<String> propagate(HttpServletRequest request) {
      var traceId = request.getHeader("traceparent");
      if (traceId == null) {
        return Optional.empty();
      }
      var version = StringUtils.substringBefore(traceId, "-");
      // Only version 00 is parsed; any other version yields no ID from this propagator.
      if (!"00".equals(version)) {
        return Optional.empty();
      }
      traceId = StringUtils.substringAfter(traceId, "-");
      // For example, 00-T-P-F leaves T-P-F after the version is cut, and then T is kept.
      traceId = StringUtils.substringBefore(traceId, "-"); // cut parent id and trace flags
      return Optional.of(traceId);
    }
  }

  private static class B3Single implements TraceIdPropagater {

    @Override
    public Optional<String> propagate(HttpServletRequest request) {
      var traceId = request.getHeader("b3");
      if (traceId == null) {
        return Optional.empty();
      }
      traceId = StringUtils.substringBefore(traceId, "-"); // cut spanId and the rest
      return Optional.of(traceId);
    }
  }

  private static class B3Multi implements TraceIdPropagater {

    @Override
    public Optional<String> propagate(HttpServletRequest request) {
      return Optional.ofNullable(request.getHeader("X-B3-TraceId"));
    }
  }

  private static class AwsXRay implements TraceIdPropagater {

    @Override
    public Optional<String> propagate(HttpServletRequest request) {
     var traceId = request.getHeader("X-Amzn-Trace-Id");
      if (traceId == null) {
        return Optional.empty();
      }
      // For example, Root=R;Parent=P gives R.
      traceId = StringUtils.substringAfter(traceId, "Root="); // cut prefix
      traceId = StringUtils.substringBefore(traceId, ";"); // cut postfix.
      return Optional.of(traceId);
    }
  }

  private static class OpenTracing implements TraceIdPropagater {

    @Override
    public Optional<String> propagate(HttpServletRequest request) {
      return Optional.ofNullable(request.getHeader("ot-tracer-traceid"));
    }
  }
}
