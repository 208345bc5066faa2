package ch.veltavan.ivy.security;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.internal.role.Role;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Utility class containing some helper methods for the security.
 */
public class SecurityUtil
{

  /**
   * Returns all {@link ch.veltavan.ivy.security.IRole roles} from the given roles and all parent roles of the given roles.
   * 
   * @param _roles the list with the roles to start with
   * @throws PersistencyException in case of a persistency failure
   * @return all {@link ch.veltavan.ivy.security.IRole roles} from the given roles and all parent roles of the given roles.
   */
  public static Set<IRole> getAllRoles(List<IRole> _roles) throws PersistencyException
  {
    return Role.getAllRoles(_roles);
  }

  /**
   * To identify a user you can also use the user id.
   * This method calculated the equals method for the given users.
   * 
   * Note: This may only used for users from the same {@link ch.veltavan.ivy.security.ISecurityContext security contexts}.
   * 
   * @param _user1 the first user
   * @param _user2 the object to compare with
   * @return true, if the {@link ch.veltavan.ivy.security.IUser users} are equal, otherwise false.
   */
  public static boolean equals(IUser _user1, Object _user2)
  {
		// Also returns true when both arguments are null. If only _user1 is null and _user2 is a
		// user, the getId call below throws.
		if (_user1 == _user2)
			return true;

		// instanceof is false for null, so a null _user2 gives false.
		if (_user2 instanceof IUser) {
			// Equality rests on the id alone. Users with equal ids from different security
			// contexts would compare equal, which is why this is limited to one context.
			if (_user1.getId() == ((IUser)_user2).getId())
				return true;
			else
				return false;
		}
		else
			return false;
  }

  /**
   * To identify a role you can also use the role id.
   * This method calculated the equals method for the given roles.
   * 
   * Note: This may only used for roles from the same {@link ch.veltavan.ivy.security.ISecurityContext security contexts}.
   *  
   * @param _role1 the first role
   * @param _role2 the object to compare with
   * @return true, if the {@link ch.veltavan.ivy.security.IRole roles} are equal, otherwise false.
   */
  public static boolean equals(IRole _role1, Object _role2)
  {
		if (_role1 == _role2)
			return true;

		if (_role2 instanceof IRole) {
			if (_role1.getId() == ((IRole)_role2).getId())
				return true;
			else
				return false;
		}
		else
			return false;
  }

  /**
   * To identify a role you can also use the role id.
   * 
   * Note: This may only used for roles from the same {@link ch.veltavan.ivy.security.ISecurityContext security contexts}.
   * 
   * @param _role the {@link ch.veltavan.ivy.security.IRole role}
   * @return a hash code for the {@link ch.veltavan.ivy.security.IRole role}
   */
  public static int hashCode(IRole _role)
  {
		// The hash depends only on the id, matching equals. With the default seed 17 and
		// multiplier 37, id 5 gives 17 * 37 + 5 = 634.
		HashCodeBuilder hch = new HashCodeBuilder();
    hch.append(_role.getId());
		return hch.toHashCode();
  }

  /**
   * To identify a user you can also use the user id.
   * 
   * Note: This may only used for users from the same {@link ch.veltavan.ivy.security.ISecurityContext security contexts}.
   * 
   * @param _user the {@link ch.veltavan.ivy.security.IUser user}
   * @return a hash code for the {@link ch.veltavan.ivy.security.IUser user}
   */
  public static int hashCode(IUser _user)
  {
		// Depends only on the id, like equals(IUser, Object), so equal users give equal hashes.
		HashCodeBuilder hch = new HashCodeBuilder();
    hch.append(_user.getId());
		return hch.toHashCode();
  }

}
