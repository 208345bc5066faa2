package ch.veltavan.ivy.security.user;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.user.impl.NewUserImpl;

import java.util.Locale;

/**
 * Base interface for adding new users or updating existing ones.
 * 
 */
@PublicAPI
 public interface NewUser
{

  /**
   * Creates a builder class for {@link NewUser}
   * 
   * @param name user name of the new user; will be the user identifier within the system
   * @return the builder
   */
  @PublicAPI
  static Builder create(String name)
  {
    // The name is fixed here only. The builder has no setter for it, so every other value comes
    // from the builder methods.
    return NewUserImpl.create(name);
  }

  /**
   * Name of the new user.
   * This is used as user identifier within the system
   * @return the user name
   */
  String getName();

  /**
   * Full name of the new user
   * @return the full name.
   */
  String getFullName();

  /**
   * The password of the new user in terms of the encrypted password.
   * @return the password
   */
  String getPassword();

  /**
   * The clear text password of the new user. If this attribute is set and a {@link Builder} is used to
   * build the new user instance, this clear text password is encrypted and when the new user was saved
   * successfully this attribute will be <code>null</code> for security reason. 
   * @return the clear text password
   */
  String getClearTextPassword();
  
  /**
   * The mail address of the user
   * @return mail address
   */
  String getMailAddress();

  /**
   * The locale of the user, determines the language in the ivy workflow
   * @return the locale
   */
  Locale getLanguage();

  /**
   * @return Locale for number and date formatting
   */
  Locale getFormattingLanguage();

  /**
   * Gets the attached external database id
   * @return the id
   */
  String getExternalId();

  /**
   * Gets the attached external database name
   * @return the name
   */
  String getExternalName();
  
  /**
   * Defines a builder class for {@link NewUser}
   */
  @PublicAPI
  interface Builder
  {
    /**
     * Sets the full name of the user
     * @param fullName the full name
     * @return the builder
     */
    @PublicAPI
    Builder fullName(String fullName);

    /**
     * Sets the encrypted password for this user
     * @param password the encrypted password
     * @return the builder
     */
    @PublicAPI
    Builder password(String password);

    /**
     * Sets the clear text password of the user. This
     * password will be encrypted before the new user is
     * saved.
     * @param clearTextPassword the clear text password
     * @return the builder
     */
    @PublicAPI
    Builder clearTextPassword(String clearTextPassword);

    /**
     * Sets the mail address
     * @param mailAddress the mail address
     * @return the builder
     */
    @PublicAPI
    Builder mailAddress(String mailAddress);

    /**
     * Sets the language
     * @param language the language
     * @return the builder
     */
    @PublicAPI
    Builder language(Locale language);
    
    /** 
     * Sets the formatting language
     * <p>
     * If not set, language will be used to format numbers and date values
     * </p>
     * @param formattingLanguage the formatting language
     * @return this
     */
    @PublicAPI
    Builder formattingLanguage(Locale formattingLanguage);
    
    /**
     * Sets the external Id
     * The external ID should be set if a user is provided and
     * assigned to an external directory.
     * 
     * @param externalId the id
     * @return this
     */
    Builder externalId(String externalId);
    
    /**
     * Sets the external name
     * The external name should be set if a user is provided by an external
     * directory with "common name" attribute
     * 
     * @param externalName the name
     * @return this
     */
    Builder externalName(String externalName);

    /**
     * Builds the new user instance. Values can be set via {@code Builder} methods.
     * 
     * @return the new user
     */
    @PublicAPI
    NewUser toNewUser();
  }
}
