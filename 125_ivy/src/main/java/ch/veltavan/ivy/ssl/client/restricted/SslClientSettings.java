/*
 * Supplies SSL client settings suited to the running environment. The provider picks the Server
 * implementation in raw engine mode and the Designer implementation otherwise. Server prefixes
 * keys with "SSL.Client." and hands value lookups to the engine's SSL client settings. Designer
 * reads values from the Eclipse preferences of the current process model version's project.
 */
package ch.veltavan.ivy.ssl.client.restricted;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.style.EclipsePreferences;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.ssl.restricted.SslSettings;

import com.google.inject.ProvidedBy;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

/**
 * The injector asks Provider which subclass to build, so instance() returns either Server or
 * Designer.
 */
@ProvidedBy(SslClientSettings.Provider.class)
public abstract class SslClientSettings extends SslSettings
{
  public abstract String getPropertyName(String property);

  public boolean useSystemKeyStore()
  {
    return !useCustomKeyStore();
  }

  /**
   * @return the ssl-client-settings based on the running environment
   */
  public static SslClientSettings instance()
  {
    // The global injector must be set up before this is called.
    return DiCore.getGlobalInjector().getInstance(SslClientSettings.class);
  }

  @Singleton
  private static class Server extends SslClientSettings
  {
    @Inject
    private IConfiguration config;

    @Override
    public String getPropertyName(String property)
    {
      // For example, "TrustStore.File" becomes "SSL.Client.TrustStore.File".
      return "SSL.Client." + property;
    }

    public String getPropertyValue(String property)
    {
      // On the server this property always reads "false", whatever is configured.
      if ("EnableInsecureSSL".equals(property))
      {
        return Boolean.FALSE.toString();
      }
      // the keys of ivy.yaml (SSL.Client.TrustStore.File, ...) and their defaults, read as the engine's SSL settings read them
      return ch.veltavan.ivy.ssl.restricted.SslClientSettings.instance().getPropertyValue(property);
    }
  }

  @Singleton
  public static class Designer extends SslClientSettings
  {
    public static final String PREFERENCE_PAGE = "ch.veltavan.ivy.designer.process.ui.preferences.SslClientPreferencePage";

    @Override
    public String getPropertyName(String property)
    {
      // For example, "TrustStore.File" becomes "SSL_CLIENT_TrustStore.File".
      return "SSL_CLIENT_" + property;
    }

    public String getPropertyValue(String property)
    {
      IProcessModelVersion pmv = IProcessModelVersion.current();
      // With no current process model version, the preferences are created for a null project.
      IProject project = pmv == null ? null : pmv.getProject();
      EclipsePreferences prefs = EclipsePreferences.createIvyPrefsFor(project);
      QualifiedName qualifiedProperty = new QualifiedName(PREFERENCE_PAGE, getPropertyName(property));
      // If no preference is stored, the value falls back to the default for that property.
      return prefs.get(qualifiedProperty, getDefaultPropertyValue(property));
    }
  }

  @Singleton
  static class Provider extends AbstractDiBasedSingletonProvider<SslClientSettings>
  {
    public Class<? extends SslClientSettings> getImplementedBy()
    {
      // This is evaluated when the provider resolves the binding.
      return EngineMode.isRawEngine() ? Server.class : Designer.class;
    }
  }
}
