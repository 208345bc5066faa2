package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * A external security system provider, which contains information about a external security system.
 * The name is known by {@link ch.veltavan.ivy.security.IUser users} and {@link ch.veltavan.ivy.security.IRole roles}, to test if they are originated from this external security system.
 */
@PublicAPI
public interface IExternalSecuritySystemProvider
{

  /**
   * Creates a external security system.
   * If you want to receive data from the internal system,
   * use the passed internal security context and the methods, removing the ones with the ".internal." in the name.
   * This methods of the internal security context works directly on the database.
   * You must also check if the internal administrator has set to a valid {@link ch.veltavan.ivy.scripting.objects.File directory path} as security directory,
   * and raise an exception if not. 
   * 
   * @param internalContext the internal security context to which this external security system belongs.
   * @return the created external security system.
   */
  public IExternalSecuritySystem createExternalSecuritySystem(IInternalSecuritySystem internalContext);

  /**
   * Returns the name of the external security system life type.
   * Created the external security systems for this external security system must know this name.
   * 
   * @return the name of the external security system life type.
   */
  @PublicAPI
  public String getProviderName();

  /**
   * Returns the prefix of the administration files (JSP).
   * 
   * @return the prefix of the administration files (JSP).
   */
  public String getAdministrationJspFilesPrefix();

  /**
   * Returns <code>true</code>, if a clear text password is needed for authentication,
   * otherwise <code>false</code>.
   * 
   * @return <code>true</code>, if a clear text password is needed for authentication, otherwise <code>false</code>.
   */
  public boolean isClearTextPasswordNeeded();

  /**
   * Returns <code>true</code>, if this external security system uses a naming and directory reference name
   * which must be provided in the method {@link IExternalSecuritySystem#createUser(IPersistentTransaction, String, String, String, java.util.Locale, String, IUserEMailNotificationSettings, String)},
   * otherwise <code>false</code>.
   * 
   * @return <code>true</code>, if this external security system uses a naming and directory reference name, otherwise <code>false</code>,
   */
  public boolean isNamingAndDirectoryReferenceNameNeeded();

  /**
   * Returns <code>true</code>, if this external security system supports the administratio of users and roles,
   * otherwise <code>false</code>.
   * If this does <code>true</code>, then you must override the following methods:<br>
   * {@link ch.veltavan.ivy.security.IExternalSecuritySystem#createUser(IPersistentTransaction, String, String, String, java.util.Locale, String, IUserEMailNotificationSettings, String)} and<br>
   * {@link ch.veltavan.ivy.security.IExternalSecuritySystem#deleteUser(IPersistentTransaction, String)}.
   * 
   * @return <code>true</code>, if this external security system supports the administratio of users and roles, otherwise <code>false</code>,
   */
  public boolean isAdministrationSupported();

  /**
   * Returns <code>true</code>, if the user names are case-sensitive,
   * otherwise <code>false</code>.
   * 
   * @return <code>true</code>, if the user names are case-sensitive,
   * otherwise <code>false</code>. Default is case-sensitive!
   */
  public boolean isUserNameCaseSensitive();
  
}
