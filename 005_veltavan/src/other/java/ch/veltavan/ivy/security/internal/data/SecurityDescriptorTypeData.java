/*
 * Stores a named descriptor type that points to a root permission group id, as an immutable
 * persistent record keyed by its own id. Setters clone and change only the copy, and equals and
 * hashCode both span the base key, the group id and the name.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
public final class SecurityDescriptorTypeData extends PersistentObject
{
	private long rootPermissionGroupId;

	private String name;

	/**
	 * Creates a new SecurityDescriptorTypeData.
	 */
	public SecurityDescriptorTypeData(Long securityDescriptorTypeId, long rootPermissionGroupId, String name)
	{
		// The type id passed here becomes the base key, which getSecurityDescriptorTypeId casts
		// back to Long.
		super(securityDescriptorTypeId);
		this.rootPermissionGroupId = rootPermissionGroupId;
		this.name = name;
	}

	/**
	 * Returns rootPermissionGroupId.
	 */
	public long getRootPermissionGroupId()
	{
		return rootPermissionGroupId;
	}

	/**
	 * Sets rootPermissionGroupId.
	 */
	public SecurityDescriptorTypeData setRootPermissionGroupId(long rootPermissionGroupId)
	{
		SecurityDescriptorTypeData data = (SecurityDescriptorTypeData)clone();
		data.rootPermissionGroupId = rootPermissionGroupId;
		return data;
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
	public SecurityDescriptorTypeData setName(String name)
	{
		// Returns a new clone with the name replaced; a null name is accepted and compares equal
		// only to another null name.
		SecurityDescriptorTypeData data = (SecurityDescriptorTypeData)clone();
		data.name = name;
		return data;
	}

	/**
	 * Returns securityDescriptorTypeId.
	 */
	public long getSecurityDescriptorTypeId()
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
		if (obj instanceof SecurityDescriptorTypeData)
		{
			SecurityDescriptorTypeData other = (SecurityDescriptorTypeData)obj;
			if (!super.equals(other))
			{
				return false;
			}
			// Objects.equals boxes both longs, so equal numbers compare true even though two
			// distinct Long objects are made.
			if (!Objects.equals(this.rootPermissionGroupId, other.rootPermissionGroupId))
			{
				return false;
			}
			if (!Objects.equals(this.name, other.name))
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
		// Objects.hash folds the values as 31 times the running value plus each element's hash,
		// starting at 1, so a null name contributes 0.
		return Objects.hash(super.hashCode(), this.rootPermissionGroupId, this.name);
	}
}
