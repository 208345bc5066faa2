/*
 * Stores one named string custom field of a case as a persistent child object keyed by field id,
 * with the case id as its parent key. Instances are cached and bound to CaseData deletion by the
 * class annotations. Each setter returns a clone carrying the new value instead of mutating this
 * object. equals and hashCode cover the inherited key state plus name and value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class CaseCustomStringFieldData
	extends PersistentChildObject
{
	private String name;
	private String value;


	public CaseCustomStringFieldData (Long caseCustomStringFieldId, long caseId, String name, String value)
	{
	  super(caseCustomStringFieldId, caseId);
	  this.name = name;
	  this.value = value;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * Returns a clone with the new name; callers must use the returned object.
	 */
	public CaseCustomStringFieldData setName(String name)
	{
		CaseCustomStringFieldData data = (CaseCustomStringFieldData)clone();
		data.name = name;
		return data;
	}

	public String getValue()
	{
		return this.value;
	}

	public CaseCustomStringFieldData setValue(String value)
	{
		CaseCustomStringFieldData data = (CaseCustomStringFieldData)clone();
		data.value = value;
		return data;
	}

	public long getCaseCustomStringFieldId()
	{
		// The cast unboxes the key, so a null key throws NullPointerException instead of
		// returning.
		return (Long)getKey();
	}

	public long getCaseId()
	{
		return (Long)getParentKey();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj instanceof CaseCustomStringFieldData)
		{
			CaseCustomStringFieldData other = (CaseCustomStringFieldData) obj;
			// All three checks must hold; a null name or value equals only another null.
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
