/*
 * Represents a user account as an immutable persistent child record whose key is the security
 * member id string and whose parent key is the security system id. It carries a numeric user id,
 * names, a password hash, external identity fields, an e-mail address, two language settings, a
 * state and a last-login time. It also declares two Association constants over the user-role link
 * table. Each setter returns a clone with one field replaced, and equals and hashCode compare the
 * base identity and all eleven fields in the same order.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.security.internal.user.UserState;

import java.util.Date;
import java.util.Objects;

/**
 * The annotations give the cache policy class and SecuritySystemData as the parent type for the
 * delete trigger.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("SecuritySystemData")
public final class UserData extends PersistentChildObject
{
	/**
	 * Links a user to roles through IWA_UserRole, from SecurityMemberId to RoleSecurityMemberId,
	 * with a STRING key and UserSecurityMemberId as fifth argument; the annotation ties changes to
	 * the RoleData association cache.
	 */
	@OnAddOrRemoveRelatedInvalidateAssociationCache("RoleData")
	public static final Association USERROLE = new Association("IWA_UserRole", "SecurityMemberId",
			"RoleSecurityMemberId", KeyType.STRING, "UserSecurityMemberId");

	/**
	 * Uses the same table and first column as USERROLE but swaps the other two columns, reading
	 * UserSecurityMemberId with RoleSecurityMemberId as fifth argument, and carries no cache
	 * annotation.
	 */
	public static final Association USERROLE_REVERSE = new Association("IWA_UserRole", "SecurityMemberId",
			"UserSecurityMemberId", KeyType.STRING, "RoleSecurityMemberId");

	/**
	 * userId is a separate long field, distinct from the string key that getSecurityMemberId
	 * returns.
	 */
	private long userId;

	private String name;

	private String fullName;

	/**
	 * Holds the hash string as given; nothing here computes or checks it.
	 */
	private String passwordHash;

	private String externalSecurityName;

	private String externalId;

	private String eMailAddress;

	private String language;

	private String formattingLanguage;

	private UserState state;

	private Date lastLoginTimestamp;

	/**
	 * Creates a new UserData.
	 */
	public UserData(String securityMemberId, long securitySystemId, long userId, String name, String fullName,
			String passwordHash, String externalSecurityName, String externalId, String eMailAddress, String language,
			String formattingLanguage, UserState state, Date lastLoginTimestamp)
	{
		// The long securitySystemId is boxed into the parent key, which getSecuritySystemId later
		// casts back to Long.
		super(securityMemberId, securitySystemId);
		this.userId = userId;
		this.name = name;
		this.fullName = fullName;
		this.passwordHash = passwordHash;
		this.externalSecurityName = externalSecurityName;
		this.externalId = externalId;
		this.eMailAddress = eMailAddress;
		this.language = language;
		this.formattingLanguage = formattingLanguage;
		this.state = state;
		this.lastLoginTimestamp = lastLoginTimestamp;
	}

	/**
	 * Returns userId.
	 */
	public long getUserId()
	{
		return userId;
	}

	/**
	 * Sets userId.
	 */
	public UserData setUserId(long userId)
	{
		UserData data = (UserData)clone();
		data.userId = userId;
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
	public UserData setName(String name)
	{
		UserData data = (UserData)clone();
		data.name = name;
		return data;
	}

	/**
	 * Returns fullName.
	 */
	public String getFullName()
	{
		return fullName;
	}

	/**
	 * Sets fullName.
	 */
	public UserData setFullName(String fullName)
	{
		UserData data = (UserData)clone();
		data.fullName = fullName;
		return data;
	}

	/**
	 * Returns passwordHash.
	 */
	public String getPasswordHash()
	{
		return passwordHash;
	}

	/**
	 * Sets passwordHash.
	 */
	public UserData setPasswordHash(String passwordHash)
	{
		// Replacing the hash gives a new record; the old one still holds the previous hash and so
		// no longer equals the copy.
		UserData data = (UserData)clone();
		data.passwordHash = passwordHash;
		return data;
	}

	/**
	 * Returns externalSecurityName.
	 */
	public String getExternalSecurityName()
	{
		return externalSecurityName;
	}

	/**
	 * Sets externalSecurityName.
	 */
	public UserData setExternalSecurityName(String externalSecurityName)
	{
		UserData data = (UserData)clone();
		data.externalSecurityName = externalSecurityName;
		return data;
	}

	/**
	 * Returns externalId.
	 */
	public String getExternalId()
	{
		return externalId;
	}

	/**
	 * Sets externalId.
	 */
	public UserData setExternalId(String externalId)
	{
		UserData data = (UserData)clone();
		data.externalId = externalId;
		return data;
	}

	/**
	 * Returns eMailAddress.
	 */
	public String getEMailAddress()
	{
		return eMailAddress;
	}

	/**
	 * Sets eMailAddress.
	 */
	public UserData setEMailAddress(String eMailAddress)
	{
		UserData data = (UserData)clone();
		data.eMailAddress = eMailAddress;
		return data;
	}

	/**
	 * Returns language.
	 */
	public String getLanguage()
	{
		return language;
	}

	/**
	 * Sets language.
	 */
	public UserData setLanguage(String language)
	{
		UserData data = (UserData)clone();
		data.language = language;
		return data;
	}

	/**
	 * Returns formattingLanguage.
	 */
	public String getFormattingLanguage()
	{
		return formattingLanguage;
	}

	/**
	 * Sets formattingLanguage.
	 */
	public UserData setFormattingLanguage(String formattingLanguage)
	{
		UserData data = (UserData)clone();
		data.formattingLanguage = formattingLanguage;
		return data;
	}

	/**
	 * Returns state.
	 */
	public UserState getState()
	{
		return state;
	}

	/**
	 * Sets state.
	 */
	public UserData setState(UserState state)
	{
		UserData data = (UserData)clone();
		data.state = state;
		return data;
	}

	/**
	 * Returns lastLoginTimestamp.
	 */
	public Date getLastLoginTimestamp()
	{
		// Returns the stored Date reference, not a copy.
		return lastLoginTimestamp;
	}

	/**
	 * Sets lastLoginTimestamp.
	 */
	public UserData setLastLoginTimestamp(Date lastLoginTimestamp)
	{
		UserData data = (UserData)clone();
		data.lastLoginTimestamp = lastLoginTimestamp;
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
	 * Returns securitySystemId.
	 */
	public long getSecuritySystemId()
	{
		// A parent key that is not a Long throws ClassCastException, and a null one throws
		// NullPointerException on unboxing.
		return (Long)getParentKey();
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
		// Because the class is final, this instanceof test is an exact type check, which keeps
		// equals symmetric.
		if (obj instanceof UserData)
		{
			UserData other = (UserData)obj;
			if (!super.equals(other))
			{
				return false;
			}
			// Comparisons stop at the first differing field; userId, a long, is boxed but still
			// compared by value.
			if (!Objects.equals(this.userId, other.userId))
			{
				return false;
			}
			if (!Objects.equals(this.name, other.name))
			{
				return false;
			}
			if (!Objects.equals(this.fullName, other.fullName))
			{
				return false;
			}
			if (!Objects.equals(this.passwordHash, other.passwordHash))
			{
				return false;
			}
			if (!Objects.equals(this.externalSecurityName, other.externalSecurityName))
			{
				return false;
			}
			if (!Objects.equals(this.externalId, other.externalId))
			{
				return false;
			}
			if (!Objects.equals(this.eMailAddress, other.eMailAddress))
			{
				return false;
			}
			if (!Objects.equals(this.language, other.language))
			{
				return false;
			}
			if (!Objects.equals(this.formattingLanguage, other.formattingLanguage))
			{
				return false;
			}
			if (!Objects.equals(this.state, other.state))
			{
				return false;
			}
			// Objects.equals makes two null login times equal and a null never equal to a set
			// time, while two set times compare by millisecond value.
			if (!Objects.equals(this.lastLoginTimestamp, other.lastLoginTimestamp))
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
		// Feeds the same twelve values that equals checks into Objects.hash, which starts at 1 and
		// multiplies by 31 before adding each element; nulls add 0, so records that are equal here
		// get the same hash.
		return Objects.hash(super.hashCode(), this.userId, this.name, this.fullName, this.passwordHash,
				this.externalSecurityName, this.externalId, this.eMailAddress, this.language,
				this.formattingLanguage, this.state, this.lastLoginTimestamp);
	}
}
