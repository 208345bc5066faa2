package ch.veltavan.ivy.engine.rest.service.jersey.api;

import io.swagger.v3.core.filter.AbstractSpecFilter;
import io.swagger.v3.core.model.ApiDescription;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Completes the generated OpenAPI document: the engine's authentication schemes and server as
 * defaults of the document, and the CSRF header on every state-changing operation.
 */
public class IvyOpenApiFilters extends AbstractSpecFilter {

  @Override
  public Optional<OpenAPI> filterOpenAPI(OpenAPI openAPI, Map<String, List<String>> params,
          Map<String, String> cookies, Map<String, List<String>> headers) {
    EngineHttpFilter.addAuth(openAPI);
    EngineHttpFilter.addEngineServer(openAPI);
    return Optional.of(openAPI);
  }

  @Override
  public Optional<PathItem> filterPathItem(PathItem pathItem, ApiDescription api, Map<String, List<String>> params,
          Map<String, String> cookies, Map<String, List<String>> headers) {
    // The result of the enrichment is not passed on: an empty result would drop the path item.
    CsrfHeaderFilter.enrichCSRFheader(pathItem);
    return Optional.of(pathItem);
  }
}
