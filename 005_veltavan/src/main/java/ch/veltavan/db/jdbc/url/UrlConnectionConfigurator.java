/*
 * Maps between flat connection properties and a JDBC URL in one of six layouts chosen by Kind.
 * getDatabaseConnectionConfiguration assembles the URL from the properties,
 * getDatabaseConnectionProperties(configuration) parses a URL back with the patterns below, and
 * the no-argument variant lists the properties a form uses. A configurator from the constructor
 * has no driver or subprotocol; forDriver returns a bound copy whose subprotocol goes into built
 * URLs.
 */
package ch.veltavan.db.jdbc.url;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds and parses the connection URL of a driver in one of the common forms.
 */
final class UrlConnectionConfigurator implements ConnectionConfigurator
{
  enum Kind
  {
    URL, SERVER, MICROSOFT, ORACLE, FILE, DATABASE_NAME
  }

  private static final Pattern SERVER = Pattern.compile("jdbc:[^/]+://([^:/;?]+)(?::(\\d+))?(?:/([^;?]*))?.*");
  private static final Pattern MICROSOFT = Pattern.compile("jdbc:[^/]+://([^:/;?]+)(?::(\\d+))?(?:.*?;databaseName=([^;]*))?.*",
          Pattern.CASE_INSENSITIVE);
  private static final Pattern ORACLE_SID = Pattern.compile("jdbc:oracle:[^:@]+:@([^:/]+)(?::(\\d+))?:([^/]+)");
  /**
   * The service form starts with @// and ends with /serviceName, e.g.
   * jdbc:oracle:thin:@//dbhost:1521/svc gives service svc.
   */
  private static final Pattern ORACLE_SERVICE = Pattern.compile("jdbc:oracle:[^:@]+:@//([^:/]+)(?::(\\d+))?/(.+)");

  private final Kind kind;
  /**
   * Null for the URL, FILE and DATABASE_NAME forms; the server forms use it when no port property
   * is set.
   */
  private final String defaultPort;
  private final String driverName;
  private final String subProtocol;

  UrlConnectionConfigurator(Kind kind, String defaultPort)
  {
    this(kind, defaultPort, null, null);
  }

  private UrlConnectionConfigurator(Kind kind, String defaultPort, String driverName, String subProtocol)
  {
    this.kind = kind;
    this.defaultPort = defaultPort;
    this.driverName = driverName;
    this.subProtocol = subProtocol;
  }

  /**
   * Returns a new instance rather than changing this one, so one unbound configurator can be bound
   * to several drivers.
   */
  UrlConnectionConfigurator forDriver(String newDriverName, String newSubProtocol)
  {
    return new UrlConnectionConfigurator(kind, defaultPort, newDriverName, newSubProtocol);
  }

  @Override
  public List<ConnectionProperty> getDatabaseConnectionProperties()
  {
    List<ConnectionProperty> properties = new ArrayList<>();
    switch (kind)
    {
      case URL -> {
        properties.add(ConnectionProperty.DRIVER_NAME);
        properties.add(ConnectionProperty.CONNECTION_URL);
      }
      case SERVER, MICROSOFT -> {
        properties.add(ConnectionProperty.HOST);
        properties.add(ConnectionProperty.PORT);
        properties.add(ConnectionProperty.DB_NAME);
      }
      case ORACLE -> {
        properties.add(ConnectionProperty.HOST);
        properties.add(ConnectionProperty.PORT);
        properties.add(ConnectionProperty.ORACLE_SERVICE_ID);
        properties.add(ConnectionProperty.ORACLE_SERVICE_NAME);
      }
      case FILE -> properties.add(ConnectionProperty.FILE_NAME);
      case DATABASE_NAME -> properties.add(ConnectionProperty.DB_NAME);
    }
    Collections.addAll(properties, ConnectionConfiguratorFacade.credentials());
    return properties;
  }

  @Override
  public Map<ConnectionProperty, String> getDatabaseConnectionProperties(DatabaseConnectionConfiguration configuration)
  {
    Map<ConnectionProperty, String> properties = new EnumMap<>(ConnectionProperty.class);
    // A missing URL is parsed as the empty string; the server and Oracle patterns then do not
    // match, while the FILE and DATABASE_NAME forms store an empty value.
    String url = configuration.getConnectionUrl() == null ? "" : configuration.getConnectionUrl();
    switch (kind)
    {
      case URL -> {
        put(properties, ConnectionProperty.DRIVER_NAME, configuration.getDriverName());
        put(properties, ConnectionProperty.CONNECTION_URL, url);
      }
      case SERVER -> parseServer(SERVER.matcher(url), properties);
      case MICROSOFT -> parseServer(MICROSOFT.matcher(url), properties);
      case ORACLE -> {
        Matcher service = ORACLE_SERVICE.matcher(url);
        Matcher sid = ORACLE_SID.matcher(url);
        // The service form is tried first; a URL matching neither form leaves host, port and both
        // Oracle keys unset.
        if (service.matches())
        {
          put(properties, ConnectionProperty.HOST, service.group(1));
          put(properties, ConnectionProperty.PORT, service.group(2));
          put(properties, ConnectionProperty.ORACLE_SERVICE_NAME, service.group(3));
        }
        else if (sid.matches())
        {
          put(properties, ConnectionProperty.HOST, sid.group(1));
          put(properties, ConnectionProperty.PORT, sid.group(2));
          put(properties, ConnectionProperty.ORACLE_SERVICE_ID, sid.group(3));
        }
      }
      case FILE -> put(properties, ConnectionProperty.FILE_NAME, afterSubProtocol(url));
      case DATABASE_NAME -> put(properties, ConnectionProperty.DB_NAME, afterSubProtocol(url));
    }
    put(properties, ConnectionProperty.USER_NAME, configuration.getUserName());
    put(properties, ConnectionProperty.PASSWORD, configuration.getPassword());
    return properties;
  }

