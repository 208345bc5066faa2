/*
 * Serves GET, POST and DELETE for one variable of a named application. Each handler resolves the
 * application through the private helper, which wraps a found application with Variables.of or
 * returns null. The handlers answer 404 only when the application name is unknown. Once the
 * application exists, they pass the variable name straight to the Variables object and answer 200.
 */
package ch.veltavan.ivy.config.rest;

import static javax.ws.rs.core.MediaType.TEXT_PLAIN;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.vars.Variables;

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
@Path("apps/{applicationName}/variables/{variableName}")
public class VariablesResource
{
  @GET
  @Produces(TEXT_PLAIN)
  @Operation(description = "Returns the value of the variable with the given name.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: response contains variable value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or variable not found")})
  public Response get(@PathParam("applicationName") String applicationName,
          @Parameter(description = "name of variable") @PathParam("variableName") String name)
  {
    Variables variables = var(applicationName);
    if(variables == null)
    {
      return Response.status(404).build();
    }
    // There is no separate check for the variable itself: whatever variables.get returns for the
    // name becomes the entity of the 200 response.
    return Response.status(200).entity(variables.get(name)).build();
  }

  @POST
  @Operation(description = "Sets a new value for the variable with the given name.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: variable has new value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or variable not found")})
  public Response set(@PathParam("applicationName") String applicationName,
          @Parameter(description = "name of variable") @PathParam("variableName") String name,
          @Parameter(description = "new value for variable") @QueryParam("value") String value,
          @Parameter(description = "new value for variable in body") String body)
  {
    Variables variables = var(applicationName);
    if(variables == null)
    {
      return Response.status(404).build();
    }

    // The two checks are independent rather than else-if. When both the query value and the body
    // are non-blank, both are written in order, and the body, written second, is the value left.
    // With value=a and body=b the variable ends as b. With both blank, nothing is written and 200
    // is still returned.
    if (StringUtils.isNotBlank(value))
    {
      variables.set(name, value);
    }
    if (StringUtils.isNotBlank(body))
    {
      variables.set(name, body);
    }
    return Response.status(200).build();
  }

  @DELETE
  @Operation(description = "Resets the variable with the given name to the default value.")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: variable is reset"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or variable not found")})
  public Response reset(@PathParam("applicationName") String applicationName,
          @Parameter(description = "name of variable") @PathParam("variableName") String name)
  {
    Variables variables = var(applicationName);
    if(variables == null)
    {
      return Response.status(404).build();
    }
    // The reset is handed to Variables for the given name, and only an unknown application
    // produces 404 here.
    variables.reset(name);
    return Response.status(200).build();
  }

  /**
   * Returns null instead of an empty Optional so each handler can use the same null check before
   * touching the variables.
   */
  private static Variables var(String appName)
  {
    return IApplicationRepository.instance().findByName(appName)
                    .map(Variables::of)
                    .orElse(null);
  }
}
