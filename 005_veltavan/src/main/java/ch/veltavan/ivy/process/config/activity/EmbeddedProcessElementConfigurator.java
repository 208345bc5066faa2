/*
 * Binds an EmbeddedProcessElement and its configurator context to the shared proxy configurator
 * base; the class declares no members beyond that pass-through constructor.
 */
package ch.veltavan.ivy.process.config.activity;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

public class EmbeddedProcessElementConfigurator extends AbstractProxyElementConfigurator<EmbeddedProcessElement> {

  public EmbeddedProcessElementConfigurator(EmbeddedProcessElement processElement, ElementConfiguratorContext ctx) {
    super(processElement, ctx);
  }

}
