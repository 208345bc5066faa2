/*
 * Wraps a Jersey connector so that every request runs inside a trace span. Synchronous calls open
 * the span, delegate, record the response or runtime exception, and then close the span.
 * Asynchronous calls hand the span to a callback that records and closes it once the outcome
 * arrives. A RestSpan describes the request by URL, method and headers, and the result by status,
 * request body and the start of the response body. Bodies are masked when the sensitive-data
 * property is true.
 */
package ch.veltavan.ivy.jersey.client.impl;

import static ch.veltavan.ivy.trace.Attribute.attribute;
import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.Family.SERVER_ERROR;
import static org.apache.commons.lang3.StringUtils.abbreviate;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

import ch.veltavan.ivy.jersey.client.JerseyClientProperties;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response.StatusType;

import org.glassfish.jersey.client.ClientRequest;
import org.glassfish.jersey.client.ClientResponse;
import org.glassfish.jersey.client.spi.AsyncConnectorCallback;
import org.glassfish.jersey.client.spi.Connector;
import org.glassfish.jersey.message.internal.ReaderWriter;

final class SpanConnector implements ConnectorWrapper
{
  private final String name;
  private final Connector connector;

  private final class RestSpan implements SpanInstance<ClientResponse>
  {
    /**
     * Limit in characters for the request and response bodies stored on the span.
     */
    private static final int MAX_ENTITY_SIZE = 8192;
    private final ClientRequest request;

    public RestSpan(ClientRequest request)
    {
      this.request = request;
    }

    public String name()
    {
      return name;
    }

    @Override
    public SpanResult result(ClientResponse response)
    {
      StatusType statusInfo = response.getStatusInfo();
      var attributes = new ArrayList<Attribute>();
      attributes.add(attribute("http.status.code", statusInfo.getStatusCode()));
      attributes.add(attribute("http.status.reason.phrase", statusInfo.getReasonPhrase()));

      // abbreviate cuts a longer body to 8192 characters ending in an ellipsis; for example, a
      // 9000-character entity becomes its first 8189 characters plus "...".
      var requestBody = abbreviate(requestBody(), MAX_ENTITY_SIZE);
      if (isNotEmpty(requestBody))
      {
        attributes.add(attribute("http.request", requestBody));
      }

      var responseContent = responseContent(response);
      if (isNotEmpty(responseContent))
      {
        attributes.add(attribute("http.response", responseContent));
      }

      var family = statusInfo.getFamily();
      // Only 5xx statuses and 400 mark the span as failed; for example, 404 or 401 still give an
      // ok result.
      if (family == SERVER_ERROR || statusInfo.getStatusCode() == BAD_REQUEST.getStatusCode())
      {
        return SpanResult.error(attributes.toArray(Attribute[]::new));
      }
      return SpanResult.ok(attributes.toArray(Attribute[]::new));
    }

    /**
     * Returns an empty string when there is no entity, so no request attribute is added;
     * sensitivity is checked only once an entity exists.
     */
    private String requestBody()
    {
      Object entity = request.getEntity();
      if (entity == null)
      {
        return "";
      }
      if (isSensitive())
      {
        return "***";
      }
      if (entity instanceof Form form)
      {
        return form.asMap().toString();
      }
      return entity.toString();
    }

