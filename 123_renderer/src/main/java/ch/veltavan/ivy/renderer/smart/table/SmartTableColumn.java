package ch.veltavan.ivy.renderer.smart.table;

import ch.veltavan.util.NestedProperties;
import ch.veltavan.validation.ValidationError;

import java.util.HashMap;
import java.util.List;

/**
 * The concrete column definition of a smart table source.
 * This class is typesafe for the smart table properties.
 */
public class SmartTableColumn extends NestedProperties
{
  private static final long serialVersionUID = 1259917759119246586L;

  /**
   * Created lazily on the first set and null until then, so every reader must allow for null.
   */
  private HashMap<String, List<ValidationError>> cslExceptions;
  
  /**
   * Constructs a empty nested properties object without a defaults NestedProperties.
   */  
  public SmartTableColumn()
  {
    super();
  }

  /**
   * Constructs a nested properties object without a defaults nested properties and loads the string properties.
   * @param properties properties string
   */
  public SmartTableColumn(String properties)
  {
    super(properties);
  }

  /**
   * Gets the validation errors by property.
   * @param property property
   * @return validation errors
   */
  public List<ValidationError> getScriptValidationErrors(String property)
  {
    // Null means either that no errors were ever set or that none were set for this property. A
    // stored null list also comes back as null.
    if(cslExceptions != null)
    {
      return cslExceptions.get(property);
    }

    return null;
  }
  
  /**
   * Sets the validation errors by property.
   * @param property property
   * @param errors validation errors
   */
  public void setScriptValidationErrors(String property, List<ValidationError> errors)
  {
    if(cslExceptions == null)
    {
      cslExceptions = new HashMap<String, List<ValidationError>>();
    }

    cslExceptions.put(property, errors);
  }
  
  /**
   * Removes the validation errors by property.
   * @param property property
   */
  public void removeScriptValidationErrors(String property)
  {
    // Does nothing before any errors have been set.
    if(cslExceptions != null)
    {
      cslExceptions.remove(property);
    }
  }
}
