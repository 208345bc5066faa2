/*
 * Exposes an EmbeddedEvent through the shared proxy configurator base class and adds no behavior
 * of its own; the constructor only passes the element and context upward.
 */
package ch.veltavan.ivy.process.config.event;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;

public class EmbeddedEventConfigurator extends AbstractProxyElementConfigurator<EmbeddedEvent> {

  public EmbeddedEventConfigurator(EmbeddedEvent processElement, ElementConfiguratorContext ctx) {
    super(processElement, ctx);
  }
}
