/*
 * Turns a parsed OpenAPI document into a RestServiceSpec made of one RestResource per path and
 * HTTP method. For each operation it builds a RestMethod with the request and response payloads
 * parsed by PayloadParser. It adds path, query and header parameters with their types from the
 * shared TypeParser, plus a doc string and tags. The TypeParser is created once per translator
 * with the given namespace, so every parameter and payload type is resolved against the same
 * namespace.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.internal.openapi.oas3.PayloadParser;
import ch.veltavan.ivy.rest.client.config.internal.openapi.oas3.TypeParser;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestMethod;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParams;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestPayload;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class OpenApiTranslator
{
  private final OpenAPI openApi;
  private final TypeParser typeParser;

  public OpenApiTranslator(OpenAPI openApi, String namespace)
  {
    this.openApi = openApi;
    this.typeParser = new TypeParser(namespace);
  }

  public RestServiceSpec translate()
  {
    return new RestServiceSpec(createResources());
  }

  /**
   * Each path's operations map yields one resource per HTTP method defined on that path, for
   * example a path with GET and POST gives two resources. The results are collected into a
   * HashSet.
   */
  private Set<RestResource> createResources()
  {
    Set<RestResource> resources = new HashSet<>();
    for (var path : openApi.getPaths().entrySet())
    {
      resources.addAll(path.getValue().readOperationsMap().entrySet().stream()
              .map(operation -> buildResource(path, operation))
              .collect(Collectors.toList()));
    }
    return resources;
  }

  /**
   * The same parameter list is filtered three times, once for each location, so each parameter
   * ends up in the group matching its "in" value.
   */
  private RestResource buildResource(Map.Entry<String, PathItem> path, Map.Entry<PathItem.HttpMethod, Operation> opEntry)
  {
    Operation operation = opEntry.getValue();
    RestMethod method = toRestMethod(opEntry.getKey(), operation);
    return new RestResource(path.getKey(), method)
            .pathParams(parseParameters("path", operation.getParameters()))
            .queryParams(parseParameters("query", operation.getParameters()))
            .headers(parseParameters("header", operation.getParameters()))
            .doc(getDoc(operation))
            .tags(getTags(operation));
  }

  /**
   * A new PayloadParser is built per operation over the document's shared components, so schema
   * references in bodies and responses can be resolved.
   */
  private RestMethod toRestMethod(PathItem.HttpMethod httpMethod, Operation operation)
  {
    var method = new RestMethod(httpMethod.name());
    var payloadParser = new PayloadParser(typeParser, openApi.getComponents());
    // A null result, such as an operation without a request body, leaves the method without an
    // input payload; the same applies to the output below.
    RestPayload in = payloadParser.parseRequestBody(operation.getRequestBody());
    if (in != null)
    {
      method = method.inBody(in);
    }
    RestPayload out = payloadParser.parseResponses(operation.getResponses());
    if (out != null)
    {
      method = method.outResult(out);
    }
    return method;
  }

  private static List<String> getTags(Operation operation)
  {
    // Operations without tags get an empty list rather than null.
    List<String> tags = operation.getTags();
    if (tags == null)
    {
      return Collections.emptyList();
    }
    return tags;
  }

  /**
   * Joins the summary and description with ": " when both are non-blank. Example: summary "List
   * pets" and description "Returns all pets" give "List pets: Returns all pets". A blank summary
   * gives only the description, and both blank give "".
   */
  private static String getDoc(Operation operation)
  {
    StringBuilder doc = new StringBuilder();
    if (StringUtils.isNotBlank(operation.getSummary()))
    {
      doc.append(operation.getSummary());
    }
    if (StringUtils.isNotBlank(operation.getDescription()))
    {
      if (doc.length() > 0)
      {
        doc.append(": ");
      }
      doc.append(operation.getDescription());
    }
    return doc.toString();
  }

  /**
   * in is the OpenAPI location name, such as "path", "query" or "header". A null parameter list
   * gives RestParams.EMPTY, and a list with no match gives an empty RestParams.
   */
  private RestParams parseParameters(String in, List<Parameter> parameters)
  {
    if (parameters == null)
    {
      return RestParams.EMPTY;
    }
    List<RestParameter> list = parameters.stream()
            .filter(param -> Objects.equals(param.getIn(), in))
            .map(param -> toRestParam(param))
            .collect(Collectors.toList());
    return new RestParams(list);
  }

  private RestParameter toRestParam(Parameter param)
  {
    // The parameter schema goes through the namespace-aware TypeParser, the same one used for
    // payloads.
    QualifiedType type = typeParser.toType(param.getSchema());
    return new RestParameter(param.getName())
            .doc(param.getDescription())
            .required(param.getRequired())
            .type(type);
  }

}
