/*
 * Registers default values for the SMTP mail preferences in the designer preference store; these
 * apply to keys that have no stored value.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.mail.MailConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class EmailPreferenceInitializer extends AbstractPreferenceInitializer
{
  @Override
  public void initializeDefaultPreferences()
  {
    IPreferenceStore store = DesignerSettings.SINGLETON.getPreferenceStore();
    
    store.setDefault("SMTP_USE_CUSTOM_MAIL_SERVER", false);
    store.setDefault("SMTP_HOST_NAME", "localhost");
    // This default is given as the string "true" rather than as a boolean like the flags around
    // it.
    store.setDefault("SMTP_USE_DEFAULT_PORT", Boolean.toString(true));
    store.setDefault("SMTP_PORT", 2525);
    store.setDefault("SMTP_USER", "guest");
    store.setDefault("SMTP_PASSW", "");
    store.setDefault("SMTP_TEST_FROM", "noreply@ivyserver.local");
    store.setDefault("SMTP_TEST_TO", "administrator@localhost");
    // The default encryption method is stored as the enum constant's name.
    store.setDefault("SMTP_ENCRYPTION_METHOD", MailConstants.DefaultValue.ENCRYPTION_METHOD.name());
    store.setDefault("SMTP_SSL_USE_KEY", false);
    store.setDefault("SMTP_SSL_KEY_ALIAS", "");
  }
}
