/*
 * Exposes the built-in identity provider with a fixed id, display name and a logo loaded as a
 * class resource.
 */
package ch.veltavan.ivy.security.internal.ivy;

import ch.veltavan.ivy.security.identity.spi.IdentityProvider;

import java.net.URI;
import java.net.URISyntaxException;

public class IvySecuritySystem implements IdentityProvider
{

  @Override
  public String id()
  {
    return "ivy";
  }

  @Override
  public String name()
  {
    return "ivy Security System";
  }

  @Override
  public URI logo()
  {
    try
    {
      // The resource name is resolved relative to this class's package, and the checked
      // URISyntaxException is rethrown unchecked.
      return IvySecuritySystem.class.getResource("ivy.svg").toURI();
    }
    catch (URISyntaxException ex)
    {
     throw new RuntimeException(ex);
    }
  }

}
