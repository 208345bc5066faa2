/*
 * Serves GET engine/info, which reports the engine version, the application name from the Advisor
 * singleton and a fixed minimum supported mobile app version. No injected state is involved; each
 * call builds a fresh EngineInfo.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.resource;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.webserver.internal.mobile.wf.model.EngineInfo;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("engine")
@Tag(name = "mobile")
public class EngineResource
{
  /**
   * Sent unchanged to every client. It is a hard-coded string and is not derived from the engine's
   * own version.
   */
  private static final String MINIMUM_SUPPORTED_MOBILE_APP_VERSION = "2.4";
  
  @GET
  @Path("info")
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(description = "Returns the version and the name of the engine")
  public EngineInfo getInfo() throws Exception
  {  
    Advisor advisor = Advisor.instance();
    EngineInfo info = new EngineInfo();
    // The version string is produced by getVersionString with the arguments 3 and 1.
    info.setVersion(advisor.getVersion().getVersionString(3, 1));
    // The engine name reported to clients is the Advisor's application name.
    info.setEngineName(advisor.getApplicationName());
    info.setMinimumSupportedMobileAppVersion(MINIMUM_SUPPORTED_MOBILE_APP_VERSION);
    return info;
  }
}
