package ch.veltavan.db.jdbc.url;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;

/**
 * Creates the {@link ConnectionConfigurator}s of the JDBC drivers. They build the connection URL
 * from the properties and the subprotocol of the driver they are given to.
 */
public final class ConnectionConfiguratorFacade
{
  private ConnectionConfiguratorFacade()
  {
  }

  /**
   * The URL is entered as a whole: <code>jdbc:...</code>.
   */
  public static ConnectionConfigurator createUrl()
  {
    return new UrlConnectionConfigurator(UrlConnectionConfigurator.Kind.URL, null);
  }

  /**
   * <code>jdbc:subprotocol://host:port/database</code>
   */
  public static ConnectionConfigurator createServer(int defaultPort)
  {
    return new UrlConnectionConfigurator(UrlConnectionConfigurator.Kind.SERVER, Integer.toString(defaultPort));
  }

  /**
   * <code>jdbc:sqlserver://host:port;databaseName=database</code>
   */
  public static ConnectionConfigurator createMicrosoft()
  {
    return new UrlConnectionConfigurator(UrlConnectionConfigurator.Kind.MICROSOFT, "1433");
  }

  /**
   * <code>jdbc:oracle:thin:@host:port:sid</code> or
   * <code>jdbc:oracle:thin:@//host:port/serviceName</code>
   */
  public static ConnectionConfigurator createOracle()
  {
    return new UrlConnectionConfigurator(UrlConnectionConfigurator.Kind.ORACLE, "1521");
  }

  /**
   * <code>jdbc:subprotocol:file</code>
   */
  public static ConnectionConfigurator createFile()
  {
    return new UrlConnectionConfigurator(UrlConnectionConfigurator.Kind.FILE, null);
  }

  /**
   * <code>jdbc:subprotocol:database</code>
   */
  public static ConnectionConfigurator createDatabaseName()
  {
    return new UrlConnectionConfigurator(UrlConnectionConfigurator.Kind.DATABASE_NAME, null);
  }

  /**
   * @return the configurator bound to the driver with the given class and subprotocol, so it
   *         builds URLs of that driver
   */
  public static ConnectionConfigurator forDriver(ConnectionConfigurator configurator, String driverName, String subProtocol)
  {
    if (configurator instanceof UrlConnectionConfigurator urlConfigurator)
    {
      return urlConfigurator.forDriver(driverName, subProtocol);
    }
    return configurator;
  }

  static boolean isEmpty(String value)
  {
    return value == null || value.isBlank();
  }

  static ConnectionProperty[] credentials()
  {
    return new ConnectionProperty[] {ConnectionProperty.USER_NAME, ConnectionProperty.PASSWORD};
  }
}
