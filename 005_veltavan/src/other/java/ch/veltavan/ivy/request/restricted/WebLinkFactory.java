/*
 * Creates WebLinks from root-relative URIs; the call to EngineUriResolver for the external URI is
 * wrapped in a supplier handed to WebLink.of.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.request.EngineUriResolver;

import java.net.URI;

public class WebLinkFactory implements IWebLinkFactory
{
  @Override
  public WebLink createFromRootRelative(URI rootRelativeUri)
  {
    return WebLink.of(rootRelativeUri, () -> EngineUriResolver.instance().external());
  }

}
