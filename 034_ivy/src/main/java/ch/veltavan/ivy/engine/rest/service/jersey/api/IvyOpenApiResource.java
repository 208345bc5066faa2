/*
 * Serves the generated OpenAPI document as JSON or YAML to every caller. The constructor installs
 * a swagger configuration that plugs in the Jersey-aware reader and scanner, the multipart model
 * converter and a filter class, sets the cache TTL to zero and seeds the document with a title.
 * Each request looks up or builds the OpenAPI context for the current JAX-RS application, hands
 * that application to the scanner and applies the pretty flag. Rendering is then left to the
 * swagger base resource.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.api;

import io.swagger.v3.jaxrs2.integration.JaxrsOpenApiContextBuilder;
import io.swagger.v3.jaxrs2.integration.ServletConfigContextUtils;
import io.swagger.v3.jaxrs2.integration.api.JaxrsOpenApiScanner;
import io.swagger.v3.jaxrs2.integration.resources.BaseOpenApiResource;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.integration.GenericOpenApiContext;
import io.swagger.v3.oas.integration.OpenApiConfigurationException;
import io.swagger.v3.oas.integration.SwaggerConfiguration;
import io.swagger.v3.oas.integration.api.OpenApiContext;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;

import java.util.Optional;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.servlet.ServletConfig;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The path regex admits only json or yaml, and the captured type is passed on to choose the output
 * format.
 */
@Path("/openapi.{type:json|yaml}")
public class IvyOpenApiResource extends BaseOpenApiResource {

  /**
   * Injected by JAX-RS and used both for the context id and for the base resource's rendering
   * call.
   */
  @Context
  private ServletConfig config;

  public IvyOpenApiResource() {
    SwaggerConfiguration ivyConfig = new SwaggerConfiguration();
    ivyConfig.setReaderClass(JerseyOpenApiReader.class.getName());
    ivyConfig.setScannerClass(JerseyOpenApiScanner.class.getName());
    ivyConfig.setModelConverterClassess(Set.of(JerseyMultipartConverter.class.getName()));
    ivyConfig.setFilterClass(IvyOpenApiFilters.class.getName());
    ivyConfig.cacheTTL(0L);
    // The seeded model supplies only the info title; paths and components are added during
    // scanning and reading.
    ivyConfig.setOpenAPI(ivyOpenAPI());
    setOpenApiConfiguration(ivyConfig);
  }

  private static OpenAPI ivyOpenAPI() {
    var ivyOpenAPI = new OpenAPI();
    var info = new Info();
    info.setTitle("Axon Ivy");
    ivyOpenAPI.setInfo(info);
    return ivyOpenAPI;
  }

  @GET
  @Produces({ MediaType.APPLICATION_JSON, "application/yaml" })
  @Operation(hidden=true)
  @PermitAll
  public Response getOpenApi(
          @Context HttpHeaders headers,
          @Context UriInfo uriInfo,
          @Context Application app,
          @PathParam("type") String type,
          @QueryParam("pretty") Boolean pretty)
                  throws Exception {
    // The builder receives the resource packages, config location and configuration held by the
    // base resource, the last one being the configuration set in the constructor.
    OpenApiContext ctxt = getOpenApiCtxt(app);
    // The scanner must know the live application before rendering, because JerseyOpenApiScanner
    // reads Jersey's registered resources from it.
    getScanner(ctxt).ifPresent(scanner -> scanner.setApplication(app));
    if (ctxt.getOpenApiConfiguration() instanceof SwaggerConfiguration) {
      SwaggerConfiguration swaggerConfig = (SwaggerConfiguration) ctxt.getOpenApiConfiguration();
      // pretty is null when the query parameter is absent and is passed through unchanged.
      swaggerConfig.prettyPrint(pretty);
    }
    return super.getOpenApi(headers, config, app, uriInfo, type);
  }

  /**
   * Empty when the context is not generic or its scanner is not a JAX-RS scanner; in that case no
   * application is set.
   */
  private static Optional<JaxrsOpenApiScanner> getScanner(OpenApiContext ctxt) {
    return Optional.of(ctxt)
      .filter(GenericOpenApiContext.class::isInstance)
      .map(GenericOpenApiContext.class::cast)
      .map(GenericOpenApiContext::getOpenApiScanner)
      .filter(JaxrsOpenApiScanner.class::isInstance)
      .map(JaxrsOpenApiScanner.class::cast);
  }

  private OpenApiContext getOpenApiCtxt(Application app) throws OpenApiConfigurationException {
    // The id is derived from the servlet config, so requests served through the same servlet
    // resolve to the same context id.
    String ctxId = ServletConfigContextUtils.getContextIdFromServletConfig(config);
    return new JaxrsOpenApiContextBuilder()
            .servletConfig(config)
            .application(app)
            .resourcePackages(resourcePackages)
            .configLocation(configLocation)
            .openApiConfiguration(openApiConfiguration)
            .ctxId(ctxId)
            .buildContext(false);
  }
}
