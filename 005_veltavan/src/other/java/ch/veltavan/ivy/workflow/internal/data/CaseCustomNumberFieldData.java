/*
 * Stores one named numeric custom field of a case as a persistent child object. Its key is the
 * field id and its parent key is the case id. The class is cached and linked to CaseData deletion
 * by its annotations. Setters hand back a modified clone and leave this one alone. equals and
 * hashCode combine the inherited key state with name and value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class CaseCustomNumberFieldData
	extends PersistentChildObject
{
	private String name;
	/**
	 * Compared with Number.equals, so Integer 1 and Long 1 count as different values.
	 */
	private Number value;


	public CaseCustomNumberFieldData (Long caseCustomNumberFieldId, long caseId, String name, Number value)
	{
	  super(caseCustomNumberFieldId, caseId);
	  this.name = name;
	  this.value = value;
	}

	public String getName()
	{
		return this.name;
	}

	public CaseCustomNumberFieldData setName(String name)
	{
		CaseCustomNumberFieldData data = (CaseCustomNumberFieldData)clone();
		data.name = name;
		return data;
	}

	public Number getValue()
	{
		return this.value;
	}

	/**
	 * Writes the value to the clone returned by clone(), not to this object.
	 */
	public CaseCustomNumberFieldData setValue(Number value)
	{
		CaseCustomNumberFieldData data = (CaseCustomNumberFieldData)clone();
		data.value = value;
		return data;
	}

	public long getCaseCustomNumberFieldId()
	{
		return (Long)getKey();
	}

	public long getCaseId()
	{
		// Unboxes the parent key; a null key would throw NullPointerException.
		return (Long)getParentKey();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj instanceof CaseCustomNumberFieldData)
		{
			CaseCustomNumberFieldData other = (CaseCustomNumberFieldData) obj;
			if (super.equals(other) &&
			    Objects.equals(this.name, other.name) && 
			    Objects.equals(this.value, other.value))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), name, value);
	}
}
