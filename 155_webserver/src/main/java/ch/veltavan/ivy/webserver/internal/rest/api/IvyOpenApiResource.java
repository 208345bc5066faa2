/*
 * Serves the generated OpenAPI document as JSON or YAML through JAX-RS, with the swagger
 * configuration pointed at this package's Jersey reader, Jersey scanner, multipart model converter
 * and IvyOpenApiFilters. Each request looks up the OpenAPI context for the servlet config and
 * hands the running JAX-RS application to the scanner. It then applies the pretty query flag and
 * lets the base resource build the response.
 */
package ch.veltavan.ivy.webserver.internal.rest.api;

import io.swagger.v3.jaxrs2.integration.JaxrsOpenApiContextBuilder;
import io.swagger.v3.jaxrs2.integration.ServletConfigContextUtils;
import io.swagger.v3.jaxrs2.integration.api.JaxrsOpenApiScanner;
import io.swagger.v3.jaxrs2.integration.resources.BaseOpenApiResource;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.integration.GenericOpenApiContext;
import io.swagger.v3.oas.integration.OpenApiConfigurationException;
import io.swagger.v3.oas.integration.SwaggerConfiguration;
import io.swagger.v3.oas.integration.api.OpenApiContext;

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
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The template variable admits only json or yaml, so /openapi.json and /openapi.yaml match and
 * type carries the chosen format.
 */
@Path("/openapi.{type:json|yaml}")
public class IvyOpenApiResource extends BaseOpenApiResource {

  private @Context ServletConfig config;

  public IvyOpenApiResource() {
    super();
    SwaggerConfiguration ivyConfig = new SwaggerConfiguration();
    ivyConfig.setReaderClass(JerseyOpenApiReader.class.getName());
    ivyConfig.setScannerClass(JerseyOpenApiScanner.class.getName());
    ivyConfig.setModelConverterClassess(Set.of(JerseyMultipartConverter.class.getName()));
    ivyConfig.setFilterClass(IvyOpenApiFilters.class.getName());
    // A cache time-to-live of zero keeps a built document from being reused, so each request
    // reflects the current resources.
    ivyConfig.cacheTTL(0l);
    setOpenApiConfiguration(ivyConfig);
  }

  @GET
  @Produces({"application/json", "application/yaml"})
  @Operation(hidden = true)
  @PermitAll
  public Response getOpenApi(
          @Context HttpHeaders headers,
          @Context UriInfo uriInfo,
          @Context Application app,
          @PathParam("type") String type,
          @QueryParam("pretty") Boolean pretty
  ) throws Exception {
    var ctxt = getOpenApiCtxt(app);
    
    // The Jersey scanner lists resources from this application, so it must be set before the base
    // class reads the context; other scanner types are left untouched.
    getScanner(ctxt).ifPresent(scanner -> scanner.setApplication(app));
    
    if (ctxt.getOpenApiConfiguration() instanceof SwaggerConfiguration) {
      SwaggerConfiguration swaggerConfig = (SwaggerConfiguration)ctxt.getOpenApiConfiguration();
      // Without the query parameter, pretty is null and is passed on as null.
      swaggerConfig.prettyPrint(pretty);
    }
    
    return super.getOpenApi(headers, config, app, uriInfo, type);
  }

  private static Optional<JaxrsOpenApiScanner> getScanner(OpenApiContext ctxt) {
    return Optional.of(ctxt).filter(GenericOpenApiContext.class::isInstance)
            .map(GenericOpenApiContext.class::cast)
            .map(generic -> generic.getOpenApiScanner())
            .filter(JaxrsOpenApiScanner.class::isInstance)
            .map(JaxrsOpenApiScanner.class::cast);
  }

  private OpenApiContext getOpenApiCtxt(Application app) throws OpenApiConfigurationException {
    String ctxId = ServletConfigContextUtils.getContextIdFromServletConfig(config);
    var ctx = new JaxrsOpenApiContextBuilder()
            .servletConfig(config)
            .application(app)
            .resourcePackages(resourcePackages)
            .configLocation(configLocation)
            .openApiConfiguration(openApiConfiguration)
            .ctxId(ctxId)
            .buildContext(false);
    return ctx;
  }

}
