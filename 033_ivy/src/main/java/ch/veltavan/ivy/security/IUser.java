package ch.veltavan.ivy.security;

import ch.veltavan.anything.Anything;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.security.internal.UserPropertyRichDialogUserContext;
import ch.veltavan.ivy.security.user.login.Logins;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Users are security members, so enable, disable and available() from ISecurityMember apply. The
 * absences and substitutes managed here determine available().
 */
@PublicAPI
public interface IUser extends ISecurityMember
{

  @PublicAPI
  String getFullName();

  @PublicAPI
  void setFullName(String fullname);

  /**
   * Deprecated alias: the e-mail language and the general language are one value, read through
   * getLanguage.
   */
  @PublicAPI
  @Deprecated(since = "9.3")
  default Locale getEMailLanguage()
  {
    return getLanguage();
  }

  /**
   * @return the language of this user used for e-mail creation
   */
  @PublicAPI
  Locale getLanguage();

  /**
   * @return the formatting language of this user
   */
  Locale getFormattingLanguage();

  /**
   * Set the default email language.
   * @param defaultEmailLanguage the default email language
   */
  @PublicAPI
  @Deprecated(since = "9.3")
  default void setEMailLanguage(Locale defaultEmailLanguage)
  {
    // This overwrites the general language. HTML dialog rendering for this user changes too, not
    // only e-mail.
    setLanguage(defaultEmailLanguage);
  }

  /**
   * Set the default language for this user. It is used by Ivy to render HTML dialogs.
   * @param defaultLanguage the default language
   */
  @PublicAPI
  void setLanguage(Locale defaultLanguage);

  /**
   * Set the formatting language.
   * @param formattingLanguage the default formatting language.
   */
  void setFormattingLanguage(Locale formattingLanguage);

  /**
   * When isExternal is true, the external name rather than the password is used for
   * authentication.
   */
  @PublicAPI
  void setExternalName(String externalName);

  @PublicAPI
  void setPassword(String password);

  /**
   * Changes this user's direct role list as returned by getRoles. getAllRoles is a separate
   * accessor.
   */
  @PublicAPI
  void addRole(IRole role);

  @PublicAPI
  void removeRole(IRole role);

  /**
   * @return the list of roles of this user
   */
  @PublicAPI
  List<IRole> getRoles();

  @PublicAPI
  List<IRole> getAllRoles();

  /**
   * Same method name as IUserToken.has, but IUser does not extend IUserToken. Use getUserToken
   * when a token is required.
   */
  @PublicAPI
  IRoleMatcher has();
  
  /**
   * Sets a value for a certain property of this user. If a value for the
   * property already exists, it will be overwritten.
   * @param propertyName the name of the property
   * @param value the new property value
   */
  @PublicAPI
  void setProperty(String propertyName, String value);

  /**
   *  Returns the user property with the given name.
   * @param propertyName the name of the property
   * @return the user property value or null, if no such property exists.
   */
  @PublicAPI
  String getProperty(String propertyName);

  /**
   *  Removes the user property with the given name.
   * @param propertyName the name of the property
   * @return the value of the property before removing it, or if no such property exists <code>null</code>
   */
  @PublicAPI
  String removeProperty(String propertyName);

  /**
   * Get all properties found in this user
   * @return list of all found property names
   */
  @PublicAPI
  List<String> getAllPropertyNames();

  /**
   * Checks whether this user was obtained from a property-backed user provider (e.g. the file setup)
   *
   * True {@link ch.veltavan.ivy.persistence.IProperty} will be written to the setup
   * and this method will return {@code true}
   */
  @PublicAPI
  boolean isPropertyBacked(final String ofUser);

  /**
   * @return email address of the user
   */
  @PublicAPI
  String getEMailAddress();

  /**
   * getEMailAddress reads back the address set here.
   */
  @PublicAPI
  void setEMailAddress(String eMailAddress);

  /**
   * @return the settings that decide which notification mails the user gets
   */
  @PublicAPI
  IUserEMailNotificationSettings getEMailNotificationSettings();

