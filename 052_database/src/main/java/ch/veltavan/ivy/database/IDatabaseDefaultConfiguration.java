package ch.veltavan.ivy.database;

import java.net.URI;

/**
 * The predefined External Database Configuration.
 */
public interface IDatabaseDefaultConfiguration extends IDatabaseConfiguration
{
  /**
   * Gets the URI of the icon of this external database configuration
   * 
   * @return icon URI
   */
  URI getIcon();

  /**
   * Sets the URI of the icon of this external database configuration
   * 
   * @param icon icon URI
   */
  void setIcon(URI icon);
}
