/*
 * Exposes a CallSubEnd through the shared proxy configurator base class and adds no behavior of
 * its own; the constructor only passes the element and context upward.
 */
package ch.veltavan.ivy.process.config.event.callsub;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;

public class CallSubEndConfigurator extends AbstractProxyElementConfigurator<CallSubEnd> {

  public CallSubEndConfigurator(CallSubEnd processElement, ElementConfiguratorContext ctx) {
    super(processElement, ctx);
  }
}
