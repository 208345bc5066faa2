/*
 * Exposes an application's config properties over REST under
 * apps/{applicationName}/configs/{configKey}: GET reads a property's value as plain text, POST
 * sets it, and DELETE resets it. Each handler first resolves the application by name through the
 * private config helper, which wraps the found application in a Config, and answers 404 when no
 * application matches. The class holds no fields, so every request looks the application up again
 * and acts directly on the Config view it gets back.
 */
package ch.veltavan.ivy.config.rest;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Property;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;

@Tag(name = "engine")
@Path("apps/{applicationName}/configs/{configKey}")
public class ConfigResources {

  @GET
  @Produces(MediaType.TEXT_PLAIN)
  @Operation(description = "Returns the value of the config with the given name.")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "successful request: response contains config value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or config not found") })
  public Response getConfig(
          @PathParam("applicationName") String applicationName,
          @Parameter(description = "key of config") @PathParam("configKey") String key) {
    // A missing application and, a few lines down, a missing key both give a bare 404 with no
    // body, so a caller cannot tell the two cases apart from the response alone.
    Config config = config(applicationName);
    if (config == null) {
      return Response.status(Status.NOT_FOUND).build();
    }
    Property property = config.get(key);
    if (property == null) {
      return Response.status(Status.NOT_FOUND).build();
    }
    // Only the property's value becomes the text/plain body, so GET apps/demo/configs/someKey
    // returns that value without the key.
    return Response.status(Status.OK).entity(property.value()).build();
  }

  @POST
  @Operation(description = "Sets a new value for the config with the given name.")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "successful request: config has new value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or config not found") })
  public Response setConfig(
          @PathParam("applicationName") String applicationName,
          @Parameter(description = "key of config") @PathParam("configKey") String key,
          @Parameter(description = "new value for config") @QueryParam("value") String value,
          @Parameter(description = "new value for variable in body") String body) {
    Config config = config(applicationName);
    if (config == null) {
      return Response.status(Status.NOT_FOUND).build();
    }
    // Blank covers null, empty and whitespace-only strings, so value=%20%20 is ignored rather than
    // stored as two spaces.
    if (StringUtils.isNotBlank(value)) {
      config.set(key, value);
    }
    // The body is applied after the query value, so when both are non-blank the body wins: value=a
    // with body b leaves the config at b. When both are blank nothing is written, yet 200 is still
    // returned.
    if (StringUtils.isNotBlank(body)) {
      config.set(key, body);
    }
    return Response.status(Status.OK).build();
  }

  @DELETE
  @Operation(description = "Resets the config with the given name to the default value.")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "successful request: config is reset"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or config not found") })
  public Response resetConfig(
          @PathParam("applicationName") String applicationName,
          @Parameter(description = "key of config", required = true) @PathParam("configKey") String key) {
    Config config = config(applicationName);
    if (config == null) {
      return Response.status(Status.NOT_FOUND).build();
    }
    // Unlike getConfig, nothing checks here whether the key exists; reset receives whatever key
    // the path carries and the response is 200 once the application was found.
    config.reset(key);
    return Response.status(Status.OK).build();
  }

  /**
   * Turns the Optional into null so all three handlers share one null check; an unknown
   * application name yields an empty Optional and therefore null.
   */
  private static Config config(String appName) {
    return IApplicationRepository.instance().findByName(appName).map(Config::of).orElse(null);
  }
}
