/*
 * Stores one named timestamp custom field of a case as a persistent child object keyed by field
 * id, with the case id as its parent key. The class is cached, and its annotations tie it to
 * CaseData deletion. Setters produce a changed clone and return it rather than altering this
 * instance. equals and hashCode include the inherited key state, name and value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class CaseCustomTimestampFieldData
	extends PersistentChildObject
{
	private String name;
	/**
	 * Date.equals compares the millisecond instant, so two distinct Date objects for the same
	 * moment make equals true.
	 */
	private Date value;


	public CaseCustomTimestampFieldData (Long caseCustomTimestampFieldId, long caseId, String name, Date value)
	{
	  super(caseCustomTimestampFieldId, caseId);
	  this.name = name;
	  this.value = value;
	}

	public String getName()
	{
		return this.name;
	}

	public CaseCustomTimestampFieldData setName(String name)
	{
		CaseCustomTimestampFieldData data = (CaseCustomTimestampFieldData)clone();
		data.name = name;
		return data;
	}

	public Date getValue()
	{
		return this.value;
	}

	/**
	 * The clone keeps the caller's Date reference as passed; this object is not modified.
	 */
	public CaseCustomTimestampFieldData setValue(Date value)
	{
		CaseCustomTimestampFieldData data = (CaseCustomTimestampFieldData)clone();
		data.value = value;
		return data;
	}

	public long getCaseCustomTimestampFieldId()
	{
		return (Long)getKey();
	}

	/**
	 * Unboxes the parent key set from caseId; a null parent key would throw NullPointerException.
	 */
	public long getCaseId()
	{
		return (Long)getParentKey();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj instanceof CaseCustomTimestampFieldData)
		{
			CaseCustomTimestampFieldData other = (CaseCustomTimestampFieldData) obj;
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
