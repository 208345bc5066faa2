/*
 * Models a security member keyed by a string id, holding its names, owning security system id,
 * enabled flag and member type as an immutable persistent record. It also publishes four
 * Association constants over link tables to cases and notifications, two of them annotated to tie
 * link changes to related caches. Every setter returns a clone with one field changed, and equals
 * and hashCode cover the base key plus all six fields in the same order.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMemberType;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class SecurityMemberData extends PersistentObject
{
	/**
	 * The forward case-owner link uses table IWA_CaseOwner with columns SecurityMemberId and
	 * CaseId, a LONG key type and OwnerId as its fifth argument; the annotation ties changes in
	 * this link to the CaseData association cache.
	 */
	@OnAddOrRemoveRelatedInvalidateAssociationCache("CaseData")
	public static final Association CASEOWNER = new Association("IWA_CaseOwner", "SecurityMemberId", "CaseId",
			KeyType.LONG, "OwnerId");

	/**
	 * Reads the same IWA_CaseOwner table from the other side, from CaseId to OwnerId, with a
	 * STRING key type, no fifth argument and no cache annotation.
	 */
	public static final Association CASEOWNER_REVERSE = new Association("IWA_CaseOwner", "CaseId", "OwnerId",
			KeyType.STRING);

	/**
	 * Same pattern as CASEOWNER but over IWA_NotificationReceiver with a STRING key type, tied to
	 * the NotificationData cache.
	 */
	@OnAddOrRemoveRelatedInvalidateAssociationCache("NotificationData")
	public static final Association NOTIFICATIONRECEIVER = new Association("IWA_NotificationReceiver",
			"SecurityMemberId", "NotificationId", KeyType.STRING, "ReceiverId");

	/**
	 * Reverse view of the notification link table, from NotificationId to ReceiverId.
	 */
	public static final Association NOTIFICATIONRECEIVER_REVERSE = new Association("IWA_NotificationReceiver",
			"NotificationId", "ReceiverId", KeyType.STRING);

	private String name;

	private String memberName;

	private String displayName;

	private long securitySystemId;

	private boolean enabled;

	private SecurityMemberType type;

	/**
	 * Creates a new SecurityMemberData.
	 */
	public SecurityMemberData(String securityMemberId, String name, String memberName, String displayName,
			long securitySystemId, boolean enabled, SecurityMemberType type)
	{
		// securityMemberId becomes the base key, which getSecurityMemberId casts back to String.
		super(securityMemberId);
		this.name = name;
		this.memberName = memberName;
		this.displayName = displayName;
		this.securitySystemId = securitySystemId;
		this.enabled = enabled;
		this.type = type;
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
	public SecurityMemberData setName(String name)
	{
		SecurityMemberData data = (SecurityMemberData)clone();
		data.name = name;
		return data;
	}

	/**
	 * Returns memberName.
	 */
	public String getMemberName()
	{
		return memberName;
	}

	/**
	 * Sets memberName.
	 */
	public SecurityMemberData setMemberName(String memberName)
	{
		SecurityMemberData data = (SecurityMemberData)clone();
		data.memberName = memberName;
		return data;
	}

	/**
	 * Returns displayName.
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Sets displayName.
	 */
	public SecurityMemberData setDisplayName(String displayName)
	{
		SecurityMemberData data = (SecurityMemberData)clone();
		data.displayName = displayName;
		return data;
	}

	/**
	 * Returns securitySystemId.
	 */
	public long getSecuritySystemId()
	{
		return securitySystemId;
	}

	/**
	 * Sets securitySystemId.
	 */
	public SecurityMemberData setSecuritySystemId(long securitySystemId)
	{
		SecurityMemberData data = (SecurityMemberData)clone();
		data.securitySystemId = securitySystemId;
		return data;
	}

	/**
	 * Returns enabled.
	 */
	public boolean getEnabled()
	{
		return enabled;
	}

	/**
	 * Sets enabled.
	 */
	public SecurityMemberData setEnabled(boolean enabled)
	{
		// Flipping enabled yields a new record; the original keeps its old flag.
		SecurityMemberData data = (SecurityMemberData)clone();
		data.enabled = enabled;
		return data;
	}

	/**
	 * @return SecurityMemberType type.
	 */
	public SecurityMemberType getType()
	{
		return type;
	}

	/**
	 * Sets type.
	 */
	public SecurityMemberData setType(SecurityMemberType type)
	{
		SecurityMemberData data = (SecurityMemberData)clone();
		data.type = type;
		return data;
	}

	/**
	 * Returns securityMemberId.
	 */
	public String getSecurityMemberId()
	{
		return (String)getKey();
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
		// Because the class is final, instanceof accepts only SecurityMemberData itself, which
		// keeps equals symmetric.
		if (obj instanceof SecurityMemberData)
		{
			SecurityMemberData other = (SecurityMemberData)obj;
			if (!super.equals(other))
			{
				return false;
			}
			if (!Objects.equals(this.name, other.name))
			{
				return false;
			}
			if (!Objects.equals(this.memberName, other.memberName))
			{
				return false;
			}
			if (!Objects.equals(this.displayName, other.displayName))
			{
				return false;
			}
			// securitySystemId and enabled are boxed for Objects.equals, which still compares
			// their values.
			if (!Objects.equals(this.securitySystemId, other.securitySystemId))
			{
				return false;
			}
			if (!Objects.equals(this.enabled, other.enabled))
			{
				return false;
			}
			if (!Objects.equals(this.type, other.type))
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
		// Hashes the same seven inputs that equals compares, so a field changed in a clone usually
		// changes the hash as well.
		return Objects.hash(super.hashCode(), this.name, this.memberName, this.displayName,
				this.securitySystemId, this.enabled, this.type);
	}
}
