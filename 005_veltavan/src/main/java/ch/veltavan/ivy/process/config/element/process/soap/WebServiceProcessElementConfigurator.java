/*
 * Configures a web service process element. Like the root process configurator, it creates new
 * data-type and permission configurators on each call that share this configurator's element and
 * project, so the generic process validators also work for web service processes.
 */
package ch.veltavan.ivy.process.config.element.process.soap;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.process.DataTypeConfigurator;
import ch.veltavan.ivy.process.config.element.process.PermissionConfigurator;
import ch.veltavan.ivy.process.model.WebserviceProcess;

public class WebServiceProcessElementConfigurator extends AbstractProxyElementConfigurator<WebserviceProcess> {
  
  public WebServiceProcessElementConfigurator(WebserviceProcess process, ElementConfiguratorContext ctx) {
    super(process, ctx);
  }

  public DataTypeConfigurator toDataTypeConfigurator() {
    return new DataTypeConfigurator(this);
  }
  
  public PermissionConfigurator toPermissionConfigurator() {
    return new PermissionConfigurator(this);
  }
}
