/*
 * Configures a generic node element, adding no behaviour beyond passing the element and context to
 * the inherited proxy configurator.
 */
package ch.veltavan.ivy.process.config.artifact;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.NodeElement;

public class MessageGateConfigurator extends AbstractProxyElementConfigurator<NodeElement>
{
  public MessageGateConfigurator(NodeElement processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
  }
}
