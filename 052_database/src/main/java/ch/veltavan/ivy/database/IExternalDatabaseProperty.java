package ch.veltavan.ivy.database;

/**
 * a property for a {@link IExternalDatabaseConfiguration}
 *
 */
public interface IExternalDatabaseProperty
{
  /**
   * Names need not be unique within one configuration.
   */
  public String getName();
  
  public void setName(String name);
  
  public String getValue();
  
  public void setValue(String value);
}
