/*
 * Adds an icon URI, kept as a string in the stored entry, to a database configuration, and passes
 * null as its default configuration.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.internal.model.DatabaseConfig;

import java.net.URI;
import java.util.Objects;

public class DatabaseDefaultConfiguration extends DatabaseConfiguration implements IDatabaseDefaultConfiguration
{
  public DatabaseDefaultConfiguration(DatabaseConfigurationContainer container, DatabaseConfig data)
  {
    super(container, null, data);
  }

  @Override
  public URI getIcon()
  {
    String iconStrUri = getData().getIcon();
    if (iconStrUri == null)
    {
      return null;
    }
    // URI.create throws IllegalArgumentException when the stored string is not a valid URI.
    return URI.create(iconStrUri);
  }

  @Override
  public void setIcon(URI icon)
  {
    String iconStrUri = null;
    if (icon != null)
    {
      iconStrUri = icon.toASCIIString();
    }
    DatabaseConfig data = getData();
    // The change is reported only when the stored string really differs; a null icon clears it.
    if (!Objects.equals(data.getIcon(), iconStrUri))
    {
      data.setIcon(iconStrUri);
      getContainer().setChanged(this);
    }
  }

}
