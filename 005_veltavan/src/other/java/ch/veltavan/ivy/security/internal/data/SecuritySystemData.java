/*
 * Records a named security system keyed by a Long id that refers to one security descriptor by its
 * id, kept immutable so that every change yields a clone. Equality and hashing combine the base
 * key with the name and the descriptor id.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
public final class SecuritySystemData extends PersistentObject
{
	private String name;

	private long securityDescriptorId;

	/**
	 * Creates a new SecuritySystemData.
	 */
	public SecuritySystemData(Long securitySystemId, String name, long securityDescriptorId)
	{
		// The system id goes to the base class as key; name and descriptor id are stored as given,
		// with no null or range check.
		super(securitySystemId);
		this.name = name;
		this.securityDescriptorId = securityDescriptorId;
	}

	/**
	 * Returns name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets name.
	 */
	public SecuritySystemData setName(String name)
	{
		SecuritySystemData data = (SecuritySystemData)clone();
		data.name = name;
		return data;
	}

	/**
	 * Returns securityDescriptorId.
	 */
	public long getSecurityDescriptorId()
	{
		return securityDescriptorId;
	}

	/**
	 * Sets securityDescriptorId.
	 */
	public SecuritySystemData setSecurityDescriptorId(long securityDescriptorId)
	{
		// The clone gets the new descriptor id; any value, including zero or a negative number, is
		// stored unchecked.
		SecuritySystemData data = (SecuritySystemData)clone();
		data.securityDescriptorId = securityDescriptorId;
		return data;
	}

	/**
	 * Returns securitySystemId.
	 */
	public long getSecuritySystemId()
	{
		// Casts the base key back to Long and unboxes it, so a key that is not a Long throws
		// ClassCastException.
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
		if (obj instanceof SecuritySystemData)
		{
			SecuritySystemData other = (SecuritySystemData)obj;
			if (!super.equals(other))
			{
				return false;
			}
			if (!Objects.equals(this.name, other.name))
			{
				return false;
			}
			// Both longs are boxed for Objects.equals, which still compares them by value.
			if (!Objects.equals(this.securityDescriptorId, other.securityDescriptorId))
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
		return Objects.hash(super.hashCode(), this.name, this.securityDescriptorId);
	}
}
