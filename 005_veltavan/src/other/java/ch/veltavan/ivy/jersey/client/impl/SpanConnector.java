/*
 * Wraps a Jersey connector so each request runs inside a trace span. The synchronous path opens
 * the span, delegates, records the response or marks a runtime failure and rethrows it, and closes
 * the span through try-with-resources. The asynchronous path opens the span and passes a
 * SpanCallback that records and closes it when the delegate calls back. RestSpan supplies the
 * span's name, request attributes, result attributes and a propagator that writes trace headers
 * into the outgoing request.
 */
package ch.veltavan.ivy.jersey.client.impl;

import static ch.veltavan.ivy.trace.Attribute.attribute;
import static jakarta.ws.rs.core.Response.Status.Family.SERVER_ERROR;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;
import ch.veltavan.ivy.trace.TracePropagator;

import jakarta.ws.rs.core.Form;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.Response.Status.Family;
import jakarta.ws.rs.core.Response.StatusType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.client.ClientRequest;
import org.glassfish.jersey.client.ClientResponse;
import org.glassfish.jersey.client.spi.AsyncConnectorCallback;
import org.glassfish.jersey.client.spi.Connector;
import org.glassfish.jersey.message.internal.ReaderWriter;

/**
 * Jersey connector implementation that
 * traces the operation as span. 
 * 
 * The trace context is propagated to the
 * called service via request headers.
 * 
 *
 */
final class SpanConnector implements ConnectorWrapper {

  private final String name;
  private final Connector connector;

  SpanConnector(String name, Connector connector) {
    this.name = name;
    this.connector = connector;
  }

  @Override
  public Connector wrapped() {
    return connector;
  }

  @Override
  public ClientResponse apply(ClientRequest request) {
    try (Span<ClientResponse> span = Span.open()
            .noAgent(()-> new RestSpan(request))) {
      try {
        ClientResponse response = connector.apply(request);
        span.result(response);
        return response;
      } catch (RuntimeException ex) {
        span.error(ex);
        throw ex;
      }
    }
  }

  @Override
  public Future<?> apply(ClientRequest request, AsyncConnectorCallback callback) {
    // No try-with-resources here: the span has to stay open until SpanCallback receives the
    // response or failure and closes it there.
    Span<ClientResponse> span = Span.open()
            .noAgent(()-> new RestSpan(request));
    return connector.apply(request, new SpanCallback(span, callback));
  }

  /**
   * Describes one request's span; the enclosing connector's name becomes the span name.
   */
  private final class RestSpan implements SpanInstance<ClientResponse> {

    /**
     * Limit in characters for recorded bodies, counting the ellipsis that abbreviate appends.
     */
    private static final int MAX_ENTITY_SIZE = 8192;
    private final ClientRequest request;

    public RestSpan(ClientRequest request) {
      this.request = request;
    }

    @Override
    public String name() {
      return SpanConnector.this.name;
    }

    @Override
    public SpanResult result(ClientResponse response) {
      StatusType statusInfo = response.getStatusInfo();
      ArrayList<Attribute> attributes = new ArrayList<>();
      attributes.add(attribute("http.status.code", statusInfo.getStatusCode()));
      attributes.add(attribute("http.status.reason.phrase", statusInfo.getReasonPhrase()));
      // An absent entity gives an empty string, so no request attribute is added.
      var requestBody = StringUtils.abbreviate(requestBody(), MAX_ENTITY_SIZE);
      if (StringUtils.isNotEmpty(requestBody)) {
        attributes.add(attribute("http.request", requestBody));
      }
      var responseContent = responseContent(response);
      if (StringUtils.isNotEmpty(responseContent)) {
        attributes.add(attribute("http.response", responseContent));
      }

      // Only 5xx responses and exactly 400 count as errors: 503 gives an error result, while 404
      // or 401 give ok.
      Family family = statusInfo.getFamily();
      if (family == SERVER_ERROR
          || statusInfo.getStatusCode() == Status.BAD_REQUEST.getStatusCode()) {
        return SpanResult.error(
                attributes.toArray(Attribute[]::new)
                );
      } else {
        return SpanResult.ok(
                attributes.toArray(Attribute[]::new)
                );
      }
    }

