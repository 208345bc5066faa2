package ch.veltavan.ivy.webserver.internal.rest.resource.engine;

import ch.veltavan.ivy.Advisor;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * <p>
 * The Engine class is the REST resource for accessing information about the current engine where it
 * is executed.
 * </p>
 */

@Path("{applicationName}/engine")
public class Engine
{
  /**
   * The minimum mobile app version supported by this engine. It can be understood as major version.
   **/
  private static final String MINIMUM_SUPPORTED_MOBILE_APP_VERSION = "1.0";

  /**
   * <p>
   * Get information about the current engine.
   * </p>
   * 
   * @return the <code>EngineInfo</code> containing the engine information
   */
  @GET
  @Produces(value = {MediaType.APPLICATION_JSON})
  @Path("info")
  public EngineInfo getInfo() throws Exception
  {
    // All values come from the advisor and the constant. The application path segment does not
    // change the result.
    Advisor advisor = Advisor.getAdvisor();
    EngineInfo info = new EngineInfo();
    info.setVersion(advisor.getVersion().getVersionString(3, 1));
    info.setEngineName(advisor.getApplicationName());
    // Clients compare against this value to decide whether they can talk to this engine.
    info.setMinimumSupportedMobileAppVersion(MINIMUM_SUPPORTED_MOBILE_APP_VERSION);
    return info;
  }

}
