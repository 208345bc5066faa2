/*
 * Stores one named text custom field of a case as a persistent child object whose key is the field
 * id and whose parent key is the case id. Cache behaviour and invalidation on CaseData deletion
 * come from the class annotations. Setters return a modified clone, leaving the original
 * untouched. Equality and hashing combine the inherited key state with name and value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class CaseCustomTextFieldData
	extends PersistentChildObject
{
	private String name;
	private String value;


	public CaseCustomTextFieldData (Long caseCustomTextFieldId, long caseId, String name, String value)
	{
	  super(caseCustomTextFieldId, caseId);
	  this.name = name;
	  this.value = value;
	}

	public String getName()
	{
		return this.name;
	}

	public CaseCustomTextFieldData setName(String name)
	{
		CaseCustomTextFieldData data = (CaseCustomTextFieldData)clone();
		data.name = name;
		return data;
	}

	public String getValue()
	{
		return this.value;
	}

	/**
	 * Sets the value on the object returned by clone(), so this instance keeps its old value.
	 */
	public CaseCustomTextFieldData setValue(String value)
	{
		CaseCustomTextFieldData data = (CaseCustomTextFieldData)clone();
		data.value = value;
		return data;
	}

	public long getCaseCustomTextFieldId()
	{
		return (Long)getKey();
	}

	public long getCaseId()
	{
		// Casts and unboxes the parent key that the constructor filled from caseId.
		return (Long)getParentKey();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj instanceof CaseCustomTextFieldData)
		{
			CaseCustomTextFieldData other = (CaseCustomTextFieldData) obj;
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
		// Uses the same fields as equals, keeping the equals/hashCode contract.
		return Objects.hash(super.hashCode(), name, value);
	}
}
