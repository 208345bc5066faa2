/*
 * Exposes the POST endpoint config/reload, which reloads the system-wide configuration and then
 * the configuration of every application the repository returns. It answers 200 once all of them
 * have been processed.
 */
package ch.veltavan.ivy.config.rest;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Tag(name = "engine")
@Path("config")
public class ConfigResource
{
  @POST
  @Operation(description = "Reloads the system configuration and the configuration of all applications")
  @ApiResponses({
          @ApiResponse(responseCode = "200", description = "successful request: configuration reloaded"),
          @ApiResponse(responseCode = "401", description = "authorization error")})
  @Path("reload")
  public Response reload()
  {
    // This runs before the application loop. If this call or any application's reload throws, the
    // applications after it are not reloaded and no 200 response is built.
    IConfiguration.instance().reload();
    for (IApplication app : IApplicationRepository.instance().all())
    {
      IApplicationInternal.of(app).reloadConfig();
    }
    return Response.status(200).build();
  }
}
