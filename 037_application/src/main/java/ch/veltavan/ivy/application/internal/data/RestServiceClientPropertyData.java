/*
 * Holds one name/value property of a rest service client as a child row keyed by its own id and
 * the client's id, with a flag that marks the value as a password. Setters return a modified
 * clone. Equality and hashing combine the superclass result with the name, the value and the flag.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;

/**
 * Data for rest service clients properties
 */
public class RestServiceClientPropertyData extends PersistentChildObject
{

  private String fName;
  private String fValue;
  /**
   * The flag takes part in equality, so two properties with the same name and value but different
   * flags are not equal.
   */
  private boolean fIsPassword;
  
  /**
   * Constructor
   * @param restClientPropertyId
   *        primary key
   * @param restClientId
   *        primary key of parent (it is part of the data) 
   * @param name
   *        .
   * @param value
   *        .
   */
  public RestServiceClientPropertyData(
    Long restClientPropertyId,
    long restClientId,
    String name,
    String value,
    boolean isPassword)
  {
    // The primitive restClientId always gives a parent key, while the property id may be null.
    super(restClientPropertyId, restClientId);
    fName = name;
    fValue = value;
    fIsPassword = isPassword;
  }
  
  public String getName() 
  {
    return fName;
  }
  
  public RestServiceClientPropertyData setName(String value)
  {
    try
    {
      RestServiceClientPropertyData clone = (RestServiceClientPropertyData) clone();
      clone.fName = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getValue() 
  {
    return fValue;
  }
  
  public RestServiceClientPropertyData setValue(String value)
  {
    try
    {
      // The value is written into the clone and the clone is returned, leaving the object the call
      // was made on with its old value.
      RestServiceClientPropertyData clone = (RestServiceClientPropertyData) clone();
      clone.fValue = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public boolean getIsPassword()
  {
    return fIsPassword;
  }
  
  /**
   * Same copy-and-return pattern as the other setters, written with a multi-line catch block.
   */
  public RestServiceClientPropertyData setIsPassword(boolean isPassword)
  {
    try
    {
      RestServiceClientPropertyData clone = (RestServiceClientPropertyData)clone();
      clone.fIsPassword = isPassword;
      return clone;
    }
    catch (Throwable exception)
    {
      throw rethrow(exception);
    }
  }

  // non-persistent methods
  public long getRestClientPropertyId()
  {
    // A null key makes longValue() throw NullPointerException.
    return ((Long)getKey()).longValue();
  }
  
  public long getRestClientId()
  {
    return ((Long)getParentKey()).longValue();
  }
  
  @Override
  public boolean equals(Object other)
  {
    if(this == other)
    {
      return true;
    }
    if(other instanceof RestServiceClientPropertyData)
    {
      RestServiceClientPropertyData that = (RestServiceClientPropertyData) other;
      // Compares the same three fields, in the same order, that hashCode uses.
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(other))
        .append(this.fName, that.fName)
        .append(this.fValue, that.fValue)
        .append(this.fIsPassword, that.fIsPassword)
        .isEquals();
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(this.fName)
      .append(this.fValue)
      .append(this.fIsPassword)
      .toHashCode();
  }
  
  // rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked, erased cast throws the original throwable unchanged.
    throw (T) thrown;
  }
  
}
