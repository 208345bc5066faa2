/*
 * Builds the HTTP and HTTPS connectors while it is being constructed and adds them straight to the
 * Tomcat service. Each connector is gated by a WebServerConfiguration flag and by a
 * "Connector.HTTP." or "Connector.HTTPS." Enabled property. Its remaining properties under that
 * prefix are copied onto the connector by Tomcat introspection, and for HTTPS the SslHostConfig
 * sub-keys go onto the first SSLHostConfig. After Tomcat has started, checkStarted looks for
 * connectors in the FAILED state. If free-port search is on, it retries them on new ports for up
 * to three rounds before throwing ServiceException.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.log.Logger;
import ch.veltavan.util.net.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.util.IntrospectionUtils;
import org.apache.tomcat.util.net.SSLHostConfig;

class WebServerConnectors
{

 private static final Logger LOGGER = Logger.getPackageLogger(WebServer.class);

 private final WebServerConfiguration config;
 private final Tomcat tomcat;

 /**
  * This key lies under the HTTPS prefix, so the generic pass also sees it as keystoreFile.
  */
 private static final String WEB_SERVER_HTTPS_KEYSTORE_FILE = "Connector.HTTPS.KeystoreFile";

 /**
  * These suffixes are handled explicitly in addConnector and are left out of the generic property
  * copy.
  */
 private static final Set<String> IGNORED_PROPERTIES = Set.of(PropertyPart.ENABLED, PropertyPart.ADDRESS,
         PropertyPart.PORT);

 private static final int MAX_CONNECTION_RETRY = 3;

 WebServerConnectors(WebServerConfiguration config, Tomcat tomcat)
 {
  this.config = config;
  this.tomcat = tomcat;
  // Both connectors use HTTP/1.1; only the SSL flag differs.
  addConnector("HTTP/1.1", config.getHttpPort(), config.isHttpEnabled(), false);
  addConnector("HTTP/1.1", config.getHttpsPort(), config.isHttpsEnabled(), true);
 }

 private void addConnector(String protocol, int port, boolean enable, boolean isSSL)
 {
  if (!enable)
  {
   return;
  }
  String protocolPropertyKey = getPropertyKey(isSSL);
  String propertyBaseKey = getConfigurationPropertyBaseKey(protocolPropertyKey);
  // Both gates must be true: the enable argument from WebServerConfiguration and the Enabled
  // property for the connector.
  if (!(boolean) IConfiguration.instance().getOrDefault(propertyBaseKey + PropertyPart.ENABLED, boolean.class))
  {
   return;
  }

  File keystore = null;
  if (isSSL)
  {
   // A relative path is resolved against the file access root, so "config/keystore.p12" becomes
   // <root>/config/keystore.p12.
   keystore = new File(IConfiguration.instance().getOrDefault(WEB_SERVER_HTTPS_KEYSTORE_FILE));
   if (!keystore.isAbsolute())
   {
    keystore = IFileAccess.instance().root().resolve(keystore.getPath()).toFile();
   }
   // A missing keystore skips only the HTTPS connector, with a warning; HTTP is unaffected.
   if (!keystore.exists())
   {
    LOGGER.warn(
            "Could not start HTTPS connector: Keystore ''{0}'' does not exists."
                    + "Configure the location of the keystore by modifying the System Property ''{1}''.",
            new Object[] { keystore.getPath(), WEB_SERVER_HTTPS_KEYSTORE_FILE });
    return;
   }
  }

  // The port is taken from the configuration unless a random port is requested.
  if (port <= 0 && !config.isTomcatRandomPort())
  {
   // A positive port argument is kept. With port 0 and no random port requested,
   // Connector.HTTP.Port or Connector.HTTPS.Port is used. With a random port requested, the value
   // of 0 or less stays.
   port = (int) IConfiguration.instance().getOrDefault(propertyBaseKey + PropertyPart.PORT, int.class);
  }

  Connector connector = new Connector(protocol);
  connector.setPort(port);

  // The host name is resolved to its IP text; an unknown host aborts construction with a
  // RuntimeException.
  String address = IConfiguration.instance().getOrDefault(propertyBaseKey + PropertyPart.ADDRESS);
  if (StringUtils.isNotBlank(address))
  {
   try
   {
    // resolve host from address
    connector.setProperty("address", InetAddress.getByName(address).getHostAddress());
   }
   catch (UnknownHostException ex)
   {
    throw new RuntimeException(ex);
   }
  }

  if (isSSL)
  {
   // Setting the scheme to https is what makes registerServerPorts ignore this connector.
   connector.setScheme("https");
   connector.setSecure(isSSL);
   connector.setProperty("SSLEnabled", "true");
  }

  // Runs after the SSL settings, so configured properties can still override them.
  setConnectorProperties(connector, getPropertiesFor(propertyBaseKey));

  if (isSSL)
  {
   // The generic pass sets the raw keystore path; replace it with the path that was checked above.
   setConnectorProperty(connector, "keystoreFile", keystore.getAbsolutePath());
   Map<String, String> hostConfigs = getSslHostConfigs(propertyBaseKey);
   // Uses the first SSLHostConfig of the protocol handler; get fails if there is none.
   SSLHostConfig hostConfig = getSslHostConfig(connector).get();
   setSslHostConfigs(hostConfigs, hostConfig);
  }

  // Connectors added here start together with the Tomcat service.
  tomcat.getService().addConnector(connector);
 }

 /**
  * For example, "HTTPS" gives "Connector.HTTPS.".
  */
 private static String getConfigurationPropertyBaseKey(String propertyKey)
 {
  return "Connector." + propertyKey + ".";
 }

 private static String getPropertyKey(boolean isSSL)
 {
  return isSSL ? "HTTPS" : "HTTP";
 }

 /**
  * With the prefix "Connector.HTTP.", the key Connector.HTTP.MaxThreads becomes maxThreads, and
  * Connector.HTTP.Port is dropped. Connector.HTTPS.SslHostConfig.Protocols under the HTTPS prefix
  * becomes sslHostConfig.Protocols and is dropped for its dot. If two keys uncapitalize to the
  * same name, toMap throws IllegalStateException.
  */
 public static Map<String, String> getPropertiesFor(String propertyPrefix)
 {
  IConfiguration configuration = IConfiguration.instance();
  Set<String> names = configuration.getKeys(propertyPrefix);
  return names.stream()
          // get the property
          .map(key -> configuration.getProperty(key).get())
          // remove excluded properties
          .filter(p -> !IGNORED_PROPERTIES.contains(p.key().substring(propertyPrefix.length())))
          // export properties into key/value pair
          .map(p -> Map.entry(StringUtils.uncapitalize(p.key().substring(propertyPrefix.length())), p.value()))
          // exclude nested properties with .
          .filter(e -> !e.getKey().contains("."))
          .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
 }

 private void setConnectorProperties(Connector connector, Map<String, String> properties)
 {
  properties.forEach((key, value) -> setConnectorProperty(connector, key, value));
 }

 /**
  * Try to set the given property to the connector.
  * Just set the new value if it is not empty and the initial value is different to the new one.
  *
  * @param connector
  * @param name
  * @param value
  */
 private void setConnectorProperty(Connector connector, String name, String value)
 {
  // Null and empty values are skipped. The current value is compared as a string, so configuring
  // "200" where the connector already reports 200 changes nothing.
  if (StringUtils.isEmpty(value))
  {
   return;
  }

  Object defaultValue = Objects.toString(IntrospectionUtils.getProperty(connector, name), null);
  if (Objects.equals(value, defaultValue))
  {
   LOGGER.debug("Not changing property ''{1}'' of tomcat connector ''{2}'' because initial value is same as configured value ''{0}''", value, name, connector.getProtocol());
   return;
  }
  // setProperty returns false when no matching property exists; that only logs a warning, and the
  // remaining properties are still applied.
  boolean successful = IntrospectionUtils.setProperty(connector, name, value);
  if (successful)
  {
   LOGGER.info("Setting value ''{0}'' to property ''{1}'' of tomcat connector ''{2}'' initial value was ''{3}''", value, name, connector.getProtocol(), defaultValue);
  }
  else
  {
   LOGGER
           .warn("Could not set value ''{0}'' to property ''{1}'' of tomcat connector ''{2}'' initial value was ''{3}''", value, name, connector.getProtocol(), defaultValue);
  }
 }

 private void setSslHostConfigs(Map<String, String> hostConfigs, SSLHostConfig hostConfig)
 {
  hostConfigs.entrySet().stream().forEach(et -> setSslHostConfigProperty(hostConfig, et.getKey(), et.getValue()));
 }

 /**
  * Connector.HTTPS.SslHostConfig.CertificateVerification becomes certificateVerification. Nested
  * names are not filtered here.
  */
 private Map<String, String> getSslHostConfigs(String propertyBaseKey)
 {
  String sslHostBase = propertyBaseKey + "SslHostConfig.";
  IConfiguration configuration = IConfiguration.instance();
  Set<String> sslConfigKeys = configuration.getKeys(sslHostBase);
  return sslConfigKeys.stream()
          // get the property
          .map(key -> configuration.getProperty(key).get())
          .collect(Collectors.toMap(p -> StringUtils.uncapitalize(p.key().substring(sslHostBase.length())), Property::value));
 }


 /**
  * Same rules as setConnectorProperty, applied to the SSL host config.
  */
 private void setSslHostConfigProperty(SSLHostConfig sslConfig, String name, String value)
 {
  if (StringUtils.isEmpty(value))
  {
   return;
  }

  Object defaultValue = Objects.toString(IntrospectionUtils.getProperty(sslConfig, name), null);
  if (Objects.equals(value, defaultValue))
  {
   LOGGER.debug("Ignoring default SSLHostConfig property ''{1}'' because initial value is same as configured value ''{0}''", value, name);
   return;
  }
  boolean successful = IntrospectionUtils.setProperty(sslConfig, name, value);
  if (successful)
  {
   LOGGER.info("Setting value ''{0}'' to SSLHostConfig property ''{1}''. The initial value was ''{2}''", value, name, defaultValue);
  }
  else
  {
   LOGGER
           .warn("Could not set value ''{0}'' to SSLHostConfig property ''{1}''. The initial value was ''{2}''", value, name, defaultValue);
  }
 }

 private Optional<SSLHostConfig> getSslHostConfig(Connector connector)
 {
  return Arrays.stream(connector.getProtocolHandler().findSslHostConfigs()).findFirst();
 }

 /**
  * Must be called after Tomcat has started, because only then can a connector be in the FAILED
  * state.
  */
 public void checkStarted()
 {
  Connector failedConnector = getFailedConnector();
  if (failedConnector == null)
  {
   return;
  }
  if (config.isSearchFreePorts())
  {
   tryRestartFailedConnectors();
   failedConnector = getFailedConnector();
  }
  if (failedConnector != null)
  {
   throw new ServiceException("Could not start " + failedConnector.getProtocol() +
           " connector on port " +
           failedConnector.getPort() + ", maybe already bound. The root cause can be found in the log.");
  }
 }

 private void tryRestartFailedConnectors()
 {
  // Each round restarts every connector that is still failed; there are at most three rounds even
  // if connectors keep failing.
  int counter = MAX_CONNECTION_RETRY;
  while (hasFailedConnectors() && counter > 0)
  {
   restartFailedConnectors();
   counter--;
  }
 }

 private void restartFailedConnectors()
 {
  failedConnectors().forEach(WebServerConnectors::restartConnectorWithNewFreePort);
 }

 private static void restartConnectorWithNewFreePort(Connector connector)
 {
  try
  {
   String protocolPropertyKey = getPropertyKey(connector.getSecure());
   if (protocolPropertyKey != null)
   {
    // The connector is stopped, moved to the free port returned by NetworkUtil and started again.
    // Errors are swallowed, so the connector stays failed and the next round or checkStarted sees
    // it.
    int connectorPort = NetworkUtil.findFreePort(connector.getPort(), 100);
    connector.stop();
    connector.setPort(connectorPort);
    connector.start();
   }
  }
  catch (LifecycleException | IOException e)
  {
   // ignore
  }
 }

 private boolean hasFailedConnectors()
 {
  if (failedConnectors().count() > 0)
  {
   return true;
  }
  return false;
 }

 private Connector getFailedConnector()
 {
  return failedConnectors().findAny().orElse(null);
 }

 private Stream<Connector> failedConnectors()
 {
  // Rebuilt on each call, so every check reads the current connector states.
  return Arrays.stream(tomcat.getService().findConnectors())
          .filter(c -> c.getState() == LifecycleState.FAILED);
 }

 /**
  * Key suffixes appended to the "Connector.HTTP." or "Connector.HTTPS." base key.
  */
 private interface PropertyPart
 {
  String ENABLED = "Enabled";
  String ADDRESS = "Address";
  String PORT = "Port";
 }
}
