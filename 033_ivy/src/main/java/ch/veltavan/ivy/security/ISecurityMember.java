package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * Common supertype of IUser and other members; isUser tells them apart. Permissions in
 * ISecurityDescriptor are granted and denied per member.
 */
@PublicAPI
public interface ISecurityMember
{
	/**
	 * Check if this security member has a specific role.
   * 
   * @param userToken to check
   * @param useSessionRoles ignored
   * @return true if this security member has the specified role
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  default boolean isMember(IUserToken userToken, boolean useSessionRoles)
  {
    // The useSessionRoles flag is dropped, so only the one-argument check is made.
    return isMember(userToken);
  }

  /**
   * Check if this security member has access to this role. 
   * @see IUserToken#hasRole(IRole)
   * @param userToken
   * @return true if this security member has the specified role
   */
	@PublicAPI
	boolean isMember(IUserToken userToken);
	
	/**
	 * Checks if this security member is enabled.
	 * @return true if this security member is enabled
	 */
	@PublicAPI
	boolean isEnabled();

	/**
	 * Enables this security member.
	 */
	@PublicAPI
	void enable();
	
	/**
	 * Disables this security member.
	 */
	@PublicAPI
	void disable();
	
  /**
   * Separate from getName. ISecurityManager.findSecurityMember looks members up by a member name.
   */
  @PublicAPI
  String getMemberName();
  
  /**
   * Name of the security member
   * @return name
   */
  @PublicAPI
  String getName();
  
  @PublicAPI
  String getDisplayName();
	
  /**
   * @return true if this member represents a user 
   */
  @PublicAPI
  boolean isUser();
  
  /**
   * Deprecated numeric id. getSecurityMemberId below is the String identifier kept alongside it.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  long getId();
	
  /**
   * Not marked public API.
   */
  String getSecurityMemberId();

  /**
   * Returns the security context of this security member
   * @return security context of this security member 
   */
  @PublicAPI
  ISecurityContext getSecurityContext();
  
  /**
   * Check if this security member is available. 
   * <p>
   * The current implementation only support users. Every security member that
   * is not a user will always be available.
   * <p>
   * The availability state of a user depends on the user {@link IUserAbsence absences} and the user {@link IUserSubstitute substitutes}.
   * <li>A user that has an ongoing absence is unavailable and it's substitutes are available
   * <li>A user that doesn't have an ongoing absence is available. And it's substitutes is not available.
   * @return true if the security member is available (only relevant for users)
   */
  @PublicAPI
  boolean available();
  
}
