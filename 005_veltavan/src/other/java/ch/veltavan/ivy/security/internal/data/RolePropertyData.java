/*
 * Holds one named string value attached to a parent member, as an immutable persistent child
 * record. The row key and the parent key live in the base class, while the name and value live
 * here. Each setter returns a clone carrying the new value, and equality and hashing cover the
 * base identity plus both strings.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

/**
 * The annotations pass a cache policy class and RoleData as the parent type name for the delete
 * trigger; what they cause is decided by the persistence layer.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("RoleData")
public final class RolePropertyData extends PersistentChildObject
{
	private String propertyName;

	private String propertyValue;

	/**
	 * Creates a new RolePropertyData.
	 */
	public RolePropertyData(Long rolePropertyId, String securityMemberId, String propertyName, String propertyValue)
	{
		// The id becomes the base key and securityMemberId the parent key, which getRolePropertyId
		// and getSecurityMemberId read back.
		super(rolePropertyId, securityMemberId);
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	/**
	 * Returns propertyName.
	 */
	public String getPropertyName()
	{
		return propertyName;
	}

	/**
	 * Sets propertyName.
	 */
	public RolePropertyData setPropertyName(String propertyName)
	{
		// Only the copy from clone() gets the new name and the receiver's field is not assigned,
		// so callers must keep the returned object.
		RolePropertyData data = (RolePropertyData)clone();
		data.propertyName = propertyName;
		return data;
	}

	/**
	 * Returns propertyValue.
	 */
	public String getPropertyValue()
	{
		return propertyValue;
	}

	/**
	 * Sets propertyValue.
	 */
	public RolePropertyData setPropertyValue(String propertyValue)
	{
		RolePropertyData data = (RolePropertyData)clone();
		data.propertyValue = propertyValue;
		return data;
	}

	/**
	 * Returns rolePropertyId.
	 */
	public long getRolePropertyId()
	{
		// The Long key is unboxed, so a null key throws NullPointerException and a key of another
		// type throws ClassCastException.
		return (Long)getKey();
	}

	/**
	 * Returns securityMemberId.
	 */
	public String getSecurityMemberId()
	{
		return (String)getParentKey();
	}

	/**
	 * Compares this object to another object.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj instanceof RolePropertyData)
		{
			RolePropertyData other = (RolePropertyData)obj;
			if (!super.equals(other))
			{
				return false;
			}
			// Objects.equals is null-safe: two null names are equal, and a null name never equals
			// a set one.
			if (!(Objects.equals(this.propertyName, other.propertyName)))
			{
				return false;
			}
			if (!(Objects.equals(this.propertyValue, other.propertyValue)))
			{
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns a hash code value for this object.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), this.propertyName, this.propertyValue);
	}
}
