/*
 * Supplies the active environment name to project conversion. The name is read once, at
 * construction, from the application's configuration after reloading it; isDefault holds when
 * there is no application, the value is missing or empty, or it equals "default" in any letter
 * case.
 */
package ch.veltavan.ivy.project.internal.version;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;

import org.apache.commons.lang3.StringUtils;

public class ActiveEnvSupplier implements ProjectConversionContext.EnvSupplier
{
  private static final ConfigKey ACTIVE_ENVIRONMENT = ConfigKey.create("ActiveEnvironment");

  private final IApplicationInternal app;
  private String env;

  public ActiveEnvSupplier(IApplication app)
  {
    this.app = (IApplicationInternal) app;
    if (this.app != null)
    {
      this.app.reloadConfig();
      this.env = this.app.getConfiguration().get(ACTIVE_ENVIRONMENT).orElse(null);
    }
    else
    {
      this.env = null;
    }
  }

  @Override
  public boolean isDefault()
  {
    if (app == null)
    {
      return true;
    }
    if (StringUtils.isEmpty(env))
    {
      return true;
    }
    if ("default".equalsIgnoreCase(env))
    {
      return true;
    }
    return false;
  }

  @Override
  public String env()
  {
    // Null when no application was given or the key has no value.
    return env;
  }
}
