/*
 * Serves GET, POST and DELETE for a single key of the system-wide configuration, working directly
 * on the IConfiguration singleton with no application lookup. Reads and resets first ask the
 * configuration for the key and answer 404 when it yields an empty Optional. Setting never answers
 * 404 and writes whichever of the query value or the body is non-blank.
 */
package ch.veltavan.ivy.config.rest;

import static javax.ws.rs.core.MediaType.TEXT_PLAIN;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Optional;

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
@Path("configs/{configKey}")
public class ConfigsResource
{
  @GET
  @Produces(TEXT_PLAIN)
  @Operation(description = "Returns the value of the config with the given name.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: response contains config value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: config not found")})
  public Response get(
          @Parameter(description = "key of config") @PathParam("configKey") String key)
  {
    // An empty Optional means the key has no value and leads to 404. A present value is returned
    // as plain text.
    Optional<String> config = IConfiguration.instance().get(key);
    if (config.isEmpty())
    {
      return Response.status(404).build();
    }
    return Response.status(200).entity(config.get()).build();
  }

  @POST
  @Operation(description = "Sets a new value for the config with the given name.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: config has new value"),
          @ApiResponse(responseCode = "401", description = "authorization error")})
  public Response set(@Parameter(description = "key of config") @PathParam("configKey") String key,
          @Parameter(description = "new value for config") @QueryParam("value") String value,
          @Parameter(description = "new value for variable in body") String body)
  {
    // A non-blank query value wins, and the body is used only when value is null, empty or
    // whitespace. With value=a and body=b the key is set to a. With both blank, nothing is written
    // and 200 is still returned.
    if (StringUtils.isNotBlank(value))
    {
      IConfiguration.instance().set(key, value);
    }
    else if (StringUtils.isNotBlank(body))
    {
      IConfiguration.instance().set(key, body);
    }
    return Response.status(200).build();
  }

  @DELETE
  @Operation(description = "Resets the config with the given name to the default value.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: config is reset"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: config not found")})
  public Response reset(
          @Parameter(description = "key of config", required = true) @PathParam("configKey") String key)
  {
    // Existence is checked first, so an unknown key gives 404 rather than a silent 200. A known
    // key is then removed, which is how this endpoint resets it.
    Optional<String> config = IConfiguration.instance().get(key);
    if (config.isEmpty())
    {
      return Response.status(404).build();
    }
    IConfiguration.instance().remove(key);
    return Response.status(200).build();
  }

}
