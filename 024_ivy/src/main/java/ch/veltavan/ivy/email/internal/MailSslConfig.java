/*
 * Supplies SSL settings for mail connections through two implementations, chosen when the Provider
 * is asked which class to inject. Server reads application system properties; Designer reads
 * Eclipse preferences of the current project, with defaults. Both map the three logical names
 * SslProtocol, KeyAlias and UseKey to their own keys and throw IllegalArgumentException for any
 * other name. Every value then passes through convertToSslValue, which turns the SslProtocol
 * encryption-method name into an SSL protocol string and returns the other values unchanged.
 */
package ch.veltavan.ivy.email.internal;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.style.EclipsePreferences;
import ch.veltavan.ivy.email.EmailConstants;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.ssl.restricted.AbstractPropertyBasedClientSslConfig;

import com.google.inject.ProvidedBy;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

@ProvidedBy(MailSslConfig.Provider.class)
public abstract class MailSslConfig extends AbstractPropertyBasedClientSslConfig
{
  @Singleton
  private static class Server extends MailSslConfig
  {
    @Inject
    private IApplicationConfigurationManager appConfigManager;

    @Override
    protected String getPropertyValue(String property)
    {
      String systemProperty;
      if ("SslProtocol".equals(property))
      {
        systemProperty = "EMail.Server.EncryptionMethod";
      }
      else if ("KeyAlias".equals(property))
      {
        systemProperty = "EMail.Server.SSL.KeyAlias";
      }
      else if ("UseKey".equals(property))
      {
        systemProperty = "EMail.Server.SSL.UseKey";
      }
      else
      {
        throw new IllegalArgumentException("Property " + property + " is not supported");
      }
      // The raw system property value is passed on; for SslProtocol it must be an EmailEncryption
      // constant name, or conversion fails.
      return convertToSslValue(appConfigManager.getSystemProp(systemProperty).getValue(), property);
    }

  }

  @Singleton
  private static class Designer extends MailSslConfig
  {
    @Override
    protected String getPropertyValue(String property)
    {
      String preferenceName;
      String defaultValue;
      if ("SslProtocol".equals(property))
      {
        preferenceName = "SMTP_ENCRYPTION_METHOD";
        // The defaults apply only when the preference is not set.
        defaultValue = EmailConstants.DefaultValue.ENCRYPTION_METHOD.name();
      }
      else if ("KeyAlias".equals(property))
      {
        preferenceName = "SMTP_SSL_KEY_ALIAS";
        defaultValue = "";
      }
      else if ("UseKey".equals(property))
      {
        preferenceName = "SMTP_SSL_USE_KEY";
        defaultValue = EmailConstants.DefaultValue.SSL_USE_KEY;
      }
      else
      {
        throw new IllegalArgumentException("Property " + property + " is not supported");
      }
      // When no process model version is available for the current request, a null project is
      // passed to the preference lookup.
      IProcessModelVersion pmv = MetaData.getProcessModelVersion();
      IProject project = pmv == null ? null : pmv.getProject();
      EclipsePreferences prefs = EclipsePreferences.createIvyPrefsFor(project);
      // Preferences are read under this fixed qualifier combined with the chosen preference name.
      QualifiedName qualifiedProperty = new QualifiedName(
              "ch.veltavan.ivy.designer.process.ui.preferences.EmailPreferencePage",
              preferenceName);
      String prefValue = prefs.get(qualifiedProperty, defaultValue);
      return convertToSslValue(prefValue, property);
    }

  }

  @Singleton
  public static class Provider extends AbstractDiBasedSingletonProvider<MailSslConfig>
  {
    @Override
    public Class<? extends MailSslConfig> getImplementedBy()
    {
      // The environment is checked on each call, so Server is bound on a server installation and
      // Designer otherwise.
      return Advisor.getAdvisor().isServer() ? Server.class : Designer.class;
    }
  }

  public String convertToSslValue(String value, String property)
  {
    if ("SslProtocol".equals(property))
    {
      // Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name that is not
      // a constant, and NullPointerException for null.
      return EmailConstants.EmailEncryption.valueOf(value).toSslProtocol();
    }
    return value;
  }
}
