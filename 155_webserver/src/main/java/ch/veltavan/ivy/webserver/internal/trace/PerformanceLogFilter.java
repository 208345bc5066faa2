/*
 * Wraps each request in a trace span and in entry and exit performance log lines. doFilter first
 * sets a request id taken from a trace id source on the thread context, then opens the span and
 * runs doLog, which logs around chain.next and clears the thread context in its finally block; the
 * response or the exception is then recorded on the span. Each trace id source is a propagater
 * class reading the current tracer or one tracing header.
 */
package ch.veltavan.ivy.webserver.internal.trace;

import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.Tracer;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.log.performance.PerformanceLogger;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens a trace span for each HTTP request, propagates an incoming trace id as request id
 * and writes entry and exit performance log entries.
 */
public class PerformanceLogFilter extends AbstractFilter
{
  private static final PerformanceLogger PERFORMANCE_LOGGER = PerformanceLogger.create("request");
  /**
   * The list order decides which propagater is asked first; the tracer's own current trace id
   * comes before any header.
   */
  private static final List<TraceIdPropagater> PROPAGATORS =  List.of(
          new IvyTracer(),
          new W3C(),
          new Jaeger(),
          new B3Single(),
          new B3Multi(),
          new AwsXRay(),
          new OpenTracing());
  
