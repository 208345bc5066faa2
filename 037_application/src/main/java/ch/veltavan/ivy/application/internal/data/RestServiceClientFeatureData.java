/*
 * Records one feature of a rest service client, held as a class name string in a child row keyed
 * by its own id and the client's id. The setter returns a modified clone, and equality and hashing
 * combine the superclass result with that single string.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;

/**
 * Data for rest service clients features
 */
public class RestServiceClientFeatureData extends PersistentChildObject
{

  /**
   * Kept only as a String; nothing in this class loads or checks the class it names.
   */
  private String fClazz;
  
  /**
   * Constructor
   * @param restClientFeatureId
   *        primary key
   * @param restClientId
   *        primary key of parent (it is part of the data) 
   * @param clazz
   *        .
   */
  public RestServiceClientFeatureData(
    Long restClientFeatureId,
    long restClientId,
    String clazz)
  {
    // restClientId becomes the parent key, which getRestClientId unboxes again.
    super(restClientFeatureId, restClientId);
    fClazz = clazz;
  }
  
  public String getClazz() 
  {
    return fClazz;
  }
  
  public RestServiceClientFeatureData setClazz(String value)
  {
    try
    {
      // The new name goes into the clone, and the clone is returned; a failure in clone() is
      // rethrown unchanged.
      RestServiceClientFeatureData clone = (RestServiceClientFeatureData) clone();
      clone.fClazz = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  // non-persistent methods
  public long getRestClientFeatureId()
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
    if(other instanceof RestServiceClientFeatureData)
    {
      RestServiceClientFeatureData that = (RestServiceClientFeatureData) other;
      // The superclass result is combined with fClazz, which hashCode also uses.
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(other))
        .append(this.fClazz, that.fClazz)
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
      .append(this.fClazz)
      .toHashCode();
  }
  
  // rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException, so a checked throwable leaves without a throws clause.
    throw (T) thrown;
  }
  
}
