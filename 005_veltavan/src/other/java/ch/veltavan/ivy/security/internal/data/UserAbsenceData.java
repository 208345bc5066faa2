/*
 * Describes a time span with an optional text for a parent member, as an immutable persistent
 * child record. Its key is the absence id and its parent key is the member id. Setters clone
 * before writing, and equals and hashCode cover the base identity plus start, stop and
 * description.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

/**
 * The annotations name a cache policy class and UserData as the parent type for the delete
 * trigger.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("UserData")
public final class UserAbsenceData extends PersistentChildObject
{
	private Date startTimestamp;

	private Date stopTimestamp;

	private String description;

	/**
	 * Creates a new UserAbsenceData.
	 */
	public UserAbsenceData(Long userAbsenceId, String securityMemberId, Date startTimestamp, Date stopTimestamp,
			String description)
	{
		// Start and stop are stored as passed, without checking that start precedes stop or that
		// either is non-null.
		super(userAbsenceId, securityMemberId);
		this.startTimestamp = startTimestamp;
		this.stopTimestamp = stopTimestamp;
		this.description = description;
	}

	/**
	 * Returns startTimestamp.
	 */
	public Date getStartTimestamp()
	{
		// Returns the stored Date reference itself rather than a copy.
		return startTimestamp;
	}

	/**
	 * Sets startTimestamp.
	 */
	public UserAbsenceData setStartTimestamp(Date startTimestamp)
	{
		// Only the clone's field is replaced, and it holds the given Date reference.
		UserAbsenceData data = (UserAbsenceData)clone();
		data.startTimestamp = startTimestamp;
		return data;
	}

	/**
	 * Returns stopTimestamp.
	 */
	public Date getStopTimestamp()
	{
		return stopTimestamp;
	}

	/**
	 * Sets stopTimestamp.
	 */
	public UserAbsenceData setStopTimestamp(Date stopTimestamp)
	{
		UserAbsenceData data = (UserAbsenceData)clone();
		data.stopTimestamp = stopTimestamp;
		return data;
	}

	/**
	 * Returns description.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets description.
	 */
	public UserAbsenceData setDescription(String description)
	{
		UserAbsenceData data = (UserAbsenceData)clone();
		data.description = description;
		return data;
	}

	/**
	 * Returns userAbsenceId.
	 */
	public long getUserAbsenceId()
	{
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
		if (obj instanceof UserAbsenceData)
		{
			UserAbsenceData other = (UserAbsenceData)obj;
			if (!super.equals(other))
			{
				return false;
			}
			// Date.equals compares millisecond values, so two distinct Date objects for the same
			// instant count as equal.
			if (!Objects.equals(this.startTimestamp, other.startTimestamp))
			{
				return false;
			}
			if (!Objects.equals(this.stopTimestamp, other.stopTimestamp))
			{
				return false;
			}
			if (!Objects.equals(this.description, other.description))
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
		// Hashes the same inputs that equals uses; a Date hashes from its millisecond value, so
		// equal instants yield equal hashes.
		return Objects.hash(super.hashCode(), this.startTimestamp, this.stopTimestamp, this.description);
	}
}
