/*
 * Declares the web server's system properties, each through a SystemProperty*Value builder ending
 * in toValue. registerSystemProperties runs the HTTP, HTTPS and AJP groups in that order and then
 * adds the context name. Defaults for the enabled flags and the HTTP port come from the
 * WebServerConfiguration given at construction. The HTTPS and AJP ports switch to alternative
 * defaults when free-port search is on. The nested SslKeystore chooses a keystore path from files
 * on disk, registers it as the default, and moves a property still on the old default path.
 * checkExists later reports whether the configured keystore file is present.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.ISystemPropertyProvider;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyBooleanValue;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyIntValue;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyStringValue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.log.Logger;

import java.io.File;

/**
 * Registers the HTTP, HTTPS and AJP system properties of the web server with their default values.
 */
public class WebserverProperties
{
  /**
   * Supplies the defaults that depend on the configuration: the enabled flags, the HTTP port and
   * the free-port-search switch.
   */
  private WebServerConfiguration config;
  /**
   * Used only to build the SslKeystore, which reads and may update the keystore property through
   * it.
   */
  private ISystemPropertyProvider sysPropProvider;

  WebserverProperties(WebServerConfiguration config, ISystemPropertyProvider sysPropProvider)
  {
    this.config = config;
    this.sysPropProvider = sysPropProvider;
  }

  /**
   * A PersistencyException from any group stops the sequence, so the groups after it are not
   * registered.
   */
  void registerSystemProperties() throws PersistencyException
  {
    registerHttpProperties();
    registerHttpsProperties();
    registerAjpProperties();
    // Registered last, with the default context name "ivy".
    SystemPropertyStringValue.build("WebServer.IvyContextName").withDefaultValue("ivy").toValue();
  }

