/*
 * Builds NewUser descriptions through the NewUser builder, either from separate name, password,
 * language, mail and external-name values or as the fixed SYSTEM and DEVELOPER users. The
 * six-argument create fills in default notification settings and hands off to the seven-argument
 * one. The deprecated form first turns a set of notification kinds into settings.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.EMailNotificationKind;
import ch.veltavan.ivy.security.IUserEMailNotificationSettings;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.user.NewUser;

import java.util.EnumSet;
import java.util.Locale;

class NewUserFactory
{
  @Deprecated(since = "9.1", forRemoval = true)
  static NewUser create(String userName, String fullUserName, String password, Locale language, String eMailAddress,
          final EnumSet<EMailNotificationKind> eMailNotificationKind, String externalSecuritySystemName)
  {
    // Same builder chain as the seven-argument create, except that the settings come from
    // EMailNotificationSettingsFactory.createUserSettings for the given kinds.
    return NewUser.create(userName)
            .password(password)
            .fullName(fullUserName)
            .language(language)
            .mailAddress(eMailAddress)
            .notificationSettings(EMailNotificationSettingsFactory.createUserSettings(eMailNotificationKind))
            .externalName(externalSecuritySystemName).toNewUser();
  }
  
  /**
   * Built without a password; its name is the "SYSTEM" user name that LicenseCounter.checkLicense
   * lets pass without using a licence slot.
   */
  public static final NewUser SYSTEM = NewUser
          .create("SYSTEM")
          .fullName("System user")
          .toNewUser();

  /**
   * Sets its password through clearTextPassword, whereas the create methods go through password.
   */
  public static final NewUser DEVELOPER = NewUser
          .create("Developer")
          .clearTextPassword("Developer")
          .fullName("Developer user")
          .toNewUser();

  /**
   * Creates a NewUser with default e-mail notification settings
   * 
   * @param userName
   * @param fullUserName
   * @param password
   * @param eMailLanguage
   * @param eMailAddress
   * @param externalSecuritySystemName
   */
  public static NewUser create(String userName, String fullUserName, String password, Locale eMailLanguage, String eMailAddress,
          String externalSecuritySystemName)
  {
    // Delegates so that both paths share one builder chain and differ only in the settings.
    return create(userName, fullUserName, password, eMailLanguage, eMailAddress,
            EMailNotificationSettingsFactory.createUserDefaultSettings(),
            externalSecuritySystemName);
  }

  /**
   * Creates a NewUser with the given e-mail notification settings
   * 
   * @param userName
   * @param fullUserName
   * @param password
   * @param language
   * @param eMailAddress
   * @param notificationSettings
   * @param externalSecuritySystemName
   */
  public static NewUser create(String userName, String fullUserName, String password, Locale language, String eMailAddress,
          IUserEMailNotificationSettings notificationSettings, String externalSecuritySystemName)
  {
    return NewUser.create(userName)
            .password(password)
            .fullName(fullUserName)
            .language(language)
            .mailAddress(eMailAddress)
            .notificationSettings(notificationSettings)
            .externalName(externalSecuritySystemName)
            .toNewUser();
  }
}
