/*
 * Exposes an application's variables over REST under
 * apps/{applicationName}/variables/{variableName}, with GET returning a value as plain text, POST
 * setting it and DELETE resetting it. Every handler resolves the application by name through the
 * private var helper, which wraps it in a Variables view, and answers 404 when no application has
 * that name. No state is kept between requests; each call looks the application up anew and works
 * on the returned view.
 */
package ch.veltavan.ivy.config.rest;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;

@Tag(name = "engine")
@Path("apps/{applicationName}/variables/{variableName}")
public class VariableResources {

  @GET
  @Produces(MediaType.TEXT_PLAIN)
  @Operation(description = "Returns the value of the variable with the given name.")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "successful request: response contains variable value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or variable not found") })
  public Response getVariable(
          @PathParam("applicationName") String applicationName,
          @Parameter(description = "name of variable") @PathParam("variableName") String name) {
    // Only an unknown application leads to 404 here; the variable name itself is never checked up
    // front.
    Variables variables = var(applicationName);
    if (variables == null) {
      return Response.status(Status.NOT_FOUND).build();
    }
    // Whatever variables.get returns for the name is sent as the body with status 200, including
    // for a name that has no variable.
    return Response.status(Status.OK).entity(variables.get(name)).build();
  }

  @POST
  @Operation(description = "Sets a new value for the variable with the given name.")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "successful request: variable has new value"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or variable not found") })
  public Response setVariable(
          @PathParam("applicationName") String applicationName,
          @Parameter(description = "name of variable") @PathParam("variableName") String name,
          @Parameter(description = "new value for variable") @QueryParam("value") String value,
          @Parameter(description = "new value for variable in body") String body) {
    Variables variables = var(applicationName);
    if (variables == null) {
      return Response.status(Status.NOT_FOUND).build();
    }
    // Blank means null, empty or whitespace only, so a query value made only of spaces leaves the
    // variable untouched.
    if (StringUtils.isNotBlank(value)) {
      variables.set(name, value);
    }
    // Runs after the query value, so with value=a and body b the variable ends at b; with both
    // blank nothing changes but 200 is still answered.
    if (StringUtils.isNotBlank(body)) {
      variables.set(name, body);
    }
    return Response.status(Status.OK).build();
  }

  @DELETE
  @Operation(description = "Resets the variable with the given name to the default value.")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "successful request: variable is reset"),
          @ApiResponse(responseCode = "401", description = "authorization error"),
          @ApiResponse(responseCode = "404", description = "request failed: app or variable not found") })
  public Response resetVariable(
          @PathParam("applicationName") String applicationName,
          @Parameter(description = "name of variable") @PathParam("variableName") String name) {
    Variables variables = var(applicationName);
    if (variables == null) {
      return Response.status(Status.NOT_FOUND).build();
    }
    // The name is passed to reset unchecked, so any name on a known application gets 200.
    variables.reset(name);
    return Response.status(Status.OK).build();
  }

  /**
   * Maps a found application to its Variables and an unknown name to null, giving the handlers one
   * null check instead of Optional handling.
   */
  private static Variables var(String appName) {
    return IApplicationRepository.instance().findByName(appName).map(Variables::of).orElse(null);
  }
}