  private static void parseServer(Matcher matcher, Map<ConnectionProperty, String> properties)
  {
    if (matcher.matches())
    {
      put(properties, ConnectionProperty.HOST, matcher.group(1));
      put(properties, ConnectionProperty.PORT, matcher.group(2));
      put(properties, ConnectionProperty.DB_NAME, matcher.group(3));
    }
  }

  /**
   * The part of the URL after <code>jdbc:subprotocol:</code>.
   */
  private String afterSubProtocol(String url)
  {
    // With subprotocol x, jdbc:x:/data/app.db yields /data/app.db; with no subprotocol bound or
    // another prefix, the text after the last colon is used, e.g. sales from jdbc:y:sales.
    String prefix = "jdbc:" + subProtocol + ":";
    if (subProtocol != null && url.startsWith(prefix))
    {
      return url.substring(prefix.length());
    }
    int pos = url.lastIndexOf(':');
    return pos < 0 ? url : url.substring(pos + 1);
  }

  private static void put(Map<ConnectionProperty, String> properties, ConnectionProperty property, String value)
  {
    // Skipping null keeps unmatched optional groups out of the map, so callers see an absent key.
    if (value != null)
    {
      properties.put(property, value);
    }
  }

  @Override
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration(Map<ConnectionProperty, String> properties)
  {
    String url;
    String driver = driverName;
    switch (kind)
    {
      case URL -> {
        url = properties.get(ConnectionProperty.CONNECTION_URL);
        // A blank driver property does not replace the driver bound by forDriver.
        if (!ConnectionConfiguratorFacade.isEmpty(properties.get(ConnectionProperty.DRIVER_NAME)))
        {
          driver = properties.get(ConnectionProperty.DRIVER_NAME);
        }
      }
      case SERVER -> url = "jdbc:" + subProtocol + "://" + host(properties) + "/" + value(properties, ConnectionProperty.DB_NAME);
      case MICROSOFT -> {
        url = "jdbc:" + subProtocol + "://" + host(properties);
        String database = value(properties, ConnectionProperty.DB_NAME);
        if (!database.isEmpty())
        {
          url += ";databaseName=" + database;
        }
      }
      case ORACLE -> {
        String serviceName = properties.get(ConnectionProperty.ORACLE_SERVICE_NAME);
        // A non-blank service name wins over the SID and selects the @// form; otherwise the SID
        // form is written, with an empty SID if none is set.
        if (!ConnectionConfiguratorFacade.isEmpty(serviceName))
        {
          url = "jdbc:" + subProtocol + ":@//" + host(properties) + "/" + serviceName;
        }
        else
        {
          url = "jdbc:" + subProtocol + ":@" + host(properties) + ":" + value(properties, ConnectionProperty.ORACLE_SERVICE_ID);
        }
      }
      case FILE -> url = "jdbc:" + subProtocol + ":" + value(properties, ConnectionProperty.FILE_NAME);
      default -> url = "jdbc:" + subProtocol + ":" + value(properties, ConnectionProperty.DB_NAME);
    }
    return new DatabaseConnectionConfiguration(url, driver, properties.get(ConnectionProperty.USER_NAME),
            properties.get(ConnectionProperty.PASSWORD));
  }

  private String host(Map<ConnectionProperty, String> properties)
  {
    String port = properties.get(ConnectionProperty.PORT);
    // A blank port counts as missing; if there is no default port either, the host is written
    // without a colon, e.g. db1 rather than db1:.
    if (ConnectionConfiguratorFacade.isEmpty(port))
    {
      port = defaultPort;
    }
    String host = value(properties, ConnectionProperty.HOST);
    return port == null ? host : host + ":" + port;
  }

  private static String value(Map<ConnectionProperty, String> properties, ConnectionProperty property)
  {
    String value = properties.get(property);
    return value == null ? "" : value;
  }

  @Override
  public String getDefaultValue(ConnectionProperty property)
  {
    // Only the port and driver have defaults; every other property answers null.
    if (property == ConnectionProperty.PORT)
    {
      return defaultPort;
    }
    if (property == ConnectionProperty.DRIVER_NAME)
    {
      return driverName;
    }
    return null;
  }

  @Override
  public String toString()
  {
    return "ConnectionConfigurator[" + kind + (subProtocol == null ? "" : ", " + subProtocol) + "]";
  }
}
