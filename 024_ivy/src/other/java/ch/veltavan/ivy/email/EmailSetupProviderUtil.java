/*
 * Builds the EmailSetupConfiguration used for sending. getEmailSenderConfiguration picks the
 * designer path or the server path. The designer path reads Eclipse preferences, project-specific
 * if the project has them and workspace-wide if not, and marks the result as a test setup. The
 * server path reads system properties from the application configuration manager. Both leave the
 * timeouts empty, so MailSessionCreator sets none, and both can raise PersistencyException.
 */
package ch.veltavan.ivy.email;

import static ch.veltavan.ivy.email.EmailConstants.Preference.EMAIL_PREFERENCE_PAGE_ID;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.db.ExternalDatabaseManagerFactory;
import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.email.EmailConstants.DefaultValue;
import ch.veltavan.ivy.email.EmailConstants.EmailEncryption;
import ch.veltavan.ivy.email.EmailConstants.Preference;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class EmailSetupProviderUtil
{
  private static final Logger LOGGER = Logger.getPackageLogger(EmailSetupProviderUtil.class);

  /**
   * @param ivyProject could be null
   * @return configuration of email client
   * @throws PersistencyException
   */
  public static EmailSetupConfiguration getEmailSenderConfiguration(IIvyProject ivyProject) throws PersistencyException
  {
    // The runtime mode decides the source; ivyProject is used only in the designer and may be
    // null.
    if(Advisor.getAdvisor().isDesigner())
    {
      return getDesignerEmailSenderConfiguration(ivyProject);
    }
    return getServerEmailSenderConfiguration();
  }

  @SuppressWarnings("deprecation")
  private static EmailSetupConfiguration getDesignerEmailSenderConfiguration(IIvyProject ivyProject) throws PersistencyException
  {
    EmailSetupConfiguration cfg = new EmailSetupConfiguration();
    int smtpPort = DefaultValue.PORT;
    EmailEncryption smtpEncryptionMethod = DefaultValue.ENCRYPTION_METHOD;
    String smtpUser = DefaultValue.USER;
    String smtpPassw = DefaultValue.PASSWORD;
    // Project settings are used only when the project node holds the host key qualified with the
    // preference page id. Otherwise the workspace node of the designer IDE is read with plain
    // keys, and a null pageId marks that case for every later lookup.
    IEclipsePreferences preferencesStore = ivyProject != null ? ivyProject.getIvyProjectSpecificPreferences() : null;
    String pageId = EMAIL_PREFERENCE_PAGE_ID;
    QualifiedName qNameToTest = new QualifiedName(EMAIL_PREFERENCE_PAGE_ID, Preference.HOST_NAME);
    try
    {
      if(preferencesStore == null || !ArrayUtils.contains(preferencesStore.keys(), qNameToTest.toString()))
      {
        // no project specific settings: use the workspace settings with plain keys
        preferencesStore = InstanceScope.INSTANCE.getNode("ch.veltavan.ivy.designer.ide");
        pageId = null;
      }
    }
    catch (BackingStoreException e)
    {
      // The BackingStoreException is logged and rethrown wrapped in a PersistencyException.
      String errMsg = "Can not access project specific Email settings!";
      LOGGER.error(errMsg, e);
      throw new PersistencyException(errMsg, e);
    }
    preferencesStore.get(Preference.HOST_NAME, "def");
    String key = null;
      key = Preference.HOST_NAME;
    // Each lookup builds its key the same way: the plain key when pageId is null, otherwise
    // QualifiedName.toString, which joins qualifier and key with a colon.
    cfg.setSmtpServer(preferencesStore.get(pageId == null ? key : new QualifiedName(pageId, key).toString(), DefaultValue.HOST_NAME));
      key = Preference.USE_DEFAULT_PORT;
    boolean useDefaultPort = preferencesStore.getBoolean(pageId == null ? key : new QualifiedName(pageId, key).toString(), DefaultValue.USE_DEFAULT_PORT);
    // With the default port on, a localhost host takes the Mailsnag port, which is -1 when none is
    // stored, and any other host takes -1. Without it, the stored port is read, falling back to
    // 2525.
    if(useDefaultPort)
    {
      if(cfg.isLocalhost())
      {
        smtpPort = new MailsnagPreferences().getPort();
      }
      else
      {
        smtpPort = DefaultValue.PORT;
      }
    }
    else
    {
      key = Preference.PORT;
      smtpPort = preferencesStore.getInt(pageId == null ? key : new QualifiedName(pageId, key).toString(), DefaultValue.DESIGNER_PORT);
    }

      key = Preference.ENCRYPTION_METHOD;
    // Plain valueOf, unlike the server path, so a stored name that is no EmailEncryption constant
    // throws IllegalArgumentException.
    smtpEncryptionMethod = EmailEncryption
        .valueOf(preferencesStore.get(pageId == null ? key : new QualifiedName(pageId, key).toString(),
            DefaultValue.ENCRYPTION_METHOD.toString()));

      key = Preference.USER;
    smtpUser = preferencesStore.get(pageId == null ? key : new QualifiedName(pageId, key).toString(), DefaultValue.USER);
      key = Preference.PASSWORD;
    smtpPassw = preferencesStore.get(pageId == null ? key : new QualifiedName(pageId, key).toString(), DefaultValue.PASSWORD);
      key = Preference.TEST_FROM;
    String testFrom = preferencesStore.get(pageId == null ? key : new QualifiedName(pageId, key).toString(), DefaultValue.EMAIL_FROM);
      key = Preference.TEST_TO;
    String testTo = preferencesStore.get(pageId == null ? key : new QualifiedName(pageId, key).toString(), DefaultValue.TEST_EMAIL_TO);
    // Both defaults are empty strings, so no timeout properties reach the mail session.
    String smtpConnectionTimeout = DefaultValue.CONNECTION_TIMEOUT;
    String smtpTimeout = DefaultValue.TIMEOUT;

    // Every designer setup is a test setup; together with a localhost host this makes
    // isTestEmailToLocalhost true.
    cfg.setTestEmail(true);
    cfg.setFrom(testFrom);
    cfg.setTo(testTo);
    cfg.setSmtpPort(smtpPort);
    cfg.setSmtpEncryptionMethod(smtpEncryptionMethod);
    cfg.setSmtpUser(smtpUser);
    cfg.setSmtpPassword(smtpPassw);
    cfg.setSmtpConnectionTimeout(smtpConnectionTimeout);
    cfg.setSmtpTimeout(smtpTimeout);
    return cfg;
  }

  /**
   * Reads each value from the system properties of the application configuration manager. Unlike
   * the designer path it sets no To address and leaves the test flag false.
   */
  @SuppressWarnings("deprecation")
  public static EmailSetupConfiguration getServerEmailSenderConfiguration() throws PersistencyException
  {
    EmailSetupConfiguration cfg = new EmailSetupConfiguration();
    IExternalDatabaseManager dbManager = ExternalDatabaseManagerFactory.getExternalDatabaseManager();
    IApplicationConfigurationManager appCfgManager = dbManager.getApplicationConfigurationManager();
    String smtpHost = appCfgManager.getSystemProp(EmailConstants.Property.HOST_NAME).getValue();
    int smtpPort = appCfgManager.getSystemProp(EmailConstants.Property.PORT).getIntValue();
    String smtpUser = appCfgManager.getSystemProp(EmailConstants.Property.USER).getValue();
    String smtpPassw = appCfgManager.getSystemProp(EmailConstants.Property.PASSWORD).getValue();
    // valueOfOrDefault catches any exception, including one from a null value, and then returns
    // NONE.
    EmailEncryption encryptionMethod = EmailEncryption.valueOfOrDefault(appCfgManager.getSystemProp(EmailConstants.Property.ENCRYPTION_METHOD).getValue());
    String smtpFrom = appCfgManager.getSystemProp(EmailConstants.Property.SENDER_ADDRESS).getValue();
    String smtpConnectionTimeout = "";
    String smtpTimeout = "";

    cfg.setSmtpServer(smtpHost);
    cfg.setSmtpPort(smtpPort);

    cfg.setSmtpUser(smtpUser);
    cfg.setSmtpPassword(smtpPassw);
    cfg.setSmtpEncryptionMethod(encryptionMethod);

    cfg.setFrom(smtpFrom);
    cfg.setSmtpConnectionTimeout(smtpConnectionTimeout);
    cfg.setSmtpTimeout(smtpTimeout);
    return cfg;
  }

}
