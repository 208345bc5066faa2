/*
 * Serves GET, POST and DELETE requests for one config key of a named application. Each handler
 * looks up the application first and answers 404 when no application has that name. The private
 * helper resolves the name through the application repository and wraps a found application with
 * Config.of, so every handler gets a Config or null. Reads return the property's value as plain
 * text. Writes and resets go straight to the Config object and answer 200 once the application
 * exists.
 */
package ch.veltavan.ivy.config.rest;

import static javax.ws.rs.core.MediaType.TEXT_PLAIN;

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
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

@Tag(name = "engine")
@Path("apps/{applicationName}/configs/{configKey}")
public class AppConfigsResource
{
  @GET
  @Produces(TEXT_PLAIN)
  @Operation(description = "Returns the value of the config with the given name.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: response contains config value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or config not found")})
  public Response get(@PathParam("applicationName") String applicationName,
          @Parameter(description = "key of config") @PathParam("configKey") String key)
  {
    Config config = config(applicationName);
    if (config == null)
    {
      return Response.status(404).build();
    }
    // The application exists but may not define this key, so a null property is the second 404
    // case.
    Property property = config.get(key);
    if (property == null)
    {
      return Response.status(404).build();
    }
    // Only the property's value is sent as the text/plain entity, not the property object.
    return Response.status(200).entity(property.value()).build();
  }

  @POST
  @Operation(description = "Sets a new value for the config with the given name.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: config has new value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or config not found")})
  public Response set(@PathParam("applicationName") String applicationName,
          @Parameter(description = "key of config") @PathParam("configKey") String key,
          @Parameter(description = "new value for config") @QueryParam("value") String value,
          @Parameter(description = "new value for variable in body") String body)
  {
    Config config = config(applicationName);
    if(config == null)
    {
      return Response.status(404).build();
    }

    // The query parameter takes priority, and the body is used only when value is null, empty or
    // whitespace. With value=8080 and body 9090 the key is set to 8080. If both are blank, nothing
    // is written and 200 is still returned.
    if (StringUtils.isNotBlank(value))
    {
      config.set(key, value);
    }
    else if (StringUtils.isNotBlank(body))
    {
      config.set(key, body);
    }
    return Response.status(200).build();
  }

  @DELETE
  @Operation(description = "Resets the config with the given name to the default value.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: config is reset"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or config not found")})
  public Response reset(@PathParam("applicationName") String applicationName,
          @Parameter(description = "key of config", required = true) @PathParam("configKey") String key)
  {
    Config config = config(applicationName);
    if(config == null)
    {
      return Response.status(404).build();
    }

    // No check is made here that the key exists, so the only 404 from this handler is for an
    // unknown application.
    config.reset(key);
    return Response.status(200).build();
  }

  /**
   * findByName yields an Optional that is mapped through Config.of only when present, then
   * unwrapped to null so each handler can share a plain null check.
   */
  private static Config config(String appName)
  {
    return IApplicationRepository.instance().findByName(appName)
            .map(Config::of)
            .orElse(null);
  }
}
