package ch.veltavan.ivy.user;

import java.util.List;

/**
 * The user object contains all configuration data for a single user.
 */
public interface IUser
{

  /**
   * @return the user's username
   */
  public String getUsername();

  /**
   * Set the user's username.
   *
   * @param username
   *          the new username
   * @throws InvalidUsernameException
   *           if a provided username is invalid.
   */
  public void setUsername(String username) throws InvalidUsernameException;

  /**
   * @return the clear text password
   */
  public String getPassword();

  /**
   * Set the user's password.
   *
   * @param password
   *          provide password in clear text
   */
  public void setPassword(String password);

  /**
   * @return the user's full name
   */
  public String getFullName();

  /**
   * Set the full name for this user.
   *
   * @param fullName
   *          the user's full name
   */
  public void setFullName(String fullName);

  /**
   * @return the e-mail address for this user.
   */
  public String getEmailAddress();

  /**
   * Set the configuration data of the user's e-mail address.
   *
   * @param emailAddress
   *          the e-mail address for this user
   */
  public void setEmailAddress(String emailAddress);

  /**
   * Get the list of roles the user is a member of.
   *
   * @return a list of role identifiers the user is a member of
   */
  public List<String> getRoles();

  /**
   * Add the provided role to the list of roles.
   *
   * @param roleIdentifier
   *          add the new role to the user
   */
  public void addRole(String roleIdentifier);

  /**
   * Remove the provided role from the role list
   *
   * @param roleIdentifier
   *          the role identifier to be removed from the user
   */
  public void removeRole(String roleIdentifier);

  /**
   * @return a list of additional user properties.
   */
  public List<IAdditionalProperty> getAdditionalProperties();

  /**
   * Add the specific additional property to the current user.
   *
   * @param property
   *          the new property with a name and its value.
   * @throws InvalidPropertyNameException
   *           if the property name is invalid.
   */
  public void addAdditionalProperty(IAdditionalProperty property) throws InvalidPropertyNameException;

  /**
   * Add a new additional property to the current user.
   *
   * @param name
   *          the name of the new property, which is unique in the list of additional properties.
   * @param value
   *          the value of this property.
   * @throws InvalidPropertyNameException
   *           if the property name is invalid.
   */
  public void addAdditionalProperty(String name, String value) throws InvalidPropertyNameException;

  /**
   * Remove the specific additional property from the current user.
   *
   * @param property
   *          the property which should be removed.
   */
  public void removeAdditionalProperty(IAdditionalProperty property);

  /**
   * Remove a additional property from the current user by its name.
   *
   * @param name
   *          the unique name of the additional property.
   */
  public void removeAdditionalProperty(String name);

  /**
   * Check if there exists already a property with the same name.
   *
   * @param name
   *          the unique name of the property to check.
   * @return true if there exists already a property with the provided name.
   */
  public boolean hasAdditionalProperty(String name);

  /**
   * Creates a new empty AdditionalProperty.
   *
   * @param userPropertyName
   *          the unique name of the new property.
   * @return returns the new IAdditionalProperty.
   */
  public IAdditionalProperty createNewAdditionalProperty(String userPropertyName);

  /**
   * Replace the old list of additional properties by the new one.
   *
   * @param additionalPropertiesList
   *          the new list of additional properties.
   * @throws InvalidPropertyNameException
   *           if any property name is invalid.
   */
  public void replaceAdditionalPropertiesList(List<IAdditionalProperty> additionalPropertiesList)
          throws InvalidPropertyNameException;

  /**
   * @param propertyName
   *          as String
   * @return the searched additional property.
   */
  public IAdditionalProperty getAdditionalProperty(String propertyName);

}
