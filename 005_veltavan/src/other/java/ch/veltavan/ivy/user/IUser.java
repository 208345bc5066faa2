package ch.veltavan.ivy.user;

import java.util.List;
import java.util.Map;

/**
 * A user entry of a project's users configuration. In the shown implementation, changes write
 * straight to the stored user data and mark the owning configuration as changed. Usernames are
 * compared with surrounding whitespace trimmed, so "bob" and " bob" count as the same user.
 */
public interface IUser
{

  /**
   * @return the username for this user
   */
  String getUsername();

  /**
   * @param newUsername new username
   * @throws InvalidUsernameException if there is a user with this username already
   */
  void setUsername(String newUsername) throws InvalidUsernameException;

  /**
   * @return the plain password
   */
  String getPassword();

  /**
   * @param newPassword the new password
   */
  void setPassword(String newPassword);

  /**
   * @return the full name of this user
   */
  String getFullName();

  /**
   * @param newFullName new full name
   */
  void setFullName(String newFullName);

  /**
   * @return the email-address of this user
   */
  String getEmailAddress();

  /**
   * @param newEmailAddress the new email-address
   */
  void setEmailAddress(String newEmailAddress);

  /**
   * @return The roles this user has. The roles are the qualified role names like: SYSTEM/Everybody
   */
  List<String> getRoles();

  /**
   * Adds a role to this user
   * @param roleIdentifier the qualified role name
   */
  void addRole(String roleIdentifier);

  /**
   * Removes a role from this user
   * @param roleIdentifier the qualified role name
   */
  void removeRole(String roleIdentifier);

  /**
   * @return the additional properties of the user. The key is the property name.
   */
  Map<String, String> getAdditionalProperties();

  /**
   * Add a additional property to a user
   * @param propertyName the name of the property
   * @param propertyValue value
   * @throws InvalidPropertyNameException if there is already a property with this name
   */
  void addAdditionalProperty(String propertyName, String propertyValue) throws InvalidPropertyNameException;

  /**
   * Removes a additional property
   * @param propertyName name, if it does not exist, nothing is happening
   */
  void removeAdditionalProperty(String propertyName);

  /**
   * Indicates if a additional property exists
   * @param propertyName the name
   * @return true if it exists
   */
  boolean hasAdditionalProperty(String propertyName);

  /**
   * retrieves an additional property
   * @param propertyName the name
   * @return the value
   */
  String getAdditionalProperty(String propertyName);
}
