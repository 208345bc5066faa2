/*
 * Client SSL settings read by property name, with one subclass for each runtime. On the server,
 * names map to configuration keys (a legacy name where one exists, else "SSL.Client." plus the
 * name), and values come from the global IConfiguration. In the designer, names get the
 * "SSL_CLIENT_" prefix and values come from the current project's Eclipse preferences. Provider
 * picks the subclass from Advisor.isServer, and instance() fetches it from the global injector.
 * Missing values fall back to getDefaultPropertyValue, and Store wraps a configured key or trust
 * store file path.
 */
package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.property.legacy.LegacySystemPropertyNames;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyStringValue;
import ch.veltavan.ivy.components.style.EclipsePreferences;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.log.Logger;

import com.google.inject.ProvidedBy;

import java.io.File;
import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

/**
 * SSL config for ivy client.
 */
@ProvidedBy(SslClientSettings.Provider.class)
public abstract class SslClientSettings extends SslSettings
{
  protected static final ConfigKey CLIENT = ConfigKey.create("SSL").append("Client");

  private final IConfiguration config;

  /**
   * Leaves config null; Server and Designer both use this constructor and override
   * getPropertyValue, so they never read the field.
   */
  protected SslClientSettings()
  {
    this(null);
  }

  /**
   * @param config read by {@link #getPropertyValue(String)} under the name {@link #getPropertyName(String)} gives;
   *        unset keys take the default values
   */
  protected SslClientSettings(IConfiguration config)
  {
    this.config = config;
  }

  /**
   * Add prefix, depending on current context for the property
   */
  public abstract String getPropertyName(String property);
  
  /**
   * Registers the SSL client system properties with their defaults. Only the server registers them.
   */
  public void registerSystemProperties()
  {
  }

  @Override
  public String getPropertyValue(String property)
  {
    // Looks up the mapped name; an absent value takes the default for the unmapped property name.
    return config.get(getPropertyName(property)).orElseGet(() -> getDefaultPropertyValue(property));
  }

  /**
   * @return the ssl-client-settings based on the running environment
   */
  public static SslClientSettings instance()
  {
    // Returns whichever subclass Provider binds for the running environment.
    return DiCore.getGlobalInjector().getInstance(SslClientSettings.class);
  }

  public Store getKeyStore()
  {
    return new Store(getKeyStoreFile());
  }

  public Store getTrustStore()
  {
    return new Store(getTrustStoreFile());
  }

  /**
   * A key or trust store file as configured; relative paths resolve against the working directory.
   */
  public static class Store
  {
    private final String file;

    Store(String file)
    {
      this.file = file;
    }

    public Path getPath()
    {
      // For example, "configuration/keystore.jks" becomes that path under the working directory,
      // while getOriginalPath keeps it as configured; a null file throws NullPointerException.
      return Path.of(file).toAbsolutePath();
    }

    public Path getOriginalPath()
    {
      return Path.of(file);
    }
  }

  
  @Override
  public boolean useSystemKeyStore()
  {
    // The system key store is used exactly when the custom one is not, so no separate
    // UseSystemKeyStore value is read.
    return !useCustomKeyStore();
  }
  
  @Singleton
  private static class Server extends SslClientSettings
  {
    private static final Logger LOGGER = Logger.getClassLogger(SslSettings.class);
    private static final String NEW_KEY_STORE_PATH = "configuration/keystore.jks";
    private static final String OLD_KEY_STORE_PATH = "configuration/keystore";
    private static final String PROPERTY_PREFIX = "SSL.Client.";
  
    @Inject
    private IApplicationConfigurationManager applicationConfigurationManager;
  
    @Override
    public String getPropertyName(String property)
    {
      // e.g. "KeyStoreFile" becomes "SSL.Client.KeyStore.File", the key of ivy.yaml; names it has none for "SSL.Client.<name>".
      String name = LegacySystemPropertyNames.getLegacySystemPropertyName(property);
      return name != null ? name : PROPERTY_PREFIX + property;
    }

    @Override
    public String getDefaultPropertyValue(String property)
    {
      // ivy.yaml has no switch for the trust store: it is used when its file is there
      if ("UseCustomTrustStore".equals(property))
      {
        return Boolean.toString(new File(getTrustStoreFile()).exists());
      }
      return super.getDefaultPropertyValue(property);
    }

    @Override
    public String getPropertyValue(String property)
    {
      if ("EnableInsecureSSL".equals(property))
      {
        // Insecure SSL can never be enabled on the server; any configured value is ignored.
        return Boolean.FALSE.toString();
      }
      // Read from the configuration directly: the system properties are registered by nobody, so
      // getSystemProp would find none. Unset keys take the default values.
      return IConfiguration.instance().get(getPropertyName(property)).orElseGet(() -> getDefaultPropertyValue(property));
    }

