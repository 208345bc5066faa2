/*
 * Resolves one user's effective email notification settings and locale. Either one falls back to
 * application-level values from the user's security context when the user has not set their own.
 */
package ch.veltavan.ivy.system.email.internal;

import ch.veltavan.ivy.language.LanguageConfigurator;
import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserEMailNotificationSettings;
import ch.veltavan.ivy.security.email.EmailNotificationConfigurator;

import java.util.Locale;

/**
 * Combination of user email settings + user locale
 */
public class MailSettingsContext
{
  private final IUser user;
  private final EmailNotificationConfigurator configurator;
  
  public MailSettingsContext(IUser user)
  {
    this.user = user;
    this.configurator = new EmailNotificationConfigurator(user.getSecurityContext());
  }
  
  public IEMailNotificationSettings getSettings()
  {
    IUserEMailNotificationSettings userSettings = user.getEMailNotificationSettings();
    // When this flag is set, the user's own values are ignored and the security context's
    // configured settings are returned.
    if (userSettings.isUseApplicationDefault())
    {
      return configurator.settings();
    }
    return userSettings;
  }
  
  public Locale getLocale()
  {
    var lang = user.getLanguage();
    // A user without a language gets the content language configured for their security context.
    if (lang == null)
    {
      return new LanguageConfigurator(user.getSecurityContext()).content();
    }
    return lang;
  }
}
