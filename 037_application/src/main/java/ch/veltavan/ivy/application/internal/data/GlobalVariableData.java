/*
 * Holds one global variable as a child row: its own key and the owning application id go to
 * PersistentChildObject. It carries a name, a description and a value, plus optional links to a
 * parent global variable and to an environment. Setters return a modified clone. Two nested
 * checkers, named in the field annotations, decide whether a deleted GlobalVariableData or
 * EnvironmentData entity is referenced by a given instance, by comparing the deleted key with the
 * matching field.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

/**
 * Global variable data.
 */
@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ApplicationData")
public class GlobalVariableData extends PersistentChildObject
{

  /**
   * Nullable link to another global variable. The annotation pairs it with
   * ParentGlobalVariableIdReferenceChecker, which compares a deleted entity's key with this field.
   */
  @OnDeleteForeignInvalidateThisCache(value="GlobalVariableData",referenceChecker=ParentGlobalVariableIdReferenceChecker.class) 
  private Long fParentGlobalVariableId;
  /**
   * Nullable environment link, matched against a deleted entity's key by
   * EnvironmentIdReferenceChecker in the same way.
   */
  @OnDeleteForeignInvalidateThisCache(value="EnvironmentData",referenceChecker=EnvironmentIdReferenceChecker.class) 
  private Long fEnvironmentId;
  private String fName;
  private String fDescription;
  private String fValue;
  
  private static class EnvironmentIdReferenceChecker implements IReferenceChecker<GlobalVariableData>
  {
    @Override
    public boolean isReferencedObject(GlobalVariableData object, Object keyOfForeignEntity)
    {
      // Calls equals on the foreign key, so a null field yields false. A match also needs the same
      // boxed type: a Long 7 matches an fEnvironmentId of 7L, but an Integer 7 does not.
      return keyOfForeignEntity.equals(object.fEnvironmentId);
    }
  }
  
  private static class ParentGlobalVariableIdReferenceChecker implements IReferenceChecker<GlobalVariableData>
  {
    @Override
    public boolean isReferencedObject(GlobalVariableData object, Object keyOfForeignEntity)
    {
      // Same comparison for the parent link, so a variable whose parent id is null never counts as
      // referencing the deleted entity.
      return keyOfForeignEntity.equals(object.fParentGlobalVariableId);
    }
  }
  
  /**
   * Constructor
   * @param globalVariableId 
   *        primary key
   * @param applicationId
   *        primary key of parent (it is part of the data) 
   * @param parentGlobalVariableId 
   *        parent global variable id
   * @param environmentId 
   *        environmentId
   * @param name .
   * @param description .
   * @param value .
   * 
   */
  public GlobalVariableData(
    Long globalVariableId,
    long applicationId,
    Long parentGlobalVariableId,
    Long environmentId,
    String name,
    String description,
    String value)
  {
    // The global variable id may be null, but the primitive applicationId always has a value.
    super(globalVariableId, applicationId);
    fParentGlobalVariableId = parentGlobalVariableId;
    fEnvironmentId = environmentId;
    fName = name;
    fDescription = description;
    fValue = value;
  }

  // persistent getter and setter methods
  public Long getParentGlobalVariableId() 
  {
    return fParentGlobalVariableId;
  }
  public GlobalVariableData setParentGlobalVariableId(Long value)
  {
    try
    {
      // Same pattern as every setter here: the value goes into the clone, the clone is returned,
      // and failures are rethrown unchecked.
      GlobalVariableData clone = (GlobalVariableData) clone();
      clone.fParentGlobalVariableId = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  public Long getEnvironmentId() 
  {
    return fEnvironmentId;
  }
  public GlobalVariableData setEnvironmentId(Long value)
  {
    try
    {
      GlobalVariableData clone = (GlobalVariableData) clone();
      clone.fEnvironmentId = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  public String getName() 
  {
    return fName;
  }
  public GlobalVariableData setName(String value)
  {
    try
    {
      GlobalVariableData clone = (GlobalVariableData) clone();
      clone.fName = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  public String getDescription() 
  {
    return fDescription;
  }
  public GlobalVariableData setDescription(String value)
  {
    try
    {
      GlobalVariableData clone = (GlobalVariableData) clone();
      clone.fDescription = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  public String getValue() 
  {
    return fValue;
  }
  public GlobalVariableData setValue(String value)
  {
    try
    {
      GlobalVariableData clone = (GlobalVariableData) clone();
      clone.fValue = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  // non-persistent methods
  public long getGlobalVariableId()
  {
    // Unboxes the superclass key; a null key makes longValue() throw NullPointerException.
    return ((Long)getKey()).longValue();
  }
  public long getApplicationId()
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
    if(other instanceof GlobalVariableData)
    {
      GlobalVariableData that = (GlobalVariableData) other;
      // The superclass result comes first, then the five fields. The list must stay in step with
      // hashCode.
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(other))
        .append(this.fParentGlobalVariableId, that.fParentGlobalVariableId)
        .append(this.fEnvironmentId, that.fEnvironmentId)
        .append(this.fName, that.fName)
        .append(this.fDescription, that.fDescription)
        .append(this.fValue, that.fValue)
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
      .append(this.fParentGlobalVariableId)
      .append(this.fEnvironmentId)
      .append(this.fName)
      .append(this.fDescription)
      .append(this.fValue)
      .toHashCode();
  }
  
  // rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at the call sites, so any throwable passes through
    // unchanged with no throws clause.
    throw (T) thrown;
  }
  
}
