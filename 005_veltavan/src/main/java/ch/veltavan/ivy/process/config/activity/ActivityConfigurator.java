/*
 * Binds a GenericActivity process element and its configurator context to the shared proxy
 * configurator base, adding nothing beyond that pass-through constructor.
 */
package ch.veltavan.ivy.process.config.activity;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.activity.GenericActivity;

public class ActivityConfigurator extends AbstractProxyElementConfigurator<GenericActivity> {
  
  public ActivityConfigurator(GenericActivity processElement, ElementConfiguratorContext ctx) {
    super(processElement, ctx);
  }

}
