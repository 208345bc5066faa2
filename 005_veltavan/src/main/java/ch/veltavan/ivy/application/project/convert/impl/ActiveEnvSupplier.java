/*
 * Supplies the application's active environment to project conversion. The value is read once, at
 * construction, after reloading the application config.
 */
package ch.veltavan.ivy.application.project.convert.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;

import org.apache.commons.lang3.StringUtils;

public class ActiveEnvSupplier implements ProjectConversionContext.EnvSupplier {

  private static final ConfigKey ACTIVE_ENVIRONMENT = ConfigKey.create("ActiveEnvironment");
  private final Application app;
  private String env;

  /**
   * With no application, env stays null and isDefault reports true.
   */
  public ActiveEnvSupplier(Application app) {
    this.app = app;
    if (this.app != null) {
      this.app.config().reload();
      this.env = this.app.config().get().get(ACTIVE_ENVIRONMENT).orElse(null);
    } else {
      this.env = null;
    }
  }

  @Override
  public boolean isDefault() {
    if (app == null) {
      return true;
    }
    if (StringUtils.isEmpty(env)) {
      return true;
    }
    if ("default".equalsIgnoreCase(env)) {
      return true;
    }
    return false;
  }

  @Override
  public String env() {
    return env;
  }
}
