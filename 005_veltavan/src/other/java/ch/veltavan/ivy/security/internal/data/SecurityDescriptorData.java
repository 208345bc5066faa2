/*
 * Pairs a persistent id with the id of a descriptor type in an immutable record. Setters hand back
 * modified clones, and equality covers both the base key and the type id.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
public final class SecurityDescriptorData extends PersistentObject
{
	private long securityDescriptorTypeId;

	/**
	 * Creates a new SecurityDescriptorData.
	 */
	public SecurityDescriptorData(Long securityDescriptorId, long securityDescriptorTypeId)
	{
		super(securityDescriptorId);
		this.securityDescriptorTypeId = securityDescriptorTypeId;
	}

	/**
	 * Returns securityDescriptorTypeId.
	 */
	public long getSecurityDescriptorTypeId()
	{
		return securityDescriptorTypeId;
	}

	/**
	 * Sets securityDescriptorTypeId.
	 */
	public SecurityDescriptorData setSecurityDescriptorTypeId(long securityDescriptorTypeId)
	{
		// Copy-on-write: the clone receives the new type id while this instance keeps the old one.
		SecurityDescriptorData data = (SecurityDescriptorData)clone();
		data.securityDescriptorTypeId = securityDescriptorTypeId;
		return data;
	}

	/**
	 * Returns securityDescriptorId.
	 */
	public long getSecurityDescriptorId()
	{
		return (Long)getKey();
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
		if (obj instanceof SecurityDescriptorData)
		{
			SecurityDescriptorData other = (SecurityDescriptorData)obj;
			// A false result from the base comparison ends the check before the type id is looked
			// at.
			if (!super.equals(other))
			{
				return false;
			}
			if (!Objects.equals(this.securityDescriptorTypeId, other.securityDescriptorTypeId))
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
		// The same fields as equals feed the hash, so equal records hash alike. The long is boxed
		// and hashes as (int)(v ^ (v >>> 32)), so 5 gives 5.
		return Objects.hash(super.hashCode(), this.securityDescriptorTypeId);
	}
}
