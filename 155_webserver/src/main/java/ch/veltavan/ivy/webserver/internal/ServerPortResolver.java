/*
 * Maps a server name and protocol to the port the server is reached on. Ports listed in the
 * WebServer.WellKnownServerPorts system property take priority; other ports are learned from
 * incoming requests. A local host name also registers the usual aliases of the local machine.
 * Configured ports apply only after start has run, and until then only learned ports are found.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.property.restricted.SystemPropertyStringValue;
import ch.veltavan.ivy.htmldialog.request.IServerPortResolver;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.net.NetworkUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("nls")
public class ServerPortResolver implements IServerPortResolver
{
  static final String SERVER_PORT_SYSTEM_PROPERTY_NAME = "WebServer.WellKnownServerPorts";
  private static final Logger LOGGER = Logger.getPackageLogger(ServerPortResolver.class);
  private static final String LOCALHOST_ADDRESS = "127.0.0.1";
  /**
   * The binding in start replaces this map as a whole. Being volatile, it lets readers see the new
   * map without locking.
   */
  private volatile Map<Pair<String, String>, Integer> systemPropertyServerPorts = Collections.emptyMap();
  /**
   * Filled by addServerPort and read by getServerPort without locking.
   */
  private Map<Pair<String, String>, Integer> dynamicServerPorts = new ConcurrentHashMap<>(); 
  private String localHostAddress;
  private String localHostName;
  private String localSimpleHostName;

  public ServerPortResolver()
  {
    try
    {
      localHostAddress = InetAddress.getLocalHost().getHostAddress();
      localHostName = NetworkUtil.getLocalHostName();
      localSimpleHostName = NetworkUtil.getLocalHostNameWithoutDomain();
    }
    catch (UnknownHostException ex)
    {
      LOGGER.warn("Could not resolve local host name", ex);
    }
  }

  public int getServerPort(String serverName, String protocol) throws PersistencyException
  {
    Pair<String, String> key = Pair.of(serverName, protocol);
    Integer systemPropertyPort = systemPropertyServerPorts.get(key);
    if (systemPropertyPort != null)
    {
      return systemPropertyPort;
    }
    Integer dynamicPort = dynamicServerPorts.get(key);
    if (dynamicPort != null)
    {
      return dynamicPort;
    }
    // -1 means the port is neither configured nor learned.
    return -1;
  }

  /**
   * Parses a comma-separated list of server:protocol=port entries. For example, web:https=8443,
   * web:http=8080 maps (web, https) to 8443 and (web, http) to 8080. A blank value yields an empty
   * map.
   */
  private static Map<Pair<String, String>, Integer> convertToServerPorts(String serverPortConfigurations) throws PersistencyException
  {
    if (StringUtils.isBlank(serverPortConfigurations))
    {
      return Collections.emptyMap();
    }
    Map<Pair<String, String>, Integer> serverPorts = new HashMap<>();
    for (String serverPortConfig : serverPortConfigurations.split(","))
    {
      addServerPortToMap(serverPortConfig, serverPorts);
    }
    return serverPorts;
  }

  private static void addServerPortToMap(String serverPortConfig, Map<Pair<String, String>, Integer> serverPorts)
  {
    // The entry is split at the first '=' and then at the first ':' of the server part. Malformed
    // entries are logged and skipped without affecting the rest.
    int pos = serverPortConfig.indexOf('=');
    if (pos < 0)
    {
      LOGGER.warn("Wrong server port configuration format. Missing port in ''{0}''", new Object[]{serverPortConfig});
      return;
    }
    String server = serverPortConfig.substring(0, pos).trim();
    String port = serverPortConfig.substring(pos + 1).trim();
    pos = server.indexOf(':');
    if (pos < 0)
    {
      LOGGER.warn("Wrong server port configuration format. Missing protocol in ''{0}''", new Object[]{serverPortConfig});
      return;
    }
    String protocol = server.substring(pos + 1).trim();
    server = server.substring(0, pos).trim();
    try
    {
      int parsedPort = Integer.parseInt(port);
      serverPorts.put(Pair.of(server, protocol), parsedPort);
    }
    catch (NumberFormatException ex)
    {
      LOGGER.warn("Wrong server port configuration format. Port number is not a number in ''{0}''", new Object[]{serverPortConfig});
    }
  }
  
  public void addServerPort(HttpServletRequest request)
  {
    addServerPort(request.getServerName(), request.getScheme(), request.getServerPort());
  }

  public void addServerPort(String serverName, String protocol, int port)
  {
    // Aliases are registered only the first time a name and protocol pair is seen. A later port
    // for the same pair still overwrites the stored one.
    boolean wasNotYetRegistered = registerServerPort(serverName, protocol, port);
    if (wasNotYetRegistered && isLocalServerName(serverName))
    {
      registerServerPort("localhost", protocol, port);
      registerServerPort(LOCALHOST_ADDRESS, protocol, port);
      if (localHostAddress != null)
      {
        registerServerPort(localHostAddress, protocol, port);
      }
      if (localHostName != null)
      {
        registerServerPort(localHostName, protocol, port);
      }
      if (localSimpleHostName != null)
      {
        registerServerPort(localSimpleHostName, protocol, port);
      }
    }
  }
  
  private boolean registerServerPort(String serverName, String protocol, int port)
  {
    Pair<String, String> key = Pair.of(serverName, protocol);
    // put returns the previous port, so null means the pair was new.
    if (dynamicServerPorts.put(key, port) == null)
    {
      return true;
    }
    return false;
  }

  private boolean isLocalServerName(String serverName)
  {
    // equals with a null field is false, so unresolved local names never match.
    if (serverName.equals("localhost") || serverName.equals(LOCALHOST_ADDRESS) || serverName.equals(localHostAddress) ||
            serverName.equals(localHostName) || serverName.equals(localSimpleHostName))
    {
      return true;
    }
    return false;
  }

  public void start(IProgressMonitor monitor) throws PersistencyException
  {
    // bindTo hands the property value to the lambda, which replaces the configured map with its
    // parsed form.
    SystemPropertyStringValue.build(SERVER_PORT_SYSTEM_PROPERTY_NAME)
            .toValue()
            .bindTo(value -> systemPropertyServerPorts = convertToServerPorts(value));
  }
}
