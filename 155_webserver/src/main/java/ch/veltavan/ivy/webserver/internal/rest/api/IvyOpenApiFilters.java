package ch.veltavan.ivy.webserver.internal.rest.api;

import io.swagger.v3.core.filter.AbstractSpecFilter;
import io.swagger.v3.core.model.ApiDescription;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Completes the generated OpenAPI document: basic authentication and the engine's server as
 * defaults of the document, and the CSRF header on every state-changing operation.
 */
public class IvyOpenApiFilters extends AbstractSpecFilter {

  @Override
  public Optional<OpenAPI> filterOpenAPI(OpenAPI openAPI, Map<String, List<String>> params,
          Map<String, String> cookies, Map<String, List<String>> headers) {
    EngineHttpFilter.addBasicAuth(openAPI);
    EngineHttpFilter.addEngineServer(openAPI);
    return Optional.of(openAPI);
  }

  @Override
  public Optional<PathItem> filterPathItem(PathItem pathItem, ApiDescription api, Map<String, List<String>> params,
          Map<String, String> cookies, Map<String, List<String>> headers) {
    CsrfHeaderFilter.enrichCSRFheader(pathItem);
    return Optional.of(pathItem);
  }
}