    /**
     * Order matters: a null entity returns empty before the sensitivity check, so *** appears only
     * when a body exists; a Form is shown as its field map, anything else through toString.
     */
    private String requestBody() {
      var entity = request.getEntity();
      if (entity == null) {
        return "";
      }
      if (isSensitive()) {
        return "***";
      }
      if (entity instanceof Form form) {
        return form.asMap().toString();
      }
      return entity.toString();
    }

    private String responseContent(ClientResponse response) {
      // Only the first bytes are read ahead and then rewound, so the caller can still read the
      // entity, and a longer body is neither held in memory nor read to its end here. A character
      // takes at most 4 bytes, so a longer body still gives more than MAX_ENTITY_SIZE characters to
      // abbreviate. An IOException is rethrown unchecked.
      int readAhead = 4 * MAX_ENTITY_SIZE + 1;
      var stream = new BufferedInputStream(response.getEntityStream(), readAhead);
      // The buffered stream replaces the response's stream before reading, so the bytes peeked
      // below stay available to later readers.
      response.setEntityStream(stream);
      String content;
      try {
        stream.mark(readAhead);
        content = new String(stream.readNBytes(readAhead), ReaderWriter.getCharset(response.getMediaType()));
        stream.reset();
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
      // Masking only non-empty content keeps an empty body empty, so no response attribute is
      // added for it.
      if (StringUtils.isNotEmpty(content) && isSensitive()) {
        return "***";
      }
      return StringUtils.abbreviate(content, MAX_ENTITY_SIZE);
    }

    /**
     * A request property overrides the client configuration: request "false" with client "true"
     * gives false. Only "true", ignoring case, counts as true.
     */
    private boolean isSensitive() {
      var property = this.request.getProperty("SensitiveData");
      if (property != null) {
        return Boolean.parseBoolean(property.toString());
      }
      property = this.request.getClient().getConfiguration().getProperty("SensitiveData");
      if (property != null) {
        return Boolean.parseBoolean(property.toString());
      }
      return false;
    }

    /**
     * Records URL, method and one attribute per request header, named http.header. followed by the
     * header name.
     */
    @Override
    public List<Attribute> attributes() {
      ArrayList<Attribute> attrs = new ArrayList<>();
      attrs.add(attribute("http.url", this.request.getUri()));
      attrs.add(attribute("http.method", this.request.getMethod()));
      this.request.getRequestHeaders().entrySet().forEach(header -> header(header, attrs));
      return attrs;
    }

    private void header(Entry<String, List<String>> header, ArrayList<Attribute> attrs) {
      // Attribute masks authorization headers itself; a cookie is masked here.
      var value = StringUtils.equalsIgnoreCase(header.getKey(), "Cookie")
              ? "***" : headerValue(header.getValue());
      attrs.add(attribute("http.header." + header.getKey(), value));
    }

    private String headerValue(List<String> value) {
      // Multiple values of one header are joined, so ["a", "b"] becomes "a; b".
      return value.stream().collect(Collectors.joining("; "));
    }

    @Override
    public TracePropagator propagator() {
      return new JerseyConnection(this.request);
    }


    /**
     * Writes each propagated trace key as a request header, replacing any earlier values under
     * that key.
     */
    private static class JerseyConnection implements TracePropagator {

      private final ClientRequest request;

      public JerseyConnection(ClientRequest request) {
        this.request = request;
      }

      @Override
      public void set(String key, String value) {
        this.request.getHeaders().putSingle(key, value);
      }
    }
  }

  @Override
  public String getName() {
    return connector.getName();
  }

  @Override
  public void close() {
    this.connector.close();
  }

  /**
   * Records the outcome and closes the span before handing the response or failure to the caller's
   * callback, so the span does not cover the caller's own handling.
   */
  private static final class SpanCallback implements AsyncConnectorCallback {

    private final Span<ClientResponse> span;
    private final AsyncConnectorCallback callback;

    public SpanCallback(Span<ClientResponse> span, AsyncConnectorCallback callback) {
      this.span = span;
      this.callback = callback;
    }

    @Override
    public void response(ClientResponse response) {
      span.result(response);
      span.close();
      callback.response(response);
    }

    @Override
    public void failure(Throwable failure) {
      span.error(failure);
      span.close();
      callback.failure(failure);
    }
  }
}
