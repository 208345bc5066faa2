package ch.veltavan.ivy.application.property;

import ch.veltavan.api.PublicAPI;

/**
 * Provider for application specific custom properties.
 */
@Deprecated(since = "9.2", forRemoval = true)
@PublicAPI
public interface ICustomPropertyProvider
{
  /**
   * Manager for application specific custom properties.
   * @return the custom properties interface.
   */
  @PublicAPI
  @Deprecated(since = "9.2", forRemoval = true)
  ICustomProperties customProperties();
}
