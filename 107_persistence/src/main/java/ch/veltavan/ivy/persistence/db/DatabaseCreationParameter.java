package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.jdbc.ConnectionProperty;

/**
 * Describes one database creation parameter: a name, an optional set of allowed values and an
 * optional connection property that holds its default.
 */
public class DatabaseCreationParameter
{
  /** The name of the parameter. */
  private String fName;

  /** The values that may be used, or <CODE>null</CODE> if any value can be used. */
  private String[] fValues;

  /** parameter value is retrieved from value if connection property is not null. */
  private ConnectionProperty fConnectionPropertyThatHoldsDefaultValue;

  /**
   * Creates an uninitialized parameter with any value.
   * @param _name the name of the parameter
   */
  public DatabaseCreationParameter(String _name)
  {
    this(_name, null, null);
  }

  /**
   * Any value is allowed; the default value comes from the given connection property.
   */
  public DatabaseCreationParameter(String _name, ConnectionProperty connectionPropertyThatHoldsDefaultValue)
  {
    this(_name, null, connectionPropertyThatHoldsDefaultValue);
  }

  /**
   * Creates an uninitialized parameter with a given set of values.
   * @param _name the name of the parameter
   * @param _values the values that may be used.
   */
  public DatabaseCreationParameter(String _name, String[] _values)
  {
    // Checked only when assertions are enabled; otherwise a null name is stored as is.
    assert _name!=null : "Parameter _name must not be null";
    fName = _name;
    fValues = _values;
  }

  public DatabaseCreationParameter(String _name, String[] _values, ConnectionProperty connectionPropertyThatHoldsDefaultValue)
  {
    assert _name!=null : "Parameter _name must not be null";
    fName = _name;
    fValues = _values;
    fConnectionPropertyThatHoldsDefaultValue = connectionPropertyThatHoldsDefaultValue;
  }

  /**
   * Returns the label of the parameter.
   * The default implementation returns an empty string.
   * @return the parameter label
   */
  public String getLabel()
  {
    return "";
  }

  /**
   * Returns the name of the parameter.
   * @return the parameter name
   */
  public String getName()
  {
    return fName;
  }
  
  /**
   * Returns the list of values that may be used, or <CODE>null</CODE>
   * if any value can be used.
   * @return list of values
   */
  public String[] getValues()
  {
    // Returns the stored array itself, so changing its elements changes this parameter.
    return fValues;
  }

  public ConnectionProperty getConnectionPropertyThatHoldsDefaultValue()
  {
    return fConnectionPropertyThatHoldsDefaultValue;
  }
}