  /**
   * Placeholders {0} to {3} are filled from args in order: request URL, remote address, ivy
   * session id and HTTP session id.
   */
  private static final String MSG = " url={0}"
          + " client={1}"
          + " session={2}"
          + " httpsession={3}";
  
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    // Set before the span opens; an empty Optional is passed when no source yields an id.
    Request.setNextRequestIdToThreadContext(propagateTraceId(requestContext));
    try (var span = Span.openNoAgent(() -> new HttpSpan(requestContext.request())))
    {
      try
      {
        doLog(requestContext, chain);
        // Recorded only after the chain has returned; on an exception the catch marks the span
        // failed and rethrows, so callers still see the error.
        span.result(requestContext.response());
      }
      catch (Exception ex) 
      {
        span.error(ex);
        throw ex;
      }
    }
  }

  private void doLog(HttpRequestContext requestContext, FilterChain chain) throws IOException, ServletException
  {
    try
    {
      // finish is skipped when chain.next throws, so a failed request gets an entry line but no
      // exit line from here.
      PerformanceLogger.Handle handle = PERFORMANCE_LOGGER.start();
      handle.start("Entry"+ MSG, args(requestContext));
      chain.next();
      // args is evaluated again after the chain, so the exit line can show a session that was
      // created while handling the request.
      handle.finish("Exit"+ MSG, args(requestContext));
    }
    finally
    {
      // Runs even when the chain throws, so the request id and thread context do not outlive this
      // request on the thread.
      Request.removeRequestIdFromThreadContext();
      IvyThreadContext.remove();
    }
  }
  
  private Optional<String> propagateTraceId(HttpRequestContext requestContext)
  {
    var request = requestContext.request();
    // Each propagater returns empty when its source is missing; findAny short-circuits once a
    // value is present.
    return PROPAGATORS.stream()
            .map(p -> p.propagate(request))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findAny();
  }
   
  private static Object[] args(HttpRequestContext requestContext)
  {
    var request = requestContext.request();
    // Passing false avoids creating an HTTP session just for logging; without one both ids stay
    // empty.
    HttpSession session = request.getSession(false);
    
    String ivySessionId = "";
    String httpSessionId = "";
    if (session != null)
    {
      // The ivy session is present only once it has been stored under this attribute; otherwise
      // only the HTTP session id is logged.
      var ivySession = (ISession)session.getAttribute(IHttpToSecuritySessionMapper.HTTP_SESSION_ATTRIBUTE_NAME);
      if (ivySession != null)
      {
        ivySessionId = String.valueOf(ivySession.getIdentifier());
      }
      httpSessionId = session.getId();
    }
    
    return new Object[] {
      request.getRequestURL(),
      request.getRemoteAddr(),
      ivySessionId, 
      httpSessionId };
  }

  private interface TraceIdPropagater
  {
    Optional<String> propagate(HttpServletRequest request);
  }
  
  private static class IvyTracer implements TraceIdPropagater
  {
    @Override
    public Optional<String> propagate(HttpServletRequest request)
    {
      // Ignores the request and uses the trace already active in the tracer, if any.
      return Tracer.instance().currentTraceId();
    }
  }
  
  private static class Jaeger implements TraceIdPropagater
  {
    // jaeger [traceId]:[spanId]:[parentSpanId]:[flags]
    private static final String JAEGER_HEADER = "uber-trace-id";
    
    @Override
    public Optional<String> propagate(HttpServletRequest request)
    {
      String traceId = request.getHeader(JAEGER_HEADER);
      if (traceId == null)
      {
        return Optional.empty();
      }
      // Keeps the part before the first colon, so abc:def:0:1 gives abc; a value without a colon
      // is returned whole.
      traceId = StringUtils.substringBefore(traceId, ":");
      return Optional.of(traceId);
    }
  }
  
  private static class W3C implements TraceIdPropagater
  {
    // traceparent: [version]-[trace-id]-[parent-id]-[trace-flags]
    private static final String TRACEPARENT_HEADER = "traceparent";
    
    @Override
    public Optional<String> propagate(HttpServletRequest request)
    {
      String traceId = request.getHeader(TRACEPARENT_HEADER);
      if (traceId == null)
      {
        return Optional.empty();
      }
      
      String version = StringUtils.substringBefore(traceId, "-");
      // Only version 00 is parsed; any other version yields no id.
      if (!"00".equals(version))
      {
        return Optional.empty();
      }
      
      // Takes the second dash-separated field: 00-abc-def-01 gives abc.
      traceId = StringUtils.substringAfter(traceId, "-");
      traceId = StringUtils.substringBefore(traceId, "-");
      
      return Optional.of(traceId);
    }
  }
  
  private static class B3Single implements TraceIdPropagater
  {
    private static final String B3_HEADER = "b3";

    @Override
    public Optional<String> propagate(HttpServletRequest request)
    {
      // The trace id is the first part of the header
      // b3: {TraceId}-{SpanId}
      String traceId = request.getHeader(B3_HEADER);
      if (traceId == null)
      {
        return Optional.empty();
      }
      // b3: abc-def gives abc; a value without a dash is kept whole.
      traceId = StringUtils.substringBefore(traceId, "-");
      return Optional.of(traceId);
    }
  }
  
  private static class B3Multi implements TraceIdPropagater
  {
    private static final String B3_HEADER = "X-B3-TraceId";

    // zipkin traceId 16 or 32 hex (64/128 bits) characters
    @Override
    public Optional<String> propagate(HttpServletRequest request)
    {
      String traceId = request.getHeader(B3_HEADER);
      // The header value is taken as the trace id unchanged; a missing header gives empty.
      return Optional.ofNullable(traceId);
    }
  }
  
  private static class AwsXRay implements TraceIdPropagater
  {
    // The following example shows a header with a root trace ID, parent ID, and sampling decision.
    // X-Amzn-Trace-Id: Root=1-5759e988-bd862e3fe1be46a994272793;Parent=53995c3f42cd8ad8;Sampled=1
    private static final String AWS_HEADER = "X-Amzn-Trace-Id";
    
    @Override
    public Optional<String> propagate(HttpServletRequest request)
    {
      String traceId = request.getHeader(AWS_HEADER);
      if (traceId == null)
      {
        return Optional.empty();
      }
      // Takes what follows Root= up to the next semicolon; Root=1-ab;Parent=cd gives 1-ab.
      traceId = StringUtils.substringAfter(traceId, "Root=");
      traceId = StringUtils.substringBefore(traceId, ";");
      return Optional.of(traceId);
    }
    
  }
  
  private static class OpenTracing implements TraceIdPropagater
  {
    private static final String OPENTRACING_HEADER = "ot-tracer-traceid";
    
    @Override
    public Optional<String> propagate(HttpServletRequest request)
    {
      // "ot-tracer-traceid": "71f0a88072b924a8",
      String traceId = request.getHeader(OPENTRACING_HEADER);
      // As in B3Multi, the header value is used unchanged.
      return Optional.ofNullable(traceId);
    }
  }
  
}
