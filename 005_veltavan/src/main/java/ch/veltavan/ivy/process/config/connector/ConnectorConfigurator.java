/*
 * Configurator for process connectors; all of its behaviour, including wrapping the connector for
 * editing, comes from AbstractProxyElementConfigurator.
 */
package ch.veltavan.ivy.process.config.connector;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.connector.Connector;

public class ConnectorConfigurator extends AbstractProxyElementConfigurator<Connector>
{
  public ConnectorConfigurator(Connector processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
  }
}