    @Override
    public void registerSystemProperties()
    {
      registerSystemProperty("KeyPassword", UserInterfaceFormat.PASSWORD, "sslClientKeyPassword");
      registerSystemProperty("KeyStoreAlgorithm", UserInterfaceFormat.STRING, "sslClientKeyStoreAlgorithm");
      registerSystemProperty("KeyStoreFile", UserInterfaceFormat.STRING, "sslClientKeyStoreFile");
      // Runs right after KeyStoreFile is registered, because it reads and may rewrite that
      // property.
      checkPre51DefaultKeystore();
      registerSystemProperty("KeyStorePassword", UserInterfaceFormat.PASSWORD, "sslClientKeyStorePassword");
      registerSystemProperty("KeyStoreProvider", UserInterfaceFormat.STRING, "sslClientKeyStoreProvider");
      registerSystemProperty("KeyStoreType", UserInterfaceFormat.STRING, "sslClientKeyStoreType");
      registerSystemProperty("UseCustomKeyStore", UserInterfaceFormat.YES_NO, "sslClientUseCustomKeyStore");
      registerSystemProperty("TrustManagerClass", UserInterfaceFormat.STRING, "sslClientTrustManagerClass");
      registerSystemProperty("TrustStoreAlgorithm", UserInterfaceFormat.STRING, "sslClientTrustStoreAlgorithm");
      registerSystemProperty("TrustStoreFile", UserInterfaceFormat.STRING, "sslClientTrustStoreFile");
      registerSystemProperty("TrustStorePassword", UserInterfaceFormat.PASSWORD, "sslClientTrustStorePassword");
      registerSystemProperty("TrustStoreProvider", UserInterfaceFormat.STRING, "sslClientTrustStoreProvider");
      registerSystemProperty("TrustStoreType", UserInterfaceFormat.STRING, "sslClientTrustStoreType");
      registerSystemProperty("UseCustomTrustStore", UserInterfaceFormat.YES_NO, "sslClientUseCustomTrustStoreType");
      registerSystemProperty("UseSystemTrustStore", UserInterfaceFormat.YES_NO, "sslClientUseSystemTrustStoreType");
      
    }
  
    private void registerSystemProperty(String property, UserInterfaceFormat format, String descriptionReference)
    {
      // Registered under the same name that getPropertyValue reads, with the same default.
      String systemProperty = getPropertyName(property);
      SystemPropertyStringValue.build(systemProperty)
        .withDefaultValue(getDefaultPropertyValue(property))
        .withUserInterfaceFormat(format)
        .withDescriptionReference(descriptionReference)
        .toValue();
    }
  
    /**
     * Rewrites only when the value is exactly the old path, that file is missing and the new file
     * exists. Example: the value "configuration/keystore" with only configuration/keystore.jks on
     * disk becomes "configuration/keystore.jks", and a warning is logged.
     */
    private void checkPre51DefaultKeystore()
    {
      IProperty systemPropertyKeyStore = applicationConfigurationManager.getSystemProp(getPropertyName("KeyStoreFile"));
      String currentKeystorePath = systemPropertyKeyStore.getValue();
      if (!OLD_KEY_STORE_PATH.equals(currentKeystorePath))
      {
        return;
      }
      if (!new File(OLD_KEY_STORE_PATH).exists() && new File(NEW_KEY_STORE_PATH).exists())
      {
        systemPropertyKeyStore.setValue(NEW_KEY_STORE_PATH);
        // Doubled single quotes are MessageFormat escapes and print as single quotes around the
        // values.
        LOGGER.warn("The System Property ''{0}'' has been changed automatically from the not existing keystore ''{1}'' "
                + "to the existing keystore ''{2}''.", new Object[] { getPropertyName("KeyStoreFile"),
                OLD_KEY_STORE_PATH, NEW_KEY_STORE_PATH });
      }
    }
  }
  
  @Singleton
  public static class Designer extends SslClientSettings
  {
    /**
     * Used as the qualifier of every preference key read below.
     */
    public static final String PREFERENCE_PAGE = "ch.veltavan.ivy.designer.process.ui.preferences.SslClientPreferencePage";
    private static final String PROPERTY_PREFIX = "SSL_CLIENT_";
  
    @Override
    public String getPropertyName(String property)
    {
      return PROPERTY_PREFIX + property;
    }

    @Override
    public String getPropertyValue(String property)
    {
      IProcessModelVersion pmv = MetaData.getProcessModelVersion();
      // Outside a process model version the project is null, and createIvyPrefsFor receives null.
      IProject project =  pmv == null ? null : pmv.getProject();
      EclipsePreferences prefs = EclipsePreferences.createIvyPrefsFor(project);
      QualifiedName qualifiedProperty = new QualifiedName(PREFERENCE_PAGE, getPropertyName(property));
      // An absent preference takes the default for the unprefixed property name.
      return prefs.get(qualifiedProperty, getDefaultPropertyValue(property));
    }

    @Override
    public String getDefaultPropertyValue(String property)
    {
      if ("UseCustomTrustStore".equals(property))
      {
        // The designer uses the custom trust store by default even when its file is absent, unlike
        // the server, which checks for the file.
        return Boolean.TRUE.toString();
      }
      return super.getDefaultPropertyValue(property);
    }

    /**
     * Designer values live in preferences, so nothing is registered here.
     */
    @Override
    public void registerSystemProperties()
    {
    }
  }

  @Singleton
  static class Provider extends AbstractDiBasedSingletonProvider<SslClientSettings>
  {
    public Class<? extends SslClientSettings> getImplementedBy()
    {
      // Server when Advisor reports a server runtime, otherwise Designer.
      return Advisor.getAdvisor().isServer() ? Server.class : Designer.class;
    }
  }
}
