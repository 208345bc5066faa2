/*
 * Cached persistent record keyed by a business data id, holding an object type and the id of the
 * business case it belongs to. The cache entry is tied to CaseData deletions through a reference
 * checker that compares the deleted key with businessCaseId. Setters return an altered clone
 * rather than changing this instance. Equality covers the key and both fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class BusinessCaseDataData
	extends PersistentObject
{
	private String objectType;

	/**
	 * The nested checker decides whether a deleted CaseData key refers to this object.
	 */
	@OnDeleteForeignInvalidateThisCache(
			value="CaseData",
			referenceChecker=BusinessCaseIdReferenceChecker.class)
	private long businessCaseId;

	private static class BusinessCaseIdReferenceChecker
		implements IReferenceChecker<BusinessCaseDataData>
	{
		@Override
		public boolean isReferencedObject(BusinessCaseDataData object, Object keyOfForeignEntity)
		{
			// businessCaseId is boxed to a Long here, so a key matches only if it equals that
			// Long, for example Long 7 but not Integer 7.
			return keyOfForeignEntity.equals(object.businessCaseId);
		}
	}

	public BusinessCaseDataData (String businessDataId, String objectType, long businessCaseId)
	{
	  super(businessDataId);
	  this.objectType = objectType;
	  this.businessCaseId = businessCaseId;
	}

	public String getObjectType()
	{
		return this.objectType;
	}

	/**
	 * This instance stays unchanged; the new value is written to the object returned by clone().
	 */
	public BusinessCaseDataData setObjectType(String objectType)
	{
		BusinessCaseDataData data = (BusinessCaseDataData)clone();
		data.objectType = objectType;
		return data;
	}

	public long getBusinessCaseId()
	{
		return this.businessCaseId;
	}

	public BusinessCaseDataData setBusinessCaseId(long businessCaseId)
	{
		BusinessCaseDataData data = (BusinessCaseDataData)clone();
		data.businessCaseId = businessCaseId;
		return data;
	}
	
	public String getBusinessDataId()
	{
		// The key passed to the constructor as businessDataId.
		return (String)getKey();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj instanceof BusinessCaseDataData)
		{
			BusinessCaseDataData other = (BusinessCaseDataData) obj;
			if (super.equals(other) &&
			    Objects.equals(this.objectType, other.objectType) && 
			    Objects.equals(this.businessCaseId, other.businessCaseId))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Built from the same key and fields as equals, so equal objects hash alike.
		return Objects.hash(super.hashCode(), objectType, businessCaseId);
	}
}
