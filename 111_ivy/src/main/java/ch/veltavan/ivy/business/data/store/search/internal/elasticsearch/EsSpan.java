/*
 * Trace span for one Jest action. It records the HTTP method, full URL, operation label, request
 * body and headers when the span opens. When the span closes it records the status code, error
 * message and response body, and the status family decides whether the span is an error or ok.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server.ServerConfig;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.searchbox.action.Action;
import io.searchbox.client.JestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class EsSpan implements SpanInstance<JestResult>
{
  /**
   * This Gson only serialises the request body for the trace attribute. Its date format shapes how
   * Date fields look in ivy.es.request.
   */
  private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

  private final Action<?> request;
  private final String operation;

  public EsSpan(Action<?> request, String operation)
  {
    this.request = request;
    this.operation = operation;
  }

  @Override
  public String name()
  {
    return "Elasticsearch";
  }

  @Override
  public List<Attribute> attributes()
  {
    ArrayList<Attribute> attrs = new ArrayList<>();

    attrs.add(attribute("http.method", request.getRestMethodName()));
    attrs.add(attribute("http.url", url()));
    attrs.add(attribute("ivy.es.operation", operation));

    // Actions with no body, such as a GET, give a blank string here, so no request attribute is
    // added.
    String content = request.getData(GSON);
    if (StringUtils.isNotBlank(content))
    {
      attrs.add(attribute("ivy.es.request", content));
    }

    // Each header becomes its own attribute, for example header "Content-Type" becomes
    // "http.header.Content-Type".
    for (Map.Entry<String, Object> entry : request.getHeaders().entrySet())
    {
      attrs.add(attribute("http.header."+entry.getKey(), entry.getValue()));
    }

    return attrs;
  }

  @Override
  public SpanResult result(JestResult result)
  {
    ArrayList<Attribute> attrs = new ArrayList<>();
    attrs.add(attribute("http.status.code", result.getResponseCode()));

    String errorMessage = result.getErrorMessage();
    if (StringUtils.isNotBlank(errorMessage))
    {
      attrs.add(attribute("error.message", errorMessage));
    }

    String content = result.getJsonString();
    if (StringUtils.isNotBlank(content))
    {
      attrs.add(attribute("ivy.es.response", content));
    }

    Attribute[] attributes = attrs.toArray(Attribute[]::new);
    // Any 4xx or 5xx marks the span as an error, even if the caller later handles it. One example
    // is a 404 that deleteAllIndices treats as fine. 1xx–3xx are ok.
    var family = Response.Status.Family.familyOf(result.getResponseCode());
    if (family == Response.Status.Family.SERVER_ERROR || family == Response.Status.Family.CLIENT_ERROR)
    {
      return SpanResult.error(attributes);
    }
    return SpanResult.ok(attributes);
  }

  private String url()
  {
    return ServerConfig.instance().getServerUrl() + StringUtils.prependIfMissing(request.getURI(ElasticsearchConstants.ES_VERSION), "/");
  }
}
