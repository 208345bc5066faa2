/*
 * Configures a plain process element and hands out two narrower views of it, a data-type
 * configurator and a permission configurator, each built fresh on every call from this
 * configurator's element and project.
 */
package ch.veltavan.ivy.process.config.element.process;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.Process;

public class RootProcessElementConfigurator
        extends AbstractProxyElementConfigurator<Process> {

  public RootProcessElementConfigurator(Process process, ElementConfiguratorContext ctx) {
    super(process, ctx);
  }

  public DataTypeConfigurator toDataTypeConfigurator() {
    return new DataTypeConfigurator(this);
  }

  public PermissionConfigurator toPermissionConfigurator() {
    return new PermissionConfigurator(this);
  }
}
