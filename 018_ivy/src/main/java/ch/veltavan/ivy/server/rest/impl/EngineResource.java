/*
 * Serves GET engine/info as JSON, combining the Advisor's version string and application name with
 * a fixed minimum mobile app version.
 */
package ch.veltavan.ivy.server.rest.impl;

import ch.veltavan.ivy.Advisor;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("engine")
@Tag(name="engine")
public class EngineResource
{
  /**
   * Sent unchanged in every response, whatever the engine's own version.
   */
  private static final String MINIMUM_SUPPORTED_MOBILE_APP_VERSION = "2.4";

  @GET
  @Path("info")
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(description = "Returns the version and the name of the engine")
  public EngineInfo getInfo() throws Exception
  {
    Advisor advisor = Advisor.instance();
    String version = advisor.getVersion()
            .getVersionString(3, 1);
    String name = advisor.getApplicationName();
    // Arguments follow the record's component order: version, name, then the minimum mobile app
    // version.
    return new EngineInfo(version, name, MINIMUM_SUPPORTED_MOBILE_APP_VERSION);
  }
}
