package ch.veltavan.ivy.process.model.diagram.icon;

import ch.veltavan.api.PublicAPI;

import java.net.URI;

@PublicAPI
public interface IconDecorator
{
  /**
   * Returns a link to the icon
   * 
   * @return the icon, may be {@code null}
   */
  @PublicAPI
  default URI icon()
  {
    // Implementations that have no icon can keep this default.
    return null;
  }
}
