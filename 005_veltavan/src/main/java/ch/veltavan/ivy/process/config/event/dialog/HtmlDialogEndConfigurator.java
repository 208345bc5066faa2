/*
 * Exposes an HtmlDialogEnd through the shared proxy configurator base class and adds no behavior
 * of its own; the constructor only passes the element and context upward.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;

public class HtmlDialogEndConfigurator extends AbstractProxyElementConfigurator<HtmlDialogEnd> {

  public HtmlDialogEndConfigurator(HtmlDialogEnd processElement, ElementConfiguratorContext ctx) {
    super(processElement, ctx);
  }
}
