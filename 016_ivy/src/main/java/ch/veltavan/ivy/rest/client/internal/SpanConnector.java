/*
 * Wraps a Jersey client connector so that each REST call, synchronous or asynchronous, runs inside
 * a tracing span built by RestSpan from the request. RestSpan's attributes() describe the client
 * name, URL, method and headers, and its result() adds the status, the request body and the start
 * of the response body, then chooses ok or error. On the synchronous path try-with-resources
 * closes the span. On the asynchronous path the open span goes to a SpanCallback, which closes it
 * on response or failure. Name and close are passed straight to the wrapped connector.
 */
package ch.veltavan.ivy.rest.client.internal;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.client.ClientRequest;
import org.glassfish.jersey.client.ClientResponse;
import org.glassfish.jersey.client.spi.AsyncConnectorCallback;
import org.glassfish.jersey.client.spi.Connector;

final class SpanConnector implements ConnectorWrapper
{
  /**
   * Connector that does the real HTTP exchange; wrapped() hands it out unchanged.
   */
  private final Connector connector;

  SpanConnector(Connector connector)
  {
    this.connector = connector;
  }

  @Override
  public Connector wrapped()
  {
    return connector;
  }

  @Override
  public ClientResponse apply(ClientRequest request)
  {
    // The span is closed when this block ends, after result or error has been recorded, also when
    // the exception is rethrown.
    try (var span = Span.openNoAgent(() -> new RestSpan(request)))
    {
      try
      {
        var response = connector.apply(request);
        // result() reads the start of the response entity ahead. It runs before the return so the
        // caller still gets a readable, rewound stream.
        span.result(response);
        return response;
      }
      catch (RuntimeException ex)
      {
        // Only RuntimeException is recorded as a span error and rethrown unchanged, so the caller
        // sees the same exception; other throwables still close the span but record no error.
        span.error(ex);
        throw ex;
      }
    }
  }

  @Override
  public Future<?> apply(ClientRequest request, AsyncConnectorCallback callback)
  {
    // The span is not closed here: SpanCallback owns it and closes it once Jersey reports a
    // response or a failure.
    var span = Span.openNoAgent(() -> new RestSpan(request));
    return connector.apply(request, new SpanCallback(span, callback));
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
      // The result is recorded and the span closed before the caller's callback runs. The entity
      // is rewound at that point, so the callback can still read it.
      span.result(response);
      span.close();
      callback.response(response);
    }

    @Override
    public void failure(Throwable failure)
    {
      // Mirrors the response path: record, close, then delegate.
      span.error(failure);
      span.close();
      callback.failure(failure);
    }

  }

  private static final class RestSpan implements SpanInstance<ClientResponse>
  {
    /**
     * Cap in characters for request and response text on the span; abbreviate keeps at most this
     * many, so a longer text becomes its first 8189 characters plus "...".
     */
    private static final int MAX_ENTITY_SIZE = 8192;
    private final ClientRequest request;
    /**
     * Resolved once from the request; name() and attributes() read the client name from it.
     */
    private final ExternalRestWebServiceCall call;

    public RestSpan(ClientRequest request)
    {
      this.request = request;
      this.call = ExternalRestWebServiceCall.currentCall(request);
    }

    public String name()
    {
      return "Rest Client " + call.getClientName();
    }

    @Override
    public SpanResult result(ClientResponse response)
    {
      var statusInfo = response.getStatusInfo();
      var attributes = new ArrayList<Attribute>();
      attributes.add(attribute("http.status.code", statusInfo.getStatusCode()));
      attributes.add(attribute("http.status.reason.phrase", statusInfo.getReasonPhrase()));
      // An absent body gives "", so no http.request attribute is added.
      var requestBody = StringUtils.abbreviate(requestBody(), MAX_ENTITY_SIZE);
      if (StringUtils.isNotEmpty(requestBody))
      {
        attributes.add(attribute("http.request", requestBody));
      }
      var responseContent = responseContent(response);
      if (StringUtils.isNotEmpty(responseContent))
      {
        attributes.add(attribute("http.response", responseContent));
      }
      Response.Status.Family family = statusInfo.getFamily();
      // A 400 or any 5xx marks the span as error; e.g. 404 is neither, so it stays ok, as do all
      // 2xx and 3xx.
      if (family == Response.Status.Family.SERVER_ERROR || statusInfo.getStatusCode() == Response.Status.BAD_REQUEST.getStatusCode())
      {
        return SpanResult.error(attributes.toArray(Attribute[]::new));
      }
      return SpanResult.ok(attributes.toArray(Attribute[]::new));
    }

    /**
     * Null entity gives "", sensitive data "***", a Form its map as text, a String itself, and any
     * other entity type only "...".
     */
    private String requestBody()
    {
      var entity = request.getEntity();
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
      else if (entity instanceof String content)
      {
        return content;
      }
      return "...";
    }

    private String responseContent(ClientResponse response)
    {
      // Only the first bytes are read ahead, so a longer body is neither held in memory nor read to
      // its end here; a character takes at most 4 bytes, so a longer body still gives more than
      // MAX_ENTITY_SIZE characters to abbreviate. The reset rewinds them for the
      // real consumer. An IOException is rethrown as an unchecked exception.
      int readAhead = 4 * MAX_ENTITY_SIZE + 1;
      var stream = new BufferedInputStream(response.getEntityStream(), readAhead);
      response.setEntityStream(stream);
      String content;
      try
      {
        stream.mark(readAhead);
        content = new String(stream.readNBytes(readAhead), new MediaType2Charset(response.getMediaType()).getCharset());
        stream.reset();
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
      // An empty body stays empty even when sensitive, so no http.response attribute is added
      // rather than "***".
      if (StringUtils.isNotEmpty(content) && isSensitive())
      {
        return "***";
      }
      return StringUtils.abbreviate(content, MAX_ENTITY_SIZE);
    }

    /**
     * A request property overrides the client configuration, so "false" on the request wins over
     * "true" on the client; any value other than "true" in any case counts as false.
     */
    private boolean isSensitive()
    {
      var prop = request.getProperty("SensitiveData");
      if (prop != null)
      {
        return Boolean.parseBoolean(prop.toString());
      }
      prop = request.getClient().getConfiguration().getProperty("SensitiveData");
      if (prop != null)
      {
        return Boolean.parseBoolean(prop.toString());
      }
      return false;
    }

    public List<Attribute> attributes()
    {
      var attrs = new ArrayList<Attribute>();
      attrs.add(attribute("ivy.rest.client", call.getClientName()));
      attrs.add(attribute("http.url", request.getUri()));
      attrs.add(attribute("http.method", request.getMethod()));
      // Adds one attribute per header, named "http.header." plus the header name.
      request.getRequestHeaders().entrySet().forEach(h -> header(h, attrs));
      return attrs;
    }

    private void header(Map.Entry<String, List<String>> header, ArrayList<Attribute> attrs)
    {
      // Attribute masks authorization headers itself; a cookie is masked here.
      var value = "Cookie".equalsIgnoreCase(header.getKey()) ? "***" : headerValue(header.getValue());
      attrs.add(attribute("http.header." + header.getKey(), value));
    }

    private String headerValue(List<String> value)
    {
      // Several values are joined, e.g. ["a", "b"] gives "a; b"; an empty list gives "".
      return value.stream().collect(Collectors.joining("; "));
    }
  }
}
