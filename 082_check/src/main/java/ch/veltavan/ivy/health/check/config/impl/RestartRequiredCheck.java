package ch.veltavan.ivy.health.check.config.impl;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.health.check.HealthCheck;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;

import java.util.List;

/**
 * This health check will check if a restart is required because of a configuration change
 * 
 * <ul>
 *   <li>The configuration {@link IConfiguration#isEngineRestartNeeded()}
 * </ul>
 */
public class RestartRequiredCheck extends AbstractHealthCheck
{
  public RestartRequiredCheck()
  {
    // ON_REQUEST: this is evaluated again on every messages() call. The message disappears as soon
    // as the configuration stops reporting a pending restart.
    super("Restart Required",
            "Checks if a restart is required because of a configuration change",
            HealthCheck.ExecuteTime.ON_REQUEST);
  }

  @Override
  public List<HealthMessage> check()
  {
    if (IConfiguration.instance().isEngineRestartNeeded())
    {
      return HealthMessage.create(HealthSeverity.LOW)
      .message("Restart is required")
      .description("The engine needs a restart to apply configuration changes")
      .toMessageList();
    }
    // An empty list means healthy.
    return List.of();
  }

}