  private void registerHttpsProperties() throws PersistencyException
  {
    SystemPropertyBooleanValue.build("WebServer.HTTPS.Enabled").withDefaultValue(config.isHttpsEnabled()).toValue();
    // With free-port search on, the default is 8444; with it off, the default is the
    // configuration's DEFAULT_HTTPS_PORT.
    int port = config.isSearchFreePorts() ? 8444 : WebServerConfiguration.DEFAULT_HTTPS_PORT;
    SystemPropertyIntValue.build("WebServer.HTTPS.Port").withDefaultValue(port).toValue();
    // Server properties
    SystemPropertyBooleanValue.build("WebServer.HTTPS.AllowTrace").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTPS.EmptySessionPath").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTPS.EnableLookups").toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.MaxPostSize").withDefaultValue(2097152).toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.MaxSavePostSize").withDefaultValue(4096).toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.ProxyName").toValue();
    // ProxyPort is a string property with a NUMBER user-interface format, unlike the other numeric
    // entries, which use SystemPropertyIntValue.
    SystemPropertyStringValue.build("WebServer.HTTPS.ProxyPort").withUserInterfaceFormat(UserInterfaceFormat.NUMBER).toValue();
    // Uses the fixed DEFAULT_HTTPS_PORT even when free-port search moves the HTTPS port default to
    // 8444. The HTTP and AJP groups do the same.
    SystemPropertyIntValue.build("WebServer.HTTPS.RedirectPort").withDefaultValue(WebServerConfiguration.DEFAULT_HTTPS_PORT).toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.URIEncoding").withDefaultValue("UTF-8").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTPS.UseBodyEncodingForURI").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTPS.UseIPVHosts").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTPS.XpoweredBy").toValue();

    // Connector properties
    SystemPropertyIntValue.build("WebServer.HTTPS.AcceptCount").withDefaultValue(1000).toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.Address").toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.BufferSize").withDefaultValue(2048).toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.CompressableMimeType").withDefaultValue("text/html,text/xml,text/plain").toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.Compression").withDefaultValue("off").toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.ConnectionLinger").withDefaultValue(-1).toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.ConnectionTimeout").withDefaultValue(60000).toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTPS.DisableUploadTimeout").withDefaultValue(true).toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.MaxHttpHeaderSize").withDefaultValue(8192).toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.MaxKeepAliveRequests").withDefaultValue(100).toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.MaxSpareThreads").withDefaultValue(50).toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.MaxThreads").withDefaultValue(200).toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.MinSpareThreads").withDefaultValue(4).toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.NoCompressionUserAgents").toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.RestrictedUserAgents").toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.Server").toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.SocketBuffer").withDefaultValue(9000).toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.Strategy").withDefaultValue("lf").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTPS.TcpNoDelay").withDefaultValue(true).toValue();
    SystemPropertyIntValue.build("WebServer.HTTPS.ThreadPriority").withDefaultValue(5).toValue();
    
    // SSL Properties
    SystemPropertyStringValue.build("WebServer.HTTPS.Algorithm").toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.ClientAuth").withDefaultValue("false").toValue();
    // The keystore file property is registered through SslKeystore rather than inline. Its default
    // depends on which keystore files exist, and a value left on the old default may be moved
    // right after registration.
    new SslKeystore(sysPropProvider).registerProperty();
    // Shown in the user interface with the PASSWORD format and given a default value, whereas
    // TruststorePass below has the same format but no default.
    SystemPropertyStringValue.build("WebServer.HTTPS.KeystorePass").withDefaultValue("changeit").withUserInterfaceFormat(UserInterfaceFormat.PASSWORD).toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.KeystoreType").toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.SslProtocol").withDefaultValue("TLS").toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.Ciphers").toValue(); 
    SystemPropertyStringValue.build("WebServer.HTTPS.KeyAlias").toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.TruststoreFile").toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.TruststorePass").withUserInterfaceFormat(UserInterfaceFormat.PASSWORD).toValue();
    SystemPropertyStringValue.build("WebServer.HTTPS.TruststoreType").toValue();
  }

  private void registerHttpProperties() throws PersistencyException
  {
    // Both the enabled flag and the port come straight from the configuration. Unlike HTTPS and
    // AJP, the port default here does not depend on free-port search.
    SystemPropertyBooleanValue.build("WebServer.HTTP.Enabled").withDefaultValue(config.isHttpEnabled()).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.Port").withDefaultValue(config.getHttpPort()).toValue();
    // Server properties
    SystemPropertyBooleanValue.build("WebServer.HTTP.AllowTrace").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTP.EmptySessionPath").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTP.EnableLookups").toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.MaxPostSize").withDefaultValue(2097152).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.MaxSavePostSize").withDefaultValue(4096).toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.ProxyName").toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.ProxyPort").withUserInterfaceFormat(UserInterfaceFormat.NUMBER).toValue();
    // HTTP redirects point at the default HTTPS port, not at the HTTP port registered above.
    SystemPropertyIntValue.build("WebServer.HTTP.RedirectPort").withDefaultValue(WebServerConfiguration.DEFAULT_HTTPS_PORT).toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.URIEncoding").withDefaultValue("UTF-8").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTP.UseBodyEncodingForURI").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTP.UseIPVHosts").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTP.XpoweredBy").toValue();

    // Connector properties
    SystemPropertyIntValue.build("WebServer.HTTP.AcceptCount").withDefaultValue(100).toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.Address").toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.BufferSize").withDefaultValue(2048).toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.CompressableMimeType").withDefaultValue("text/html,text/xml,text/plain").toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.Compression").withDefaultValue("off").toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.ConnectionLinger").withDefaultValue(-1).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.ConnectionTimeout").withDefaultValue(60000).toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTP.DisableUploadTimeout").withDefaultValue(true).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.MaxHttpHeaderSize").withDefaultValue(8192).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.MaxKeepAliveRequests").withDefaultValue(100).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.MaxSpareThreads").withDefaultValue(50).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.MaxThreads").withDefaultValue(200).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.MinSpareThreads").withDefaultValue(4).toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.NoCompressionUserAgents").toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.RestrictedUserAgents").toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.Server").toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.SocketBuffer").withDefaultValue(9000).toValue();
    SystemPropertyStringValue.build("WebServer.HTTP.Strategy").withDefaultValue("lf").toValue();
    SystemPropertyBooleanValue.build("WebServer.HTTP.TcpNoDelay").withDefaultValue(true).toValue();
    SystemPropertyIntValue.build("WebServer.HTTP.ThreadPriority").withDefaultValue(5).toValue();
  }
  
  private void registerAjpProperties() throws PersistencyException
  {
    // Only the enabled flag comes from the configuration. The port default is 8010 when searching
    // for free ports and 8009 otherwise.
    SystemPropertyBooleanValue.build("WebServer.AJP.Enabled").withDefaultValue(config.isAjpEnabled()).toValue();
    int port = config.isSearchFreePorts() ? 8010 : 8009;
    SystemPropertyIntValue.build("WebServer.AJP.Port").withDefaultValue(port).toValue();
    
    // Server properties
    SystemPropertyBooleanValue.build("WebServer.AJP.AllowTrace").toValue();
    SystemPropertyBooleanValue.build("WebServer.AJP.EmptySessionPath").toValue();
    SystemPropertyBooleanValue.build("WebServer.AJP.EnableLookups").toValue();
    SystemPropertyIntValue.build("WebServer.AJP.MaxPostSize").withDefaultValue(2097152).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.MaxSavePostSize").withDefaultValue(4096).toValue();
    SystemPropertyStringValue.build("WebServer.AJP.ProxyName").toValue();
    SystemPropertyStringValue.build("WebServer.AJP.ProxyPort").withUserInterfaceFormat(UserInterfaceFormat.NUMBER).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.RedirectPort").withDefaultValue(WebServerConfiguration.DEFAULT_HTTPS_PORT).toValue();
    SystemPropertyStringValue.build("WebServer.AJP.URIEncoding").withDefaultValue("UTF-8").toValue();
    SystemPropertyBooleanValue.build("WebServer.AJP.UseBodyEncodingForURI").toValue();
    SystemPropertyBooleanValue.build("WebServer.AJP.UseIPVHosts").toValue();
    SystemPropertyBooleanValue.build("WebServer.AJP.XpoweredBy").toValue();

    // Connector properties
    SystemPropertyStringValue.build("WebServer.AJP.Address").toValue();
    SystemPropertyIntValue.build("WebServer.AJP.BackLog").withDefaultValue(100).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.BufferSize").withDefaultValue(2048).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.ConnectionTimeout").withDefaultValue(60000).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.MaxSpareThreads").withDefaultValue(50).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.MaxThreads").withDefaultValue(200).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.MinSpareThreads").withDefaultValue(4).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.PacketSize").withDefaultValue(8192).toValue();
    SystemPropertyBooleanValue.build("WebServer.AJP.TcpNoDelay").withDefaultValue(true).toValue();
    SystemPropertyIntValue.build("WebServer.AJP.ThreadPriority").withDefaultValue(5).toValue();
    SystemPropertyBooleanValue.build("WebServer.AJP.TomcatAuthentication").toValue();
  }
  
  /**
   * Handles the HTTPS keystore file property: choosing its default, moving an outdated value, and
   * checking that the configured file exists. Public, so it can be built with any property
   * provider.
   */
  public static class SslKeystore
  {
    private static final String WEB_SERVER_HTTPS_KEYSTORE_FILE = "WebServer.HTTPS.KeystoreFile";
    private static final String OLD_DEFAULT_KEY_STORE_PATH = "configuration/keystore";
    /**
     * Logs under the package logger of WebServerBasic, not of this class.
     */
    private static final Logger LOGGER = Logger.getPackageLogger(WebServerBasic.class);
    private ISystemPropertyProvider propertyProvider;

    public SslKeystore(ISystemPropertyProvider propertyProvider)
    {
      this.propertyProvider = propertyProvider;
    }

    /**
     * The move check runs after registration. It reads the property back through the provider and
     * compares its current value with the old default, so it only takes effect for a value already
     * stored.
     */
    void registerProperty()
    {
      String keystore = getKeyStorePath();
      SystemPropertyStringValue.build(WEB_SERVER_HTTPS_KEYSTORE_FILE).withDefaultValue(keystore).toValue();
      checkPre51DefaultKeystore(keystore);
    }

    /**
     * Tries three paths relative to the working directory, in order, and returns the first that
     * exists as a file or directory. If none exists, it falls back to the first candidate. For
     * example, if only "config/shared/keystore.jks" exists, that path is returned. If none of the
     * three exists, "configuration/keystore.jks" is returned even though it is missing.
     */
    private static String getKeyStorePath()
    {
      String keystore = "configuration/keystore.jks";
      if (!new File(keystore).exists())
      {
        keystore = "config/shared/keystore.jks";
        if (!new File(keystore).exists())
        {
          keystore = "../Server/config/shared/keystore.jks";
          if (!new File(keystore).exists())
          {
            keystore = "configuration/keystore.jks";
          }
        }
      }
      return keystore;
    }

    /**
     * If the keystore property still points to the old default "configuration/keystore", which does not exist,
     * switches it to the given keystore, provided that one exists.
     * 
     * @param newKeyStore
     */
    public void checkPre51DefaultKeystore(String newKeyStore)
    {
      IProperty systemPropertyKeyStore = propertyProvider.getSystemProp(WEB_SERVER_HTTPS_KEYSTORE_FILE);
      String currentKeyStore = systemPropertyKeyStore.getValue();
      // Only an exact match with the old default triggers a change. Calling equals on the constant
      // also covers a null current value, which returns here.
      if (!OLD_DEFAULT_KEY_STORE_PATH.equals(currentKeyStore))
      {
        return;
      }

      // update the property to newKeyStore if the old default does not exist
      if (!new File(OLD_DEFAULT_KEY_STORE_PATH).exists() && new File(newKeyStore).exists())
      {
        systemPropertyKeyStore.setValue(newKeyStore);
        // The log entry records which property was changed and from which path to which, since the
        // change happens without user action.
        LOGGER.info("The System Property ''{0}'' has been changed automatically from the not existing keystore ''{1}'' to the existing keystore ''{2}''.", new Object[]{WEB_SERVER_HTTPS_KEYSTORE_FILE, OLD_DEFAULT_KEY_STORE_PATH, newKeyStore});
      }
    }
    
    /**
     * Checks the stored value, which a user may have changed, rather than the registered default.
     * It returns false with a warning if that path does not exist, and true otherwise.
     */
    boolean checkExists()
    {
      String keystorePath = propertyProvider.getSystemProp(WEB_SERVER_HTTPS_KEYSTORE_FILE).getValue();
      if (!new File(keystorePath).exists())
      {
        LOGGER.warn("Could not start HTTPS connector: Keystore ''{0}'' does not exists." +
            "Configure the location of the keystore by modifying the System Property ''{1}''.",
            new Object[]{keystorePath, WEB_SERVER_HTTPS_KEYSTORE_FILE});
        return false;
      }
      return true;
    }
  }
}
