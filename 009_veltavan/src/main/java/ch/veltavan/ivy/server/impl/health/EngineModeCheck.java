/*
 * Startup health check that turns the engine mode into at most one message. Demo and
 * designer-embedded modes give a LOW message, and maintenance mode gives a CRITICAL one whose {0}
 * placeholder is filled from MaintenanceReason.getMessage(). Every other mode gives an empty list.
 * Both messages carry the setup link from CockpitLinkFactory.
 */
package ch.veltavan.ivy.server.impl.health;

import ch.veltavan.ivy.engine.cockpit.CockpitLinkFactory;
import ch.veltavan.ivy.health.check.HealthCheck;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.server.restricted.MaintenanceReason;

import java.util.List;

public class EngineModeCheck extends AbstractHealthCheck
{
  public EngineModeCheck()
  {
    super("Engine Mode", "Checks if the engine is running in Demo or Maintenance mode", HealthCheck.ExecuteTime.AT_STARTUP);
  }

  @Override
  public List<HealthMessage> check()
  {
    if (EngineMode.is(EngineMode.DEMO) || EngineMode.is(EngineMode.DESIGNER_EMBEDDED))
    {
      // toMessageList wraps the single built message in the list that check must return.
      return HealthMessage.create(HealthSeverity.LOW)
              .message("Demo Mode")
              .description(""
                      + "No or invalid license installed.\n"
                      + "All data will be lost if you restart your engine!\n"
                      + "Please request a productive license and use the 'Setup Wizard' to set up your Axon Ivy Engine.\n")
              .actionLink(CockpitLinkFactory.setup())
              .toMessageList();
    }
    else if (EngineMode.is(EngineMode.MAINTENANCE))
    {
      return HealthMessage.create(HealthSeverity.CRITICAL)
              .message("Maintenance Mode")
              .description("Engine runs in maintenance mode.\nReason: {0}", MaintenanceReason.getMessage())
              .actionLink(CockpitLinkFactory.setup())
              .toMessageList();
    }
    // An empty list means the check has nothing to report.
    return List.of();
  }
}