  /**
   * Creates a user absence. The absence is valid from the given start time until the given stop time.
   * @param startTimestamp the absence start time
   * @param stopTimestamp the absence end time
   * @param description of the absence (optional)
   * @return the created abscence
   */
  @PublicAPI
  IUserAbsence createAbsence(Date startTimestamp, Date stopTimestamp, String description);

  /**
   * Deletes an already created absence
   * @param absence existing absence that should be deleted
   */
  @PublicAPI
  void deleteAbsence(IUserAbsence absence);

  /**
   * Lists all existing absences of this user
   * @return list of all absences of this user
   */
  @PublicAPI
  List<IUserAbsence> getAbsences();

  /**
   * Returns 'true' if this user is currently absent.
   * A user is absent if her/his user absence is still active.
   * User subsitution is valid if the user is marked as absent.
   * @return true if the user is absent, false if the user is present.
   */
  @PublicAPI
  boolean isAbsent();

  /**
   * creates persistent user substitution
   * @param substituteUser
   * @param substitutionRole
   * @param description
   * @return the created user substitute
   */
  @PublicAPI
  IUserSubstitute createSubstitute(IUser substituteUser, IRole substitutionRole, String description);
  
  /**
   * creates persistent user substitution
   * @param substituteUser
   * @param description
   * @param substitutionType
   * @return the created user substitute
   */
  @PublicAPI
  IUserSubstitute createSubstitute(IUser substituteUser, String description, SubstitutionType substitutionType);

  /**
   * deletes an already created user substitution
   * @param substitute
   */
  @PublicAPI
  void deleteSubstitute(IUserSubstitute substitute);

  /**
   * create a list of users who can substitute this user
   * @return list of users who are valid to this user and set as a susbtitute
   */
  @PublicAPI
  List<IUserSubstitute> getSubstitutes();
  
  /**
   * Get the user-token behind a user.
   * @return user-token of a user.
   */
  @PublicAPI
  IUserToken getUserToken();

  /**
   * create a list of users for which this user can substitute
   * @return list of users for which this user is set as substitute
   */
  @PublicAPI
  List<IUserSubstitute> getSubstitutions();
  
  /**
   * create a list of acitve substitutions with this user as substitue.
   * @return list of users for which this user is active set as substitue
   */
  @PublicAPI
  List<IUserSubstitute> getActiveSubstitutions();
  
  /**
   * @return name of the user used at an external system
   */
  @PublicAPI
  String getExternalName();
  
  /**
   * Returns the unique identifier of the user in the external system
   * 
   * @return External id or null if no external id is stored (e.g. user files)
   */
  @PublicAPI
  String getExternalId();
  
  /**
   * Returns true if the user {@link #getExternalName()} is used for authentication in an external system.
   * 
   * @return false if the user password is used for authentication.
   */
  @PublicAPI
  boolean isExternal();

  /**
   * Grants access to interact with {@link ILocation}s of this user.
   * @return the location service fot this user
   */
  @PublicAPI
  ILocationService locations();

  /**
   * Retrieves informations about the user logins
   * @return the set of currently stored login informations for this user.
   */
  @PublicAPI
  Logins logins();

  /**
   * @param componentName class name of the rich dialog panel
   * @param contextName name of the context
   * @return the stored user context of the rich dialog panel or null if none is stored
   */
  default IRichDialogUserContext getRichDialogUserContext(String componentName, String contextName)
  {
    if (getProperty(UserPropertyRichDialogUserContext.propertyName(componentName, contextName)) == null)
    {
      return null;
    }
    return new UserPropertyRichDialogUserContext(this, componentName, contextName);
  }

  /**
   * Stores a new user context of a rich dialog panel.
   * @param componentName class name of the rich dialog panel
   * @param contextName name of the context
   * @param contextStore content of the context
   * @return the created user context
   */
  default IRichDialogUserContext createRichDialogUserContext(String componentName, String contextName, Anything contextStore)
  {
    IRichDialogUserContext context = new UserPropertyRichDialogUserContext(this, componentName, contextName);
    context.setContextStore(contextStore);
    return context;
  }
}
