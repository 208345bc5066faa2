/*
 * Wraps one stored additional property, forwards reads and writes to it, and reports each real
 * change to the owning container.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.ivy.database.IDatabaseProperty;
import ch.veltavan.ivy.database.internal.model.Property;

import java.util.Objects;

public class DatabaseProperty implements IDatabaseProperty
{
  private final DatabaseConfigurationContainer container;
  private final Property data;

  public DatabaseProperty(DatabaseConfigurationContainer container, Property data)
  {
    this.container = container;
    this.data = data;
  }

  @Override
  public String getName()
  {
    return data.getName();
  }

  @Override
  public String getValue()
  {
    return data.getValue();
  }

  @Override
  public void setValue(String value)
  {
    // Setting the same value again, including null over null, flags nothing.
    if (!Objects.equals(getValue(), value))
    {
      data.setValue(value);
      container.setChanged(this);
    }
  }

  /**
   * Returns the shared stored object, so DatabaseConfiguration can find it by identity when
   * removing it.
   */
  Property getData()
  {
    return data;
  }

  @Override
  public void setName(String name)
  {
    if (!Objects.equals(getName(), name))
    {
      data.setName(name);
      container.setChanged(this);
    }
  }

}
