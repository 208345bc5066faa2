package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;

import lombok.SneakyThrows;

/**
 * Data of an additional Property
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
public class AdditionalPropertyData extends PersistentObject
{
	/**
	 * Adding or removing a link in this association invalidates the cached TaskData association.
	 */
	@OnAddOrRemoveRelatedInvalidateAssociationCache("TaskData")
	public final static Association TASKADDITIONALPROPERTY = new Association ("TaskAdditionalProperty", "AdditionalPropertyId", "TaskId");

  /**
   * Likewise for CaseData links.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("CaseData")
  public final static Association CASEADDITIONALPROPERTY = new Association ("CaseAdditionalProperty", "AdditionalPropertyId", "CaseId");
  
	private String fName;
	private String fValue;
	
  /**
   * Constructor
   * 
   * @param additionalPropertyId
   * @param name
   * @param value
   */
	public AdditionalPropertyData(Long additionalPropertyId, String name, String value)
	{
		// The id becomes the persistent key.
		super(additionalPropertyId);
		
		fName = name;
		fValue = value;
	}
	
	/**
	 * Gets the name
	 * 
	 * @return The name of the value 
	 */
	public String getName()
	{
		return fName;
	}
	
	/**
	 * Sets the name
	 *
	 */
	@SneakyThrows
	public AdditionalPropertyData setName(String name)
	{
		// The setters never change this instance; each returns a changed clone, so callers must
		// use the result. SneakyThrows rethrows a clone failure unchecked.
		AdditionalPropertyData copy = (AdditionalPropertyData)clone();
		copy.fName = name;
		return copy;
	}
	
	/**
	 * Gets the value
	 * 
	 * @return The value
	 */
	public String getValue()
	{
		return fValue;
	}
	
	/**
	 * Sets the value
	 *
	 */
	@SneakyThrows
	public AdditionalPropertyData setValue(String value)
	{
		AdditionalPropertyData copy = (AdditionalPropertyData)clone();
		copy.fValue = value;
		return copy;
	}	

  /**
   * @return the additional property id
   */
  public long getAdditionalPropertyId()
  {
    // The key is the Long given to the constructor. A null key throws NullPointerException on
    // unboxing.
    return (Long)getKey();
  }
  
  /**
   * Check if the object has the same data as this object
   * 
   * @param o The object to compare
   * @return True = Same data, False = Not the same data
   */
  @Override
  public boolean equals(final Object o)
  {
    if (this == o)
    {
      return true;
    }

    if (o instanceof AdditionalPropertyData)
    {
      final AdditionalPropertyData d = (AdditionalPropertyData)o;

      // Equal only if the keys match per super and name and value match too.
      return new SqlEqualsBuilder()
          .appendSuper(super.equals(o))
          .append(fName, d.fName)
          .append(fValue, d.fValue)
          .isEquals();
    }

    return false;
  }

  /**
   * Calculate HashCode for this object
   * 
   * @return The HashCode for this object
   */
  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, so equal objects get equal hash codes.
    return new SqlHashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(fName)
        .append(fValue)
        .toHashCode();
  }
}
