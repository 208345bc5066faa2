/*
 * Converts a parsed OpenAPI model into a RestServiceSpec, with one RestResource for each path and
 * HTTP operation. Each resource carries a RestMethod with its request and response payload types,
 * path, query and header parameters, a doc string and tags. The TypeParser built from the
 * namespace is used for parameter schemas and, through PayloadParser, for bodies. Each call to
 * translate builds a new resource set from the same OpenAPI model.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.ivy.rest.client.config.internal.openapi.oas3.PayloadParser;
import ch.veltavan.ivy.rest.client.config.internal.openapi.oas3.TypeParser;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestMethod;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParams;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.PathItem.HttpMethod;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class OpenApiTranslator {

  private final OpenAPI openApi;
  private final TypeParser typeParser;

  public OpenApiTranslator(OpenAPI openApi, String namespace) {
    this.openApi = openApi;
    this.typeParser = new TypeParser(namespace);
  }

  public RestServiceSpec translate() {
    return new RestServiceSpec(createResources());
  }

  private Set<RestResource>createResources() {
    // Resources are collected in a HashSet, so any that compare equal are merged and the spec
    // keeps no particular order.
    Set<RestResource> resources = new HashSet<>();
    for (var path : openApi.getPaths().entrySet()) {
      // readOperationsMap lists only the HTTP methods defined on this path, and each becomes its
      // own resource.
      var operations = path.getValue().readOperationsMap().entrySet().stream()
              .map(operation -> buildResource(path, operation))
              .collect(Collectors.toList());
      resources.addAll(operations);
    }
    return resources;
  }

  private RestResource buildResource(Map.Entry<String, PathItem> path, Map.Entry<HttpMethod, Operation> opEntry) {
    var operation = opEntry.getValue();
    var method = toRestMethod(opEntry.getKey(), operation);
    // The same parameter list is filtered three times by location. Parameters declared in any
    // other location, such as a cookie, are left out.
    var res = new RestResource(path.getKey(), method)
      .pathParams(parseParameters("path", operation.getParameters()))
      .queryParams(parseParameters("query", operation.getParameters()))
      .headers(parseParameters("header", operation.getParameters()))
      .doc(getDoc(operation))
      .tags(getTags(operation));
    return res;
  }

  private RestMethod toRestMethod(HttpMethod httpMethod, Operation operation) {
    var method = new RestMethod(httpMethod.name());
    // A new PayloadParser is created for each operation and given the document's components
    // together with the shared TypeParser.
    var payloadParser = new PayloadParser(typeParser, openApi.getComponents());

    var in = payloadParser.parseRequestBody(operation.getRequestBody());
    // When there is no request body, the method has no input type. The same applies to the
    // response when no result type is found.
    if (in != null) {
      method = method.inBody(in);
    }

    var out = payloadParser.parseResponses(operation.getResponses());
    if (out != null) {
      method = method.outResult(out);
    }
    return method;
  }

  private static List<String> getTags(Operation operation) {
    var tags = operation.getTags();
    // A missing tag list becomes an empty list, so callers never receive null tags.
    if (tags == null) {
      return Collections.emptyList();
    }
    return tags;
  }

  private static String getDoc(Operation operation) {
    var doc = new StringBuilder();
    // Summary and description are joined with ": " only when both are present. For example, "List
    // pets" and "Returns all pets" give "List pets: Returns all pets", a lone description is used
    // as is, and blank values give "".
    if (StringUtils.isNotBlank(operation.getSummary())) {
      doc.append(operation.getSummary());
    }
    if (StringUtils.isNotBlank(operation.getDescription())) {
      if (doc.length() > 0) {
        doc.append(": ");
      }
      doc.append(operation.getDescription());
    }
    return doc.toString();
  }

  private RestParams parseParameters(String in, List<Parameter> parameters) {
    // A null list gives the shared RestParams.EMPTY. A non-null list with no parameter in this
    // location gives a new RestParams holding an empty list.
    if (parameters == null) {
      return RestParams.EMPTY;
    }
    var list = parameters.stream()
          .filter(param -> Objects.equals(param.getIn(), in))
          .map(this::toRestParam)
          .collect(Collectors.toList());
    return new RestParams(list);
  }

  private RestParameter toRestParam(Parameter param) {
    var type = typeParser.toType(param.getSchema());
    var restParam = new RestParameter(param.getName())
            .doc(param.getDescription())
            .required(param.getRequired())
            .type(type);
    return restParam;
  }

}
