/*
 * Configures a web service end element with only what the proxy base class provides from the
 * element and the context. It adds no scripting models or members of its own.
 */
package ch.veltavan.ivy.process.config.event.ws;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;

public class WebserviceEndConfigurator extends AbstractProxyElementConfigurator<WebserviceEnd>
{
  public WebserviceEndConfigurator(WebserviceEnd processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
  }

}