    private String responseContent(ClientResponse response)
    {
      // Only the first bytes are read ahead, so a longer body is neither held in memory nor read to
      // its end before the caller gets it. A character takes at most 4 bytes, so a longer body still
      // gives more than MAX_ENTITY_SIZE characters to abbreviate.
      int readAhead = 4 * MAX_ENTITY_SIZE + 1;
      // The buffered stream replaces the entity stream, so the reader later gets the same bytes
      // that were peeked here.
      var stream = new BufferedInputStream(response.getEntityStream(), readAhead);
      response.setEntityStream(stream);
      String content;
      try
      {
        stream.mark(readAhead);
        // readNBytes returns fewer bytes for a shorter body and at most 32769 bytes otherwise;
        // reset then rewinds the stream to the mark.
        content = new String(stream.readNBytes(readAhead), ReaderWriter.getCharset(response.getMediaType()));
        stream.reset();
      }
      catch (IOException e)
      {
        // In the synchronous apply this reaches the catch there, which records it as the span
        // error and rethrows it.
        throw new RuntimeException(e);
      }
      // An empty body is not masked, so in that case no response attribute is added either way.
      if (isNotEmpty(content) && isSensitive())
      {
        return "***";
      }
      return abbreviate(content, MAX_ENTITY_SIZE);
    }

    /**
     * A request property overrides the client configuration. Values are parsed with
     * Boolean.parseBoolean, so only "true" in any letter case counts, and no property at all means
     * not sensitive.
     */
    private boolean isSensitive()
    {
      var property = request.getProperty(JerseyClientProperties.SENSITIVE_DATA);
      if (property != null)
      {
        return Boolean.parseBoolean(property.toString());
      }
      property = request.getClient().getConfiguration().getProperty(JerseyClientProperties.SENSITIVE_DATA);
      if (property != null)
      {
        return Boolean.parseBoolean(property.toString());
      }
      return false;
    }

    public List<Attribute> attributes()
    {
      var attrs = new ArrayList<Attribute>();
      attrs.add(attribute("http.url", request.getUri()));
      attrs.add(attribute("http.method", request.getMethod()));
      // Each header becomes one attribute named after it, for example http.header.Accept.
      request.getRequestHeaders().entrySet().forEach(header -> header(header, attrs));
      return attrs;
    }

    private void header(Entry<String, List<String>> header, ArrayList<Attribute> attrs)
    {
      // Attribute masks authorization headers itself; a cookie is masked here.
      var value = "Cookie".equalsIgnoreCase(header.getKey()) ? "***" : headerValue(header.getValue());
      attrs.add(attribute("http.header." + header.getKey(), value));
    }

    private String headerValue(List<String> value)
    {
      // Multiple values are joined; for example, [a, b] gives "a; b".
      return value.stream().collect(Collectors.joining("; "));
    }
  }

  SpanConnector(String name, Connector connector)
  {
    this.name = name;
    this.connector = connector;
  }

  @Override
  public Connector wrapped()
  {
    return this.connector;
  }

  @Override
  public ClientResponse apply(ClientRequest request)
  {
    // The try-with-resources closes the span after the result or error has been recorded.
    try (var span = Span.openNoAgent(() -> new RestSpan(request)))
    {
      try
      {
        var response = connector.apply(request);
        span.result(response);
        return response;
      }
      catch (RuntimeException e)
      {
        // Only runtime exceptions are recorded; the exception is rethrown unchanged.
        span.error(e);
        throw e;
      }
    }
  }

  @Override
  public Future<?> apply(ClientRequest request, AsyncConnectorCallback callback)
  {
    // The span stays open here and is closed by SpanCallback when the connector reports back.
    var span = Span.openNoAgent(() -> new RestSpan(request));
    return connector.apply(request, new SpanCallback(span, callback));
  }

  private static final class SpanCallback implements AsyncConnectorCallback
  {
    private final Span<ClientResponse> span;
    private final AsyncConnectorCallback callback;

    public SpanCallback(Span<ClientResponse> span, AsyncConnectorCallback callback)
    {
      this.span = span;
      this.callback = callback;
    }

    @Override
    public void response(ClientResponse response)
    {
      // The span is recorded and closed before the caller's callback is invoked.
      span.result(response);
      span.close();
      callback.response(response);
    }

    @Override
    public void failure(Throwable failure)
    {
      span.error(failure);
      span.close();
      callback.failure(failure);
    }
  }

  @Override
  public String getName()
  {
    return connector.getName();
  }

  @Override
  public void close()
  {
    connector.close();
  }
}
